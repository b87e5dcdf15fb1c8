/*
 * Covers the favorites, ranking, profile and send tabs against the test API server. Each test puts
 * data on the server with api() before or after loggedIn, switches tabs with Start.tab, and reads
 * the list rows, toasts and intents that Start records.
 */
package com.solrato.juegodelosdetectives;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Favorites, ranking, profile and send stories. */
public class TabsTest extends AppTest {

	@Test
	public void favoritesListThePlayedStoriesAndOpenThem() throws Exception {
		String id = loggedIn("ana");
		// Ending story 2 on the server makes it the player's only favorite.
		api("storyend&player=" + id + "&ID=2");
		Start.tab("favorites");
		ListView list = (ListView) Start.view("list_favorites");
		assertEquals(1, list.getCount());
		assertEquals("El faro apagado", text("rowTitle"));
		// The tag is the Integer set by AdapterFavorites; the int 2 autoboxes, so assertEquals
		// compares two Integer objects.
		assertEquals(2, list.getChildAt(0).getTag());

		Start.row("list_favorites", 0);
		assertEquals("El faro apagado", text("storyTitle_selected"));
	}

	@Test
	public void rankingListsThePlayersHighestFirst() throws Exception {
		String[][] players = { { "ana", "10" }, { "bea", "40" }, { "eva", "25" } };
		for (String[] p : players) {
			api("register&player=" + p[0] + "&pass=clave&email=" + p[0] + "@mail.example");
		}
		for (int i = 0; i < players.length; i++) {
			// Points are sent by player ID i + 1, which assumes the server numbers the three
			// players 1, 2 and 3 in registration order.
			api("pointssum&player=" + (i + 1) + "&number=" + players[i][1]);
		}
		loggedIn("ana");
		Start.tab("ranking");
		ListView list = (ListView) Start.view("list_ranking");
		String shown = "";
		// Reads the rows actually laid out, building "title detail;" for each row in display
		// order.
		for (int i = 0; i < list.getChildCount(); i++) {
			shown += ((TextView) list.getChildAt(i).findViewById(R.id.rowTitle)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.rowDetail)).getText() + ";";
		}
		assertEquals("bea 40;eva 25;ana 10;", shown);
	}

	@Test
	public void tabsLeftWhileLoadingCloseTheirDialogs() throws Exception {
		loggedIn("ana");
		for (String tag : new String[] { "ranking", "favorites", "stories" }) {
			// Idling the main looper after each switch lets each tab start loading before the next
			// switch leaves it.
			MainScreen.TABHOST.setCurrentTabByTag(tag);
			shadowOf(getMainLooper()).idle();
		}
		Start.tab("player");
		// Every dialog shown so far, including those of tabs left mid-load, must be closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void rankingWithoutTheServerListsNothingAndClosesItsDialog() throws Exception {
		loggedIn("ana");
		Start.SERVER.stop();
		Start.tab("ranking");
		// With the server stopped the download fails, and the tab must end with an empty list
		// instead of crashing.
		assertEquals(0, ((ListView) Start.view("list_ranking")).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Fills all three profile fields on each call so earlier input is replaced, then checks the
	 * toast.
	 */
	private static void update(String pass1, String pass2, String email, String toast) {
		Start.type("profile_pass1", pass1);
		Start.type("profile_pass2", pass2);
		Start.type("profile_email", email);
		Start.click("button_update");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileUpdatesRefusesAndLogsOut() throws Exception {
		api("register&player=bea&pass=clave&email=bea@mail.example");
		loggedIn("ana");
		Start.tab("player");
		// Order matters: only the last two calls succeed, first changing the password and then the
		// email, so the old password no longer logs in.
		update("", "", "", "En el formulario no hay datos que actualizar");
		update("nueva", "otra", "", "Las contraseñas no coinciden");
		update("nu eva", "nu eva", "", "La contraseña no puede contener espacios");
		update("", "", "a na@mail.example", "El email no puede contener espacios");
		update("", "", "bea@mail.example", "El email que seleccionaste, ya está escogido");
		update("", "", "ana", "El email no es válido");
		update("nueva", "nueva", "", "Jugador actualizado");
		update("", "", "ana2@mail.example", "Jugador actualizado");
		assertEquals("error", api("login&player=ana&pass=clave"));

		// On the profile tab the title reads "SALIR"; tapping it logs out, deletes the stored ID
		// and returns to Login.
		Start.click("screenTitle");
		assertFalse(playerInfo().exists());
		assertScreen(Login.class);
		Start.type("playerName", "ana");
		Start.type("playerPass", "nueva");
		Start.click("button_Enter");
		assertScreen(MainScreen.class);
		// The recovery answer for the new address shows that the email change was saved.
		assertEquals("Te hemos enviado tu contraseña por email", api("pass&email=ana2@mail.example"));
	}

	@Test
	public void sendStoriesOpensAnEmailChooserAndTheBooksLink() throws Exception {
		loggedIn("ana");
		Start.tab("send");
		Start.click("screenTitle");
		// Intents are recorded in order: the title tap gives an email chooser (message/rfc822),
		// and the link tap gives a view intent for the book's page.
		Start.click("sendStory_bookLink");
		Intent chooser = Start.OTHER_INTENTS.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Intent link = Start.OTHER_INTENTS.get(1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.amazon.es/gp/product/B00DMZQILK", link.getDataString());
	}
}
