/*
 * Adapts ranking entries to rows; getView passes each item's title and detail to the static row
 * helper, which the favorites adapter also calls.
 */
package com.solrato.juegodelosdetectives.requires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrato.juegodelosdetectives.R;
import com.solrato.juegodelosdetectives.Ranking;

import java.util.ArrayList;

/* Filas del ranking: posición, nombre del jugador y sus puntos. */
public class AdapterRanking extends ArrayAdapter<Ranking.ItemsRanking> {

	public AdapterRanking(Context context, int listId, ArrayList<Ranking.ItemsRanking> items) {
		super(context, listId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Ranking.ItemsRanking item = getItem(position);
		return row(convertView, parent, position, item.getTitle(), item.getDetail());
	}

	/* Rellena una fila de lists_favorites_ranking, que comparten el ranking y las favoritas. */
	static View row(View convertView, ViewGroup parent, int position, String title, String detail) {
		// convertView is a recycled row when the list offers one, so every field below is
		// rewritten to avoid showing an earlier entry's text.
		View ROW = convertView;
		if (ROW == null) {
			// Passing the parent with attachToRoot false lets the layout params apply while the
			// ListView attaches the row itself.
			ROW = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_favorites_ranking, parent, false);
		}
		((TextView) ROW.findViewById(R.id.rowNumber)).setText(String.valueOf(position + 1));
		((TextView) ROW.findViewById(R.id.rowTitle)).setText(title);
		((TextView) ROW.findViewById(R.id.rowDetail)).setText(detail);
		return ROW;
	}
}
