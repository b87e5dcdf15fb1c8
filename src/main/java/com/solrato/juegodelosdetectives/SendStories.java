/*
 * Builds the screen for sending stories: it inflates its layout, retitles the shared header label
 * from MainScreen and makes a tap on that label open an email chooser, styles the description and
 * a button with shared typefaces, and makes the button open a web page. Analytics tracking starts
 * and stops with the fragment's onStart and onStop.
 */
package com.solrato.juegodelosdetectives;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class SendStories extends Fragment {

	/**
	 * Holds the inflated view only between onCreateView and onDestroyView.
	 */
	private View SendView;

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

		SendView = inflater.inflate(R.layout.sendstories, container, false);

		MainScreen.INFO_SCREENTITLE.setText("ENVIAR");
		// Setting a new listener replaces whatever listener another screen left on the shared
		// header.
		MainScreen.INFO_SCREENTITLE
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Vamos a lanzar el intent que enviara un correo
						Intent SEND = new Intent(Intent.ACTION_SEND);
						// This MIME type limits the chooser to apps that handle email messages.
						SEND.setType("message/rfc822");
						SEND.putExtra(Intent.EXTRA_EMAIL,new String[] { "envios@mail.example" });
						// If PLAYER_NAME is null, string concatenation puts the text "null" in the
						// subject.
						SEND.putExtra(Intent.EXTRA_SUBJECT,MainScreen.PLAYER_NAME + " envía una nueva historia");
						SEND.putExtra(Intent.EXTRA_TEXT, "");
						
						// With no matching app, the launch throws ActivityNotFoundException, and
						// the catch shows a toast instead of crashing.
						try {
							startActivity(Intent.createChooser(SEND,"Enviar email con...?"));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getActivity(), "No hay clientes de mail instalados en este dispositivo",Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Configuro la descripción.
		TextView DESCRIPTION = (TextView) SendView.findViewById(R.id.sendStory_description);
		DESCRIPTION.setTypeface(MainScreen.Capsuula);
		
		// Pantalla - Configuro el botón para que me linkee a buscar el libro.
		Button BOOK = (Button) SendView.findViewById(R.id.sendStory_bookLink);
		BOOK.setTypeface(MainScreen.Tondu);
		BOOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String URL = "http://www.amazon.es/gp/product/B00DMZQILK";
					Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
					startActivity(LINK);
					Log.e("SEND", "Abriendo " + URL);
				}
			});
		
		
		return SendView;
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Drops the reference so the fragment does not keep the destroyed view hierarchy alive.
		SendView = null;
	}
}
