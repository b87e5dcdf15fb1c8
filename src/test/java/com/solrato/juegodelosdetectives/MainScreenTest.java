/*
 * Checks the main screen after login: the player header, the title each tab sets, the stories list
 * leading to a story and its play screen, and key phrases in the instructions text.
 */
package com.solrato.juegodelosdetectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;

/* The main screen, the stories, a story and the instructions. */
public class MainScreenTest extends AppTest {

	@Test
	public void headerShowsThePlayerAndEachTabSetsTheTitle() throws Exception {
		String id = loggedIn("ana");
		// Points are added on the server after login, so the header can show them only after the
		// screen is rebuilt.
		api("pointssum&player=" + id + "&number=15");
		// Pressing back and then settling must replace the activity; assertNotSame confirms a new
		// instance before the header is read.
		Start.SCREEN.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity before = Start.SCREEN;
		Start.settle();
		assertNotSame(before, Start.SCREEN);
		assertScreen(MainScreen.class);
		assertEquals("ana", text("playerName"));
		assertEquals("15 PUNTOS", text("playerPoints"));

		// Each pair is a tab tag and the text that tab leaves in the shared screenTitle view.
		String[][] tabs = { { "favorites", "HISTORIAS" }, { "ranking", "HISTORIAS" }, { "player", "SALIR" },
				{ "instructions", "HISTORIAS" }, { "send", "ENVIAR" }, { "stories", "HISTORIAS" } };
		for (String[] tab : tabs) {
			Start.tab(tab[0]);
			assertEquals(tab[0], MainScreen.TABHOST.getCurrentTabTag());
			assertEquals(tab[1], text("screenTitle"));
		}
		Start.tab("ranking");
		// The ranking tab's title tap must lead back to the stories tab.
		Start.click("screenTitle");
		assertEquals("stories", MainScreen.TABHOST.getCurrentTabTag());
	}

	@Test
	public void storiesListOpensAStoryWhosePlayButtonStartsIt() throws Exception {
		loggedIn("ana");
		ListView list = (ListView) Start.view("list_stories");
		assertEquals(2, list.getCount());
		// Row 1 is the second of the two listed stories.
		Start.row("list_stories", 1);
		assertEquals("El faro apagado", text("storyTitle_selected"));
		assertTrue(text("storyDescription_selected").startsWith("Una noche de tormenta"));

		Start.click("button_story");
		assertEquals("PREGUNTA 1", text("questionNumber"));
		assertEquals("¿El farero apagó el faro a propósito?", text("question"));
	}

	@Test
	public void instructionsTellTheRulesThatTheGamePlays() throws Exception {
		loggedIn("ana");
		Start.tab("instructions");
		String rules = text("instructions_content");
		for (String rule : new String[] { "SÍ, NO o CARECE", "5 puntos", "pregunta 35", "100 puntos", "25 en la 50" }) {
			assertTrue(rule, rules.contains(rule));
		}
	}
}
