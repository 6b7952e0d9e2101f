/*
 * Keeps three parallel lists, adding one entry to each per addItem call, and turns them into an
 * AlertDialog list when createMenu is called. Row i shows titles[i] with icons[i] on its left, and
 * tapping it sends actions[i] to the listener.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog that lists items with an icon and a title. A tap hands the item's action id to the
 * listener.
 */
public class IconContextMenu {
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parent;
	/**
	 * The three lists stay index-aligned because addItem appends to all of them together.
	 */
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Integer> icons = new ArrayList<Integer>();
	private final ArrayList<Integer> actions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parent = parent;
	}

	public void addItem(Resources res, String title, int imageResourceId, int actionTag) {
		titles.add(title);
		icons.add(imageResourceId);
		actions.add(actionTag);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		ArrayAdapter<String> items = new ArrayAdapter<String>(parent, android.R.layout.select_dialog_item, android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				TextView row = (TextView) super.getView(position, convertView, group);
				// Rows may be recycled views, so the icon is set again every time; the 16 is in
				// pixels.
				row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
				row.setCompoundDrawablePadding(16);
				return row;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(menuTitle);
		builder.setAdapter(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is read at tap time, so one set after createMenu still receives
				// taps. With no listener, a tap only closes the dialog.
				if (clickHandler != null) clickHandler.onClick(actions.get(which));
			}
		});
		return builder.create();
	}
}
