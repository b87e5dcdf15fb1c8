/*
 * Lists the server's stories and opens one when it is tapped. onCreateView starts an
 * asyncConnection task. Its background step downloads the stories JSON and copies each entry's ID,
 * title and description into a list of maps. Its post step binds title and description to the list
 * rows and adds a Story fragment for the tapped row. A non-cancelable progress dialog covers the
 * load and is dismissed on both paths through onPostExecute. StoriesView is shared with the task
 * and cleared in onDestroyView, so a task that finishes after the tab is left skips the list.
 */
package com.solrato.juegodelosdetectives;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.JSONParser;
import com.solrato.juegodelosdetectives.requires.connections;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Lista de las historias del servidor; al tocar una se abre su pantalla (Story). */
public class Stories extends Fragment {

	private View StoriesView;

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		StoriesView = inflater.inflate(R.layout.stories, container, false);

		MainScreen.INFO_SCREENTITLE.setText("HISTORIAS");
		MainScreen.INFO_SCREENTITLE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainScreen.TABHOST.setCurrentTabByTag("stories");
			}
		});

		new asyncConnection().execute();

		return StoriesView;
	}

	public void onDestroyView() {
		super.onDestroyView();
		StoriesView = null;
	}

	class asyncConnection extends AsyncTask<String, String, String> {

		/**
		 * Built when the task object is constructed, so it uses the activity current at that
		 * moment; because it is not cancelable, only onPostExecute closes it.
		 */
		private ProgressDialog ALERT = new ProgressDialog(getActivity());
		private ArrayList<HashMap<String, String>> RESULTS_ARRAY = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			ALERT.setMessage("Cargando Historias...");
			ALERT.setIndeterminate(false);
			ALERT.setCancelable(false);
			ALERT.show();
		}

		@Override
		protected String doInBackground(String... params) {

			connections apiUrls = new connections();
			// JSONParser returns an empty object when the download or parse fails, so getJSONArray
			// below throws, the catch logs it, and the list stays empty instead of the task
			// crashing.
			JSONObject jsonFromUrl = new JSONParser().getJSONFromUrl(apiUrls.STORIES);

			try {
				JSONArray JSON_ARRAY = jsonFromUrl.getJSONArray("Stories");
				// If one entry lacks a field, getString throws and ends the loop, so only the
				// entries added before it are kept.
				for (int i = 0; i < JSON_ARRAY.length(); i++) {
					JSONObject jsonObject = JSON_ARRAY.getJSONObject(i);
					HashMap<String, String> STORY = new HashMap<String, String>();
					STORY.put("ID", jsonObject.getString("ID"));
					STORY.put("title", jsonObject.getString("title"));
					STORY.put("description", jsonObject.getString("description"));
					RESULTS_ARRAY.add(STORY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is unused; the data reaches the main thread through RESULTS_ARRAY,
			// which onPostExecute reads after this method returns.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Si se dejó la pestaña antes de acabar, no hay lista que llenar: solo cierro el alert.
			if (StoriesView == null) {
				ALERT.dismiss();
				return;
			}

			ListView LIST = (ListView) StoriesView.findViewById(R.id.list_stories);
			// The from and to arrays pair by index: "title" fills storiesTitle and "description"
			// fills storiesDescription, while "ID" stays in the map only for the click handler.
			LIST.setAdapter(new SimpleAdapter(getActivity(), RESULTS_ARRAY, R.layout.lists_stories,
					new String[] { "title", "description" }, new int[] { R.id.storiesTitle, R.id.storiesDescription }));

			LIST.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Story STORY = new Story();
					// position indexes RESULTS_ARRAY directly, which lines up with the rows
					// because the adapter was built from that same list; the server's ID string is
					// parsed here, so it must be numeric.
					STORY.STORY_ID = Integer.valueOf(RESULTS_ARRAY.get(position).get("ID"));
					// The story is added over the current tab content under the tag "STORY"; it
					// does not replace the list.
					getFragmentManager().beginTransaction().add(R.id.realtabcontent, STORY, "STORY").commit();
				}
			});

			ALERT.dismiss();
		}
	}
}
