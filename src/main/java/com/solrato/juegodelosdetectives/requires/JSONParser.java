package com.solrato.juegodelosdetectives.requires;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/* Descarga una dirección de la API y devuelve su respuesta como JSONObject (vacío si falla, para que
 * quien lo lee siga por su JSONException). */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = buffer.readLine()) != null) {
				body.append(line).append('\n');
			}
			buffer.close();
			return new JSONObject(body.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
}
