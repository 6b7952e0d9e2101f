/*
 * Binds each note row with its name, date, and a type icon chosen from the leading word of the
 * body. It also shows marker iv4 when DataBaseHelper.checkName gives non-zero for the name, and
 * lock icon iv5 when a boolean preference stored under the name is true. Tapping iv6 lists folders
 * and files the note into the one picked, via addFolderData. Tapping iv2 deletes the note by name
 * after confirmation. Tapping iv3 renames the note, carrying its lock preferences over to the new
 * name. Delete and rename then call the static MainActivity.update() to refresh, and rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.MainActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

public class ObjectArrayAdapter extends ArrayAdapter<ObjectModel> {

	private final Activity context;
	/**
	 * Same list given to super, so adapter positions index directly into it.
	 */
	private final ArrayList<ObjectModel> obj;

	public ObjectArrayAdapter(Activity context, ArrayList<ObjectModel> obj) {
		super(context, R.layout.rowobj, obj);
		this.context = context;
		this.obj = obj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflated only when no recycled view is offered; the holder otherwise comes back from
			// the tag.
			rowView = inflater.inflate(R.layout.rowobj, null, true);
			// configure viewholder
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);

			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
			holder.iv4 = (ImageView) rowView.findViewById(R.id.imageView4);
			holder.iv5 = (ImageView) rowView.findViewById(R.id.imageView5);
			holder.iv6 = (ImageView) rowView.findViewById(R.id.imageView6);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		ObjectModel item = obj.get(position);
		holder.title.setText(item.getName());

		holder.str1.setText(item.getDate());

		// Prefixes are tested in this order and the first match wins, case-sensitively. A body
		// starting "Camera…" gets camera1 and one starting "Record…" gets sound. A body starting
		// "camera" or "Text" matches none and falls through to the note icon.
		if (obj.get(position).getBody().startsWith("drawing")) {
			holder.iv1.setImageResource(R.drawable.pic);
		} else {
			if (obj.get(position).getBody().startsWith("Camera")) {
				holder.iv1.setImageResource(R.drawable.camera1);
			} else {
				if (obj.get(position).getBody().startsWith("PhotoText")) {
					holder.iv1.setImageResource(R.drawable.textcamera);
				} else {
					if (obj.get(position).getBody().startsWith("GalleryText")) {
						holder.iv1.setImageResource(R.drawable.icongallary);
					} else {
						if (obj.get(position).getBody().startsWith("Record")) {
							holder.iv1.setImageResource(R.drawable.sound);
						} else {
							if (obj.get(position).getBody().startsWith("Shop")) {
								holder.iv1.setImageResource(R.drawable.iconbasket);
							} else {
								if (obj.get(position).getBody().startsWith("Video")) {
									holder.iv1.setImageResource(R.drawable.iconvideo);
								} else {
									holder.iv1.setImageResource(R.drawable.note);
								}
							}
						}
					}
				}
			}
		}
		// Final so the iv6 folder-picker listener below can reuse it.
		final DataBaseHelper dh = DataBaseHelper.getHelper(context);
		// A nonzero checkName result shows iv4 and puts the lock icon's margin back to none, as a
		// recycled row may have it set by the other branch.
		if (dh.checkName(obj.get(position).getName()) != 0) {
			holder.iv4.setVisibility(View.VISIBLE);
			((LayoutParams) holder.iv5.getLayoutParams()).setMargins(0, 0, 0, 0);
		} else {
			if (PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(obj.get(position).getName(), false)) {
				LayoutParams params = (LayoutParams) holder.iv5
						.getLayoutParams();
				Resources r = context.getResources();
				// 40 dp converted to pixels with the display density; at density 2.0 this gives 80
				// px of left margin before the lock icon.
				int px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
				params.setMargins(px, 0, 0, 0);
				holder.iv5.setLayoutParams(params);
			}
			// Hidden whenever checkName returns 0, so a recycled row does not keep a marker from
			// its previous item.
			holder.iv4.setVisibility(View.GONE);
		}
		holder.iv6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.code4);
				dialog.setTitle(R.string.folder);
				dialog.setCancelable(true);
				ListView lv = (ListView) dialog.findViewById(R.id.listView1);

				// The folder list is shown in the reverse of the order getFolders returns.
				ArrayList<ObjectModel> objs = dh.getFolders();
				Collections.reverse(objs);
				SimpleArrayAdapter adapter = new SimpleArrayAdapter(context,
						objs);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long rowId) {
						// Fetched and reversed again the same way, so index maps to the folder
						// that was shown, as long as folders did not change while the dialog was
						// open.
						ArrayList<ObjectModel> folders = dh.getFolders();
						Collections.reverse(folders);
						// Files this row's note under the chosen folder's name.
						dh.addFolderData(obj.get(position),
								folders.get(index).getName());
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		holder.iv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(context.getString(R.string.delete));
				builder.setMessage(context.getString(R.string.suredel));
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DataBaseHelper dh = DataBaseHelper
										.getHelper(context);
								// Deletion is keyed by the note's name.
								dh.removeObject(obj.get(position).getName());

								MainActivity.update();
							}
						});
				builder.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.setCancelable(true);
				builder.create();

				builder.show();
			}
		});
		// Reads the same per-name lock flag that set the margin above; iv5 is shown only when it
		// is true.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				obj.get(position).getName(),false)) {
			holder.iv5.setVisibility(View.VISIBLE);
		} else {
			holder.iv5.setVisibility(View.GONE);
		}

		holder.iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setTitle(context.getString(R.string.setname));

				LinearLayout linear = new LinearLayout(context);
				linear.setOrientation(LinearLayout.VERTICAL);

				final EditText edit = new EditText(context);
				linear.addView(edit);

				alert.setView(linear);

				// The old name is shown so the user edits it, and is read again from obj when Save
				// is pressed.
				edit.setText(obj.get(position).getName());

				alert.setPositiveButton(context.getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String newname = edit.getText().toString();

								DataBaseHelper dh = DataBaseHelper
										.getHelper(context);

								// Lock data is stored under keys built from the note's name. On
								// rename to another name, the flag and the name+"pass" password are
								// moved to the new name. The password is copied before the old entry is
								// blanked; reversing those two steps would lose it.
								boolean checkLock = PreferenceManager
										.getDefaultSharedPreferences(context)
										.getBoolean(
												obj.get(position).getName(),false);
								// Only a locked note whose name really changes moves its entries;
								// saving the same name, or renaming an unlocked note, skips this.
								if (checkLock && !newname.equals(obj.get(position).getName())) {
									PreferenceManager
											.getDefaultSharedPreferences(context)
											.edit()
											.putBoolean(newname, true).commit();
									PreferenceManager
											.getDefaultSharedPreferences(context)
											.edit()
											.putBoolean(
													obj.get(position).getName(),
													false).commit();
									PreferenceManager
											.getDefaultSharedPreferences(context)
											.edit()
											.putString(
													newname + "pass",PreferenceManager.getDefaultSharedPreferences(context).getString(obj.get(position).getName()+"pass", "")).commit();
									PreferenceManager
											.getDefaultSharedPreferences(context)
											.edit()
											.putString(
													obj.get(position).getName() + "pass","").commit();
								}

								// The database rename runs after the preference moves, and on
								// every save, even when the name is unchanged.
								dh.updateObject(obj.get(position).getName(),
										newname);

								// Reloads the main list so the new name appears.
								MainActivity.update();
							}
						});

				alert.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				alert.show();
			}
		});

		return rowView;
	}

	/**
	 * Caches a row's child views for reuse; unlike the folder row it has no count text.
	 */
	static class ViewHolder {
		public TextView title, str1;
		public ImageView iv1, iv2, iv3, iv4, iv5, iv6;
	}
}
