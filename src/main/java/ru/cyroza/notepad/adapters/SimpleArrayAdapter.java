/*
 * Shows each ObjectModel as a single text row of its name, using the platform's one-line list
 * layout.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * Lists folders by name, one a row, for the folder picker.
 */
public class SimpleArrayAdapter extends ArrayAdapter<ObjectModel> {

	public SimpleArrayAdapter(Activity context, ArrayList<ObjectModel> obj) {
		super(context, android.R.layout.simple_list_item_1, obj);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and fills it with the item's toString(); the
		// next line replaces that text with the name.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
