package com.solrato.juegodelosdetectives;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Each test gets its own stand-in API server and starts the app the way Start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void boot() throws Exception {
		Start.boot();
	}

	@After
	public void stop() {
		Start.SERVER.stop();
	}

	/* Asks the API server directly, as another player's phone would; returns its first line. */
	static String api(String query) throws Exception {
		URL url = new URL(System.getProperty("detectives.api") + query);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
			return in.readLine();
		}
	}

	/* Registers a player on the server, leaves its ID as a login would, and starts the app. */
	static String loggedIn(String name) throws Exception {
		api("register&player=" + name + "&pass=clave&email=" + name + "@mail.example");
		String id = new JSONObject(api("login&player=" + name + "&pass=clave")).getJSONArray("Player").getJSONObject(0).getString("ID");
		try (FileWriter file = new FileWriter(playerInfo())) {
			file.write(id);
		}
		Start.launch(Login.class);
		return id;
	}

	static File playerInfo() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "playerInfo.txt");
	}

	static String text(String id) {
		return ((TextView) Start.view(id)).getText().toString();
	}

	static void assertScreen(Class<? extends Activity> expected) {
		assertEquals(expected, Start.SCREEN.getClass());
	}
}
