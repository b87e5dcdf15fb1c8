/*
 * Adapts the favorite stories, reusing AdapterRanking's shared row builder for number, title and
 * detail, and tags each row with the story's ID parsed to an Integer so that click handling can
 * read it from the view.
 */
package com.solrato.juegodelosdetectives.requires;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solrato.juegodelosdetectives.Favorites;

import java.util.ArrayList;

/* Filas de las historias favoritas; cada fila lleva como tag el ID de su historia. */
public class AdapterFavorites extends ArrayAdapter<Favorites.ItemsFavorites> {

	public AdapterFavorites(Context context, int listId, ArrayList<Favorites.ItemsFavorites> items) {
		super(context, listId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Favorites.ItemsFavorites item = getItem(position);
		View ROW = AdapterRanking.row(convertView, parent, position, item.getTitle(), item.getDetail());
		ROW.setTag(Integer.valueOf(item.getID()));
		return ROW;
	}
}
