/*
 * Shows a photo note and lets the user set reminders on it or lock it with a password. An existing
 * note (new=false) loads its PNG from external storage by name; a new one copies
 * MainActivity.cambmp, the picture that was just captured. The back key is where saving happens:
 * an existing note goes to dh.addObject again under its name and colour, while a new one first
 * asks for a name and then stores both the row and a PNG of the bitmap. Lock state is a shared
 * preference keyed by the note name, which MainActivity checks before it opens the note.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * A photo note: its body is "Camera" and its picture /Notepad/<name>.png. Like CameraTextActivity
 * without the text.
 */
public class CameraActivity extends Activity {

	ImageView photo;
	/**
	 * Decides which menu items appear and what the back key does.
	 */
	boolean isnew = false;
	/**
	 * Comes from the "color" extra. For a new note it stays 0, and showSave passes its own count
	 * as the colour instead.
	 */
	int num;
	String name;
	DataBaseHelper dh;
	Bitmap photoBitmap;
	private static final int REMIND_MENU_ID = 12;
	private static final int PASS_MENU_ID = 13;
	private static final int UNPASS_MENU_ID = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = new ImageView(this);
		setContentView(photo);
		Bundle extras = getIntent().getExtras();
		isnew = extras.getBoolean("new");
		if (!isnew) {
			num = extras.getInt("color");
			name = extras.getString("name");
			// decodeFile gives null when the file is missing or cannot be read, and the ImageView
			// then stays empty.
			photoBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ "/Notepad/" + name + ".png");
		} else {
			// A mutable copy, so this screen keeps its own picture even if MainActivity.cambmp is
			// replaced later.
			photoBitmap = MainActivity.cambmp.copy(MainActivity.cambmp.getConfig(), true);
		}
		photo.setImageBitmap(photoBitmap);
		dh = DataBaseHelper.getHelper(this);
		// showSave writes its PNG into this folder.
		checkAndCreateDirectory("/Notepad");
	}

	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory() + dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Reminders are offered only for a saved note, because remind() uses its name.
		if (!isnew)
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs each time the menu opens. Removing both lock items and adding back only the
		// one that fits the current preference leaves exactly one of them for a saved note and
		// none for a new one.
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);
		boolean locked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false);
		if (!isnew && !locked)
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass));
		if (!isnew && locked)
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case REMIND_MENU_ID:
			// The reminder choices are shown as a context menu on the photo, opened straight from
			// the options item.
			registerForContextMenu(photo);
			openContextMenu(photo);
			return true;
		case PASS_MENU_ID:
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.code3);
			dialog.setTitle(R.string.setpass);
			dialog.setCancelable(false);
			final EditText value = (EditText) dialog.findViewById(R.id.editText1);
			final EditText value2 = (EditText) dialog.findViewById(R.id.editText2);
			Button ok = (Button) dialog.findViewById(R.id.button1);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pass = value.getText().toString();
					// If both fields are filled and equal, the note is locked and the dialog
					// closes. If both are filled but differ, as with "abc" and "abd", nothing is
					// saved and the dialog, which can't be cancelled, stays open. If either field
					// is empty, the lock is cleared and the dialog closes.
					if (pass.length() > 0 && value2.getText().toString().length() > 0) {
						if (pass.equals(value2.getText().toString())) {
							PreferenceManager.getDefaultSharedPreferences(CameraActivity.this).edit()
									.putBoolean(name, true).putString(name + "pass", pass).commit();
							dialog.dismiss();
						}
					} else {
						PreferenceManager.getDefaultSharedPreferences(CameraActivity.this).edit()
								.putBoolean(name, false).commit();
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			return true;
		case UNPASS_MENU_ID:
			// Only the flag is cleared; the string saved under name + "pass" stays in the
			// preferences.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name, false).commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.remind));
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The items were added without ids, so they are told apart by title.
		String title = item.getTitle().toString();
		if (title.equals(getString(R.string.r5m))) {
			// Offsets in milliseconds: 300000 is 5 minutes, 900000 is 15, 1500000 is 25 and
			// 3600000 is 60.
			remind(System.currentTimeMillis() + 300000);
		} else if (title.equals(getString(R.string.r15m))) {
			remind(System.currentTimeMillis() + 900000);
		} else if (title.equals(getString(R.string.r25m))) {
			remind(System.currentTimeMillis() + 1500000);
		} else if (title.equals(getString(R.string.r60m))) {
			remind(System.currentTimeMillis() + 3600000);
		} else if (title.equals(getString(R.string.rchoose))) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);
			final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar c = Calendar.getInstance();
					// Calendar.getInstance starts at now. set() replaces year through minute but
					// keeps now's seconds and milliseconds. DatePicker months are zero-based like
					// Calendar's.
					c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
					// Epoch milliseconds, the same unit the quick choices pass.
					remind(c.getTime().getTime());
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// False lets other handlers deal with items this menu didn't add.
			return false;
		}
		return true;
	}

	/**
	 * The body "Camera" is what MainActivity.open matches with startsWith to reopen the note here.
	 * The date uses the "HH:mm MM-dd-yyyy" pattern and the current time.
	 */
	private ObjectModel note(String noteName, int color) {
		ObjectModel om = new ObjectModel();
		om.setBody("Camera");
		om.setColor(color);
		om.setName(noteName);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
		om.setDate(sdf.format(new Date(System.currentTimeMillis())));
		return om;
	}

	private void remind(long when) {
		// The reminder carries the note's name and colour along with its time.
		ObjectModel om = note(name, num);
		om.setWhen(when);
		dh.addRemind(om);
	}

	public void showSave() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.setname));
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);
		linear.addView(edit);
		alert.setView(linear);
		// The suggested name is "Camera n", where n is the stored camera count plus one: with 2
		// stored, it is "Camera 3". n also goes into the row as its colour.
		final int n = dh.getCameraCount() + 1;
		edit.setText("Camera " + n);
		alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String newName = edit.getText().toString();
				// The row is added before the PNG is written. If writing fails, the row remains
				// and the exception is only printed.
				dh.addObject(note(newName, n));
				try {
					// The typed name becomes the file name, which is the path onCreate loads when
					// the note is reopened.
					OutputStream fOut = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
							+ "/Notepad", newName + ".png"));
					// PNG is lossless, so Bitmap.compress ignores the quality of 85 here.
					photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both buttons close the screen; Cancel leaves no row and no file.
				finish();
			}
		});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; every other key keeps its default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (!isnew) {
			// note() stamps the row with the current time again.
			dh.addObject(note(name, num));
			finish();
		} else {
			showSave();
		}
		// Returning true consumes the key, so the default handler does not close the screen;
		// finish() or the save dialog does that instead.
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Refreshes the notes list; this does nothing when the main screen no longer exists.
		MainActivity.update();
	}
}
