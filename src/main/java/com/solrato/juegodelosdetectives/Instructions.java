/*
 * Shows the game's instructions tab: it inflates the instructions layout, applies the two
 * main-screen typefaces to the heading and body, and makes a tap on the shared title switch the
 * tab host to "stories". onStart and onStop report the hosting activity's start and stop to
 * analytics.
 */
package com.solrato.juegodelosdetectives;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/* Instrucciones del juego. */
public class Instructions extends Fragment {

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View InstructionsView = inflater.inflate(R.layout.instructions, container, false);

		// The title view is a static shared by every tab, so each fragment rewrites its text and
		// its click listener when it is created.
		MainScreen.INFO_SCREENTITLE.setText("HISTORIAS");
		MainScreen.INFO_SCREENTITLE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainScreen.TABHOST.setCurrentTabByTag("stories");
			}
		});

		((TextView) InstructionsView.findViewById(R.id.instructions_title)).setTypeface(MainScreen.Tondu);
		((TextView) InstructionsView.findViewById(R.id.instructions_content)).setTypeface(MainScreen.Capsuula);

		return InstructionsView;
	}
}
