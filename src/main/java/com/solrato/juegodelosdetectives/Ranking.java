package com.solrato.juegodelosdetectives;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.AdapterRanking;
import com.solrato.juegodelosdetectives.requires.JSONParser;
import com.solrato.juegodelosdetectives.requires.connections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the player ranking. The list is fetched in the background and filled only
 * once the task finishes.
 */
public class Ranking extends Fragment {

	// Fila del ranking: nombre del jugador y sus puntos
	public class ItemsRanking {
		protected String title;
		protected String detail;

		public ItemsRanking() {
			title = "";
			detail = "";
		}

		public ItemsRanking(String title, String detail) {
			this.title = title;
			this.detail = detail;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String text) {
			this.title = text;
		}
		public String getDetail() {
			return detail;
		}
		public void setDetail(String detail) {
			this.detail = detail;
		}
	}

	/**
	 * 
	 * LISTA RANKINGS DE USUARIOS
	 */
	// Variables alojadas en focus de memoria.
	private View RankingView;
	private String PLAYER_NAME, PLAYER_POINTS;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity()); // Analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); // Analytics
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RankingView = inflater.inflate(R.layout.ranking, container, false);

		// Uses the shared title view from MainScreen. Tapping it switches to the tab tagged
		// "stories".
		MainScreen.INFO_SCREENTITLE.setText("HISTORIAS");
		MainScreen.INFO_SCREENTITLE
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MainScreen.TABHOST.setCurrentTabByTag("stories");
					}
				});

		// Me Conecto a la API usando la clase AsyncTask
		new asyncConnection().execute();

		return RankingView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Memoria - Pongo en null todo lo de este fragment
		RankingView = null;
		PLAYER_NAME = null;
		PLAYER_POINTS = null;
	}

	/**
	 * Inicio: Clase asíncrona para no bloquear el UI
	 */
	class asyncConnection extends AsyncTask<String, String, String> {
		// Objetos privados
		// Progress Dialog
		private ProgressDialog ALERT = new ProgressDialog(getActivity());
		// Lista para ListView
		private ArrayList<ItemsRanking> RESULTS_ARRAY = new ArrayList<ItemsRanking>();

		/**
		 * The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			ALERT.setMessage("Cargando Ranking...");
			ALERT.setIndeterminate(false);
			ALERT.setCancelable(false);
			ALERT.show();
		}
		/**
		 * Obteniendo el ranking de usuarios
		 * */
		protected String doInBackground(String... params) {
			// Clase de conexiones.
			connections apiUrls = new connections();

			// Instancio el JSON
			JSONParser jParser = new JSONParser();

			// Obtengo el JSON de la URL
			JSONObject json = jParser.getJSONFromUrl(apiUrls.RANKING);

			// On a JSONException the loop stops at the first bad entry, and the rows parsed before
			// it are still shown.
			try {
				// Lista de ranking de usuarios
				JSONArray resultArray = json.getJSONArray("Ranking");
				// Recorro todos los puntajes
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject JSON_OBJECT = resultArray.getJSONObject(i);
					// Asignamos valores a cada objeto (fila) JSON
					PLAYER_NAME = JSON_OBJECT.getString("display_name");
					// These keys must match the field names in each ranking entry. A missing key
					// throws and ends the loop.
					PLAYER_POINTS = JSON_OBJECT.getString("user_points");
					// Agregamos a array las variables.
					RESULTS_ARRAY.add(new ItemsRanking(PLAYER_NAME, PLAYER_POINTS));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is not used; onPostExecute reads RESULTS_ARRAY instead.
			return null;
		}

		/**
		 * Método que se ejecuta al finalizar el BACK.
		 */
		protected void onPostExecute(String result) {
			// Si se dejó la pestaña antes de acabar, no hay lista que llenar: solo cierro el alert.
			if (RankingView == null) {
				ALERT.dismiss();
				return;
			}
			// Referencio la lista.
			ListView LIST = (ListView) RankingView.findViewById(R.id.list_ranking);
			// Capturo el adapter
			AdapterRanking adapter = new AdapterRanking(getActivity(), R.id.list_ranking, RESULTS_ARRAY);
			// Seteo el adaptador.
			LIST.setAdapter(adapter);
			// Cierro el alert.
			ALERT.dismiss();
		}
	}
	// FIn: Clase asíncrona para no bloquear el UI
}
