/*
 * Drives the login, registration and password-recovery screens through the Start helpers against
 * the test API server that AppTest starts. Table-driven tests type values, press a button, then
 * check the latest toast and the current screen class. The cases run in order on the same screen,
 * each overwriting the previous input. Players are created either through the app's forms or
 * directly with api(), and the stored player ID is checked through the playerInfo cache file.
 */
package com.solrato.juegodelosdetectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Start, log in, register, recover the password. */
public class LoginTest extends AppTest {

	/**
	 * Fills all four registration fields before pressing, so each case fully replaces the previous
	 * one's input.
	 */
	private static void register(String name, String pass1, String pass2, String email) {
		Start.type("playerName_Register", name);
		Start.type("playerPass1_Register", pass1);
		Start.type("playerPass2_Register", pass2);
		Start.type("playerEmail_Register", email);
		Start.click("button_Register");
	}

	private static void login(String name, String pass) {
		Start.type("playerName", name);
		Start.type("playerPass", pass);
		Start.click("button_Enter");
	}

	/**
	 * Both logo images must decode to bitmaps; then a cached player ID must send the start
	 * straight to MainScreen.
	 */
	@Test
	public void startShowsTheFormWithItsLogosOrTheMainScreenWhenLoggedIn() throws Exception {
		Start.launch(Login.class);
		assertScreen(Login.class);
		assertNotNull(((BitmapDrawable) ((ImageView) Start.view("login_solrato")).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) Start.view("login_Logotype")).getDrawable()).getBitmap());

		// loggedIn writes the ID file and relaunches Login, which must then move on to MainScreen.
		loggedIn("ana");
		assertScreen(MainScreen.class);
	}

	@Test
	public void registeredPlayerLogsInAndKeepsItsId() throws Exception {
		Start.launch(Login.class);
		Start.click("button_Register");
		assertScreen(LoginRegister.class);
		register("ana", "clave", "clave", "ana@mail.example");
		assertEquals("Jugador ana registrado. Ya puedes entrar", ShadowToast.getTextOfLatestToast());
		assertScreen(Login.class);

		login("ana", "clave");
		assertScreen(MainScreen.class);
		// The ID the app stored must equal the one the server returns for the same credentials,
		// fetched here independently.
		String id = new JSONObject(api("login&player=ana&pass=clave")).getJSONArray("Player").getJSONObject(0).getString("ID");
		assertEquals(id, Files.readString(playerInfo().toPath()));
	}

	@Test
	public void loginRefusesEmptyFieldsSpacesAndWrongData() throws Exception {
		api("register&player=ana&pass=clave&email=ana@mail.example");
		Start.launch(Login.class);
		// Each row is name, password and expected toast; the last two reach the server, and a
		// wrong password and an unknown player get the same message.
		String[][] cases = {
				{ "", "", "Debes rellenar todos los campos" },
				{ "", "clave", "Debes indicar tu nombre de jugador" },
				{ "ana", "", "Debes indicar tu contraseña" },
				{ "a na", "clave", "El nombre del jugador no puede contener espacios" },
				{ "ana", "cla ve", "La contraseña no puede contener espacios" },
				{ "ana", "otra", "Los datos que has introducido no son correctos" },
				{ "nadie", "clave", "Los datos que has introducido no son correctos" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertScreen(Login.class);
		}
		// No refused attempt may leave a stored player ID.
		assertFalse(playerInfo().exists());
	}

	@Test
	public void aLoginAnswerWithoutThePlayerIsToldAndFreesTheForm() throws Exception {
		// A throwaway server on a free port (0) answers every path with "{}", a valid object with
		// no Player array; the declared length 3 matches the three bytes of "{}\n".
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("{}\n".getBytes());
			exchange.close();
		});
		other.start();
		// connections reads this property each time one is constructed, so the app's next requests
		// go to the throwaway server.
		System.setProperty("detectives.api", "http://localhost:" + other.getAddress().getPort() + "/api?action=");
		Start.launch(Login.class);
		login("ana", "clave");
		other.stop(0);
		assertEquals("Error de conexión, inténtalo de nuevo", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be closed even though the reply had no player.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertScreen(Login.class);
	}

	@Test
	public void registerValidatesAndReportsTheServersRefusals() throws Exception {
		api("register&player=ana&pass=clave&email=ana@mail.example");
		Start.launch(LoginRegister.class);
		// Rows are name, password, repeat, email and expected toast; the two "already chosen" rows
		// clash with the player registered above, one by name and one by email.
		String[][] cases = {
				{ "", "clave", "clave", "b@mail.example", "Debes indicar un nombre de jugador" },
				{ "bea", "", "", "b@mail.example", "Debes indicar una contraseña" },
				{ "bea", "clave", "", "b@mail.example", "Repite la contraseña" },
				{ "bea", "clave", "otra", "b@mail.example", "Las contraseñas no coinciden" },
				{ "bea", "clave", "clave", "", "Debes indicar una dirección de correo electrónico" },
				{ "b ea", "clave", "clave", "b@mail.example", "El nombre del jugador no puede contener espacios" },
				{ "bea", "cla ve", "cla ve", "b@mail.example", "La contraseña no puede contener espacios" },
				{ "bea", "clave", "clave", "b @mail.example", "El email no puede contener espacios" },
				{ "ana", "clave", "clave", "b@mail.example", "El nombre del jugador o email que seleccionaste, ya está escogido. Indica otro" },
				{ "bea", "clave", "clave", "ana@mail.example", "El nombre del jugador o email que seleccionaste, ya está escogido. Indica otro" },
				{ "bea", "clave", "clave", "bea", "Email inválido" } };
		for (String[] c : cases) {
			register(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertScreen(LoginRegister.class);
		}
		Start.click("button_Back_Register");
		assertScreen(Login.class);
	}

	@Test
	public void recoveryAnswersForAKnownEmailOnly() throws Exception {
		api("register&player=ana&pass=clave&email=ana@mail.example");
		Start.launch(Login.class);
		Start.click("button_ForgetPass");
		assertScreen(LoginPass.class);
		// An unknown address gets "Email inválido"; a known one returns to Login with a toast that
		// mentions the password.
		String[][] cases = {
				{ "", "Debes indicar una dirección de correo electrónico" },
				{ "a na@mail.example", "El email no puede contener espacios" },
				{ "otra@mail.example", "Email inválido" } };
		for (String[] c : cases) {
			Start.type("playerEmail_Recovery", c[0]);
			Start.click("button_Recovery");
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertScreen(LoginPass.class);
		}
		Start.type("playerEmail_Recovery", "ana@mail.example");
		Start.click("button_Recovery");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("contraseña"));
		assertScreen(Login.class);

		// Reopens recovery only to check its back button.
		Start.click("button_ForgetPass");
		Start.click("button_Recovery_back");
		assertScreen(Login.class);
	}
}
