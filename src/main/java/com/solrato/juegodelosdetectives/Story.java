/*
 * Shows one story and lets the player start it. The caller must set STORY_ID before the fragment
 * is attached. onCreateView starts a task that appends "&ID=" and the ID to the story address and
 * keeps the first element of the "Story" array in JSON_OBJECT. It then fills the title and
 * description with the main-screen typefaces and wires the play button to add a StoryPlay fragment
 * that carries that same object. onDestroyView clears StoryView and JSON_OBJECT, and the post step
 * checks both before it touches any view.
 */
package com.solrato.juegodelosdetectives;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.JSONParser;
import com.solrato.juegodelosdetectives.requires.connections;

import org.json.JSONException;
import org.json.JSONObject;

/* Pantalla de una historia (STORY_ID): título, descripción y el botón para jugarla. */
public class Story extends Fragment {

	/**
	 * Read by the background fetch, so it must be set before onCreateView runs; a null value ends
	 * the query in "&ID=null".
	 */
	public Integer STORY_ID;
	private View StoryView;
	/**
	 * Written on the background thread and read on the main thread only after the task finishes;
	 * null means no story is loaded.
	 */
	private JSONObject JSON_OBJECT;

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		StoryView = inflater.inflate(R.layout.story, container, false);

		new asyncConnection().execute();

		return StoryView;
	}

	public void onDestroyView() {
		super.onDestroyView();
		StoryView = null;
		JSON_OBJECT = null;
	}

	class asyncConnection extends AsyncTask<String, String, String> {

		private ProgressDialog ALERT = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			ALERT.setMessage("Cargando Historia...");
			ALERT.setIndeterminate(false);
			ALERT.setCancelable(false);
			ALERT.show();
		}

		@Override
		protected String doInBackground(String... params) {

			connections apiUrls = new connections();
			JSONObject jsonFromUrl = new JSONParser().getJSONFromUrl(apiUrls.STORY + "&ID=" + STORY_ID);

			try {
				// Only the first element is used. An empty array, or the empty object JSONParser
				// returns on failure, throws here and leaves JSON_OBJECT null.
				JSON_OBJECT = jsonFromUrl.getJSONArray("Story").getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Si la vista ya no existe (la pantalla se giró) o no llegó la historia, solo cierro el alert.
			if (StoryView == null || JSON_OBJECT == null) {
				ALERT.dismiss();
				return;
			}
			try {
				TextView TITLE = (TextView) StoryView.findViewById(R.id.storyTitle_selected);
				// getString throws if a field is missing; the catch then skips the rest of this
				// block, but the play button below is still wired.
				TITLE.setText(JSON_OBJECT.getString("title"));
				TITLE.setTypeface(MainScreen.Tondu);

				TextView DESCRIPTION = (TextView) StoryView.findViewById(R.id.storyDescription_selected);
				DESCRIPTION.setText(JSON_OBJECT.getString("description"));
				DESCRIPTION.setTypeface(MainScreen.Capsuula);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// BOTÓN para JUGAR la historia
			Button PLAY = (Button) StoryView.findViewById(R.id.button_story);
			PLAY.setTypeface(MainScreen.Tondu);
			PLAY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoryPlay STORYPLAY = new StoryPlay();
					// This is a reference assignment, so StoryPlay gets the same JSONObject
					// instance this fragment loaded, read when the button is tapped.
					STORYPLAY.JSON_OBJECT = JSON_OBJECT;
					getFragmentManager().beginTransaction().add(R.id.realtabcontent, STORYPLAY, "STORYPLAY").commit();
				}
			});

			ALERT.dismiss();
		}
	}
}
