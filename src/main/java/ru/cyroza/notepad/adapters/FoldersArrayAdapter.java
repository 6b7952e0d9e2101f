/*
 * Fills each row of a folder list with the folder's name, date, a folder icon and a count that
 * DataBaseHelper.getFoldersCount returns for that name. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag. Tapping iv2 asks for confirmation and deletes the
 * folder by name. Tapping iv3 opens a rename box prefilled with the current name and saves it
 * through updateFolder. Both actions then call the static FolderActivity.update() to reload the
 * list; iv4, iv5 and iv6 are always hidden.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.FolderActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

public class FoldersArrayAdapter extends ArrayAdapter<ObjectModel> {

	private final Activity context;
	/**
	 * Same list handed to super, so the positions ArrayAdapter reports index straight into it.
	 */
	private final ArrayList<ObjectModel> obj;

	public FoldersArrayAdapter(Activity context, ArrayList<ObjectModel> obj) {
		super(context, R.layout.rowobj3, obj);
		this.context = context;
		this.obj = obj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflation runs only when there is no recycled view; otherwise the holder is read
			// back from the tag.
			rowView = inflater.inflate(R.layout.rowobj3, null, true);
			// configure viewholder
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);
			holder.str2 = (TextView) rowView.findViewById(R.id.textView1);

			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
			holder.iv4 = (ImageView) rowView.findViewById(R.id.imageView4);
			holder.iv5 = (ImageView) rowView.findViewById(R.id.imageView5);
			holder.iv6 = (ImageView) rowView.findViewById(R.id.imageView6);
			// Storing the holder in the tag lets later binds skip all findViewById lookups.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Every field of a reused row is set again below, so nothing from the item it showed
		// before is left over.
		ObjectModel item = obj.get(position);
		holder.title.setText(item.getName());

		holder.str1.setText(item.getDate());

		holder.iv1.setImageResource(R.drawable.icon_fol);
		// The count is a database query made on every bind, so scrolling triggers one query per
		// row shown.
		DataBaseHelper dh = DataBaseHelper.getHelper(context);
		// Hidden on each bind as well as at inflation, so a recycled row never shows it.
		holder.iv4.setVisibility(View.GONE);
		holder.str2.setText(context.getString(R.string.count) + " "
				+ dh.getFoldersCount(obj.get(position).getName()));

		// The listener captures position and reads obj.get(position) only when tapped, so it acts
		// on whatever item sits at that index at that moment.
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
								// Removal is keyed by the folder's name, not by its position.
								dh.removeFolder(obj.get(position).getName());

								// Without this static refresh the deleted row would stay on
								// screen.
								FolderActivity.update();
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
		holder.iv5.setVisibility(View.GONE);
		holder.iv6.setVisibility(View.GONE);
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

				// Prefilled with the current name so the user edits it rather than retyping it.
				edit.setText(obj.get(position).getName());

				alert.setPositiveButton(context.getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Taken as typed, with no trimming or check; an empty string is
								// passed on as the new name.
								String newname = edit.getText().toString();

								DataBaseHelper dh = DataBaseHelper
										.getHelper(context);

								// The old name selects the record to rename.
								dh.updateFolder(obj.get(position).getName(),
										newname);

								FolderActivity.update();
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
	 * Caches a row's child views; the slots match the ids looked up at inflation.
	 */
	static class ViewHolder {
		public TextView title, str1, str2;
		public ImageView iv1, iv2, iv3, iv4, iv5, iv6;
	}
}
