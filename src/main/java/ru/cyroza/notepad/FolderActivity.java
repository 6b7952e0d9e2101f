/*
 * Lists the folders stored through DataBaseHelper, newest-added first, and opens
 * FolderDataActivity for the tapped folder. A dialog adds a new folder, stamping it with the
 * current time. The list, adapter, view, helper and context are static fields, so the static
 * update() can rebuild the list after an add. Each rebuild reassigns folders and the adapter
 * together, so click positions index the same list that is on screen.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.cyroza.notepad.adapters.FoldersArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

public class FolderActivity extends Activity {
	static ListView lv;
	Button add;
	static DataBaseHelper dh;
	static ArrayList<ObjectModel> folders = new ArrayList<ObjectModel>();
	static Context ctx;
	static FoldersArrayAdapter arr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder);
		ctx = this;
		lv = (ListView) findViewById(R.id.listView1);
		add = (Button) findViewById(R.id.button1);
		dh = DataBaseHelper.getHelper(this);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(FolderActivity.this);
                dialog.setContentView(R.layout.code1);
                dialog.setTitle(R.string.folder);
                dialog.setCancelable(true);
                final EditText value = (EditText)dialog.findViewById(R.id.editText1);
                Button button = (Button) dialog.findViewById(R.id.button1);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (value.getText().toString().length() > 0) {
							// The pattern gives hour and minute first, then month-day-year, in the
							// device's default locale.
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
							// A name that already exists replaces that folder's row and only
							// refreshes its date. An empty name leaves the dialog open and does
							// nothing.
							dh.addFolder(value.getText().toString(), sdf.format(new Date(System.currentTimeMillis())));
                            update();
                            dialog.dismiss();
						}
					}
				});
                dialog.show();
			}
		});
		// This first, unreversed list is replaced at once by onResume, which always follows
		// onCreate.
		folders = dh.getFolders();
		arr = new FoldersArrayAdapter(this, folders);
		lv.setAdapter(arr);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent in = new Intent(FolderActivity.this, FolderDataActivity.class);
				// Reads from folders, which onResume and update() reassign together with the
				// adapter, so pos points at the tapped row.
				in.putExtra("name", folders.get(pos).getName());
				startActivity(in);
			}
		});
    }

    public static void update() {
        folders = dh.getFolders();
        // getFolders returns rows in table order, so reversing puts the most recently added folder
        // at the top.
        Collections.reverse(folders);
        // Uses the static ctx saved in onCreate, so this must not be called before the activity
        // has been created.
        arr = new FoldersArrayAdapter((Activity) ctx, folders);
        lv.setAdapter(arr);
    }

	@Override
	public void onResume() {
		super.onResume();
        folders = dh.getFolders();
        Collections.reverse(folders);
        arr = new FoldersArrayAdapter(this, folders);
        lv.setAdapter(arr);
	}
}
