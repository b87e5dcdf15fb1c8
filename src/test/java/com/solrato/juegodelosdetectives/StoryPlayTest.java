/*
 * Plays story 1 through the app and checks scoring, progress and endings against the test API
 * server. play() logs in, can save progress at a question through activityupdate, then opens the
 * first story and presses play. Each test therefore starts at the question after the saved one.
 * Points are checked in the header and on the server through serverPoints, and progress through
 * the activity query.
 */
package com.solrato.juegodelosdetectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* Playing "El reloj parado" (story 1) as the stories tab opens it. */
public class StoryPlayTest extends AppTest {

	/**
	 * Set by play(), so serverPoints and the activity queries work only after it.
	 */
	private String id;

	/* Logs in, leaves the player's activity at the given question (none if 0) and opens story 1. */
	private void play(int question) throws Exception {
		id = loggedIn("ana");
		if (question > 0) {
			// A saved question N counts as passed, so play(7) resumes at question 8 and play(34)
			// at 35.
			api("activityupdate&player=" + id + "&ID=1&question=" + question);
		}
		Start.row("list_stories", 0);
		Start.click("button_story");
	}

	private int serverPoints() throws Exception {
		return new JSONObject(api("info&player=" + id)).getJSONArray("PLAYER").getJSONObject(0).getInt("POINTS");
	}

	private static boolean shown(String view) {
		return Start.view(view).getVisibility() == View.VISIBLE;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Fails the test, instead of returning a message, when the latest alert is not showing.
		return Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void answersScoreAndMoveOnAndTheTitleShowsTheStory() throws Exception {
		play(0);
		assertEquals("PREGUNTA 1", text("questionNumber"));
		// "yes" is right for question 1 and scores 5; the wrong answer to question 2 scores
		// nothing but still advances.
		Start.click("button_yes");
		assertEquals("¡Correcto! Sumas 5 puntos", ShadowToast.getTextOfLatestToast());
		assertEquals("5 PUNTOS", text("playerPoints"));
		assertEquals(5, serverPoints());
		assertEquals("PREGUNTA 2", text("questionNumber"));

		Start.click("button_carece");
		assertEquals("¡FALLASTE! La respuesta es: no", ShadowToast.getTextOfLatestToast());
		assertEquals("5 PUNTOS", text("playerPoints"));
		assertEquals("PREGUNTA 3", text("questionNumber"));
		// After two answers the server holds 3, the question now on screen.
		assertEquals("3", api("activity&player=" + id + "&ID=1"));

		// The title tap opens the story info panel; closing it leaves it INVISIBLE, not GONE.
		Start.click("screenTitle");
		assertTrue(shown("storyInfo"));
		assertEquals("El reloj parado", text("storyInfo_title"));
		Start.click("storyInfo_close");
		assertEquals(View.INVISIBLE, Start.view("storyInfo").getVisibility());
	}

	@Test
	public void aStartedStoryResumesAfterTheLastQuestionReached() throws Exception {
		play(7);
		assertEquals("Ya iniciaste esta historia,  pasaste la pregunta 7", ShadowToast.getTextOfLatestToast());
		assertEquals("PREGUNTA 8", text("questionNumber"));
		assertEquals("¿La trampilla llevaba al sótano?", text("question"));
	}

	@Test
	public void solvingAtQuestion35Scores100AndOffersToShare() throws Exception {
		play(34);
		assertEquals("PREGUNTA 35", text("questionNumber"));
		// Answering question 35 ("no" here, "yes" in the next test) brings up the offer to solve.
		Start.click("button_no");
		assertEquals("¿Te atreves a solucionar la historia?", dialogMessage());
		Start.dialog("SÍ");
		assertTrue(shown("storySolutions"));
		assertEquals("¿CUÁL ES LA SOLUCIÓN?", text("question"));

		Start.click("button_solutionA");
		assertEquals("¡FELICIDADES!", text("questionNumber"));
		assertTrue(text("question").startsWith("El aprendiz entró por la trampilla"));
		// 105 = 100 for solving here plus 5 from the answer to question 35.
		assertEquals("105 PUNTOS", text("playerPoints"));
		assertEquals(105, serverPoints());
		// Solving removes the activity on the server and adds the story to the player's favorites.
		assertEquals("No hay actividad", api("activity&player=" + id + "&ID=1"));
		assertTrue(api("favorites&player=" + id).contains("El reloj parado"));

		assertTrue(dialogMessage().startsWith("Consigues 100 puntos"));
		Start.dialog("COMPARTIR");
		// OTHER_INTENTS holds the intents the app started; the first is a chooser wrapping the
		// share intent.
		Intent chooser = Start.OTHER_INTENTS.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("El reloj parado"));
	}

	@Test
	public void declinedAt35TheSolutionButtonLeadsToAFailure() throws Exception {
		play(34);
		Start.click("button_yes");
		Start.dialog("NO");
		// Declining lets play go past 35, with a solution button shown.
		assertEquals("PREGUNTA 36", text("questionNumber"));
		assertTrue(shown("button_solution"));

		Start.click("button_solution");
		Start.click("button_solutionB");
		assertEquals("¡FALLASTE!", text("questionNumber"));
		assertEquals("0 PUNTOS", text("playerPoints"));
		assertEquals("No hay actividad", api("activity&player=" + id + "&ID=1"));
		assertTrue(dialogMessage().startsWith("No solucionaste esta historia"));
	}

	@Test
	public void afterQuestion50TheSolutionComesWorth25() throws Exception {
		play(49);
		assertEquals("PREGUNTA 50", text("questionNumber"));
		// At question 50 the solutions appear without a dialog, and solving is worth 25.
		Start.click("button_carece");
		assertTrue(shown("storySolutions"));
		assertEquals("¿CUÁL ES LA SOLUCIÓN?", text("question"));

		Start.click("button_solutionA");
		assertTrue(dialogMessage().startsWith("Consigues 25 puntos"));
	}

	@Test
	public void aFailedActivityCheckIsToldAndLeavesNoAnswerToPress() throws Exception {
		loggedIn("ana");
		Start.row("list_stories", 0);
		// Stopping the server between opening the story and pressing play makes the app's activity
		// check fail.
		Start.SERVER.stop();
		Start.click("button_story");
		assertEquals("Error de conexión, inténtalo de nuevo", ShadowToast.getTextOfLatestToast());
		assertFalse(shown("button_yes"));
	}
}
