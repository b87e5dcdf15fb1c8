package com.solrato.juegodelosdetectives;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: the stand-in API server and the launcher activity, Login, under
 * Robolectric, used the way a person uses the phone. It prints each screen and reads commands
 * from standard input: type ID TEXT, click ID, row LIST N, tab TAG, dialog BUTTON, back, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static ApiServer SERVER;
	public static Activity SCREEN;
	public static final List<Intent> OTHER_INTENTS = new ArrayList<Intent>();
	private static PausedExecutorService TASKS;

	/* Starts the API server on a free port of this machine and points the app at it. */
	public static void boot() throws Exception {
		SERVER = new ApiServer();
		System.setProperty("detectives.api", SERVER.start(0));
		TASKS = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(TASKS);
		OTHER_INTENTS.clear();
	}

	public static Activity launch(Class<? extends Activity> activity) {
		SCREEN = Robolectric.buildActivity(activity).setup().get();
		settle();
		return SCREEN;
	}

	/* Runs background tasks and the main looper until nothing is left, opening started activities of the app. */
	public static void settle() {
		do {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
			Intent next;
			while ((next = shadowOf(SCREEN).getNextStartedActivity()) != null) {
				if (next.getComponent() == null) {
					OTHER_INTENTS.add(next);
					continue;
				}
				try {
					Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					SCREEN = Robolectric.buildActivity(target, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		} while (TASKS.runAll() > 0);
	}

	/* The view with that id that the printout shows: in the tab's content, only its top fragment. */
	public static View view(String id) {
		View found = find(SCREEN.getWindow().getDecorView(), SCREEN.getResources().getIdentifier(id, "id", SCREEN.getPackageName()));
		if (found == null) {
			throw new IllegalArgumentException("No view " + id + " on this screen");
		}
		return found;
	}

	private static View find(View view, int id) {
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = first(group); i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/* Only the top fragment of the tab's content is seen. */
	private static int first(ViewGroup group) {
		return group.getId() == R.id.realtabcontent ? Math.max(group.getChildCount() - 1, 0) : 0;
	}

	public static void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	public static void click(String id) {
		view(id).performClick();
		settle();
	}

	public static void row(String list, int position) {
		ListView LIST = (ListView) view(list);
		LIST.performItemClick(LIST.getChildAt(position), position, position);
		settle();
	}

	public static void tab(String tag) {
		MainScreen.TABHOST.setCurrentTabByTag(tag);
		settle();
	}

	/* Presses the button of the open dialog whose text is given. */
	public static void dialog(String text) {
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			if (open.isShowing() && open.getButton(which) != null && open.getButton(which).getText().toString().equals(text)) {
				open.getButton(which).performClick();
			}
		}
		settle();
	}

	/* The texts that a person sees on the current screen, one view a line. */
	public static String screen() {
		StringBuilder out = new StringBuilder("== " + SCREEN.getClass().getSimpleName() + " ==\n");
		print(SCREEN.getWindow().getDecorView(), out);
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		if (open != null && open.isShowing()) {
			out.append("[dialog] ").append(shadowOf(open).getTitle()).append(" ").append(shadowOf(open).getMessage()).append('\n');
			print(open.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			TextView text = (TextView) view;
			out.append(id).append(" [").append(view.getClass().getSimpleName()).append("] ")
					.append(text.getTransformationMethod() instanceof PasswordTransformationMethod ? "(hidden)" : text.getText())
					.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = first(group); i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		}
	}

	@Test
	public void run() throws Exception {
		boot();
		System.out.println("API server: " + System.getProperty("detectives.api"));
		launch(Login.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		int toasts = ShadowToast.shownToastCount();
		int intents = 0;
		String line = "";
		do {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
				case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
				case "click": click(words[1]); break;
				case "row": row(words[1], Integer.parseInt(words[2])); break;
				case "tab": tab(words[1]); break;
				case "dialog": dialog(line.trim().substring(7)); break;
				case "back": SCREEN.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); settle(); break;
				default: break;
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				System.out.println("[not done] " + line.trim() + ": " + e.getMessage());
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			for (; intents < OTHER_INTENTS.size(); intents++) {
				System.out.println("[intent] " + OTHER_INTENTS.get(intents).toUri(0));
			}
			System.out.print(screen() + "> ");
			System.out.flush();
		} while ((line = in.readLine()) != null && !line.trim().equals("quit"));
		SERVER.stop();
	}
}
