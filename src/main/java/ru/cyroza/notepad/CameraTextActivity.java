/*
 * Shows a photo note made of a bitmap and a caption, and lets the user rotate, share, recolor,
 * lock and schedule reminders for it, saving it back on Back. onCreate takes the bitmap from
 * MainActivity.cambmp for a new note, or for an existing one decodes a PNG under the Notepad
 * folder on external storage, keyed by the note name. A save has two parts: the note row, with
 * body "PhotoText/" plus the caption, goes to DataBaseHelper, and saveTask writes photoBitmap as
 * <name>.png so the next onCreate can load it. Per-note settings live in default SharedPreferences
 * under keys derived from the name: the name itself for the lock flag, name+"pass" and
 * name+"notecolor".
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import ru.cyroza.notepad.models.ObjectModel;

public class CameraTextActivity extends Activity {

	ImageView photo;
	EditText text;
	Button turn;
	boolean erase = false, isnew = false, delMode = false;
	/**
	 * num holds the "color" extra of an existing note; it is written back as the model's color and
	 * also seeds the default save name in showSave.
	 */
	int num, count = 0;
	/**
	 * Note name; it is the key passed to removeObject, the base of the PNG file name and the
	 * prefix of every per-note preference key.
	 */
	String name;
	DataBaseHelper dh;
	/**
	 * photoBitmap is the bitmap that is rotated, shared and saved.
	 */
	Bitmap bg, bmp, photoBitmap;
	/**
	 * Created by onCreateDialog when saveTask shows IDD_LOAD_PROGRESS, and dismissed in
	 * saveTask.onPostExecute.
	 */
	ProgressDialog LoadProgress;
	/**
	 * Caption background as a #rrggbb string; it is stored per note under name+"notecolor" and
	 * parsed with Color.parseColor.
	 */
	String bgcolor = "#dad07f";
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them, so each must stay
	 * distinct.
	 */
	private static final int DELETE_MENU_ID = 5;
	private static final int MORE_MENU_ID = 7;
	private static final int SHARE_MENU_ID = 9;
	private static final int SHORTCUT_MENU_ID = 10;
	private static final int HOME_MENU_ID = 11;
	private static final int BGCOLOR_MENU_ID = 15;
	private static final int REMIND_MENU_ID = 12;
	private static final int PASS_MENU_ID = 13;
	private static final int UNPASS_MENU_ID = 14;
	/**
	 * Dialog id passed to showDialog by saveTask and matched in onCreateDialog.
	 */
	private static final int IDD_LOAD_PROGRESS = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phototext);
		final CameraTextActivity activity = this;
		// Pans the window so the focused caption stays visible when the keyboard opens, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		photo = (ImageView) findViewById(R.id.imageView1);
		text = (EditText) findViewById(R.id.editText1);
		turn = (Button) findViewById(R.id.button1);
		Bundle extras = getIntent().getExtras();
		// The "new" extra picks the mode: an existing note also needs the "color", "name" and
		// "body" extras, while a new one relies on MainActivity.cambmp being set.
		isnew = extras.getBoolean("new");
		if (!isnew) {
			num = extras.getInt("color");
			name = extras.getString("name");

			// Decoded from Notepad/<name>.png, the file saveTask writes, and copied as ARGB_8888
			// with the mutable flag set.
			photoBitmap = BitmapFactory
					.decodeFile(
							Environment.getExternalStorageDirectory()
									+ "/Notepad/" + name + ".png").copy(
							Bitmap.Config.ARGB_8888, true);

			String body = extras.getString("body");

			// The stored body is "PhotoText/" plus the caption; splitting with limit 2 keeps any
			// later slashes, so "PhotoText/a/b" shows "a/b".
			text.setText(body.split("/", 2)[1]);
			// Falls back to the same #dad07f as the field default when no color was saved for this
			// name.
			bgcolor = PreferenceManager.getDefaultSharedPreferences(activity)
					.getString(name + "notecolor", "#dad07f");
			text.setBackgroundColor(Color.parseColor(bgcolor));
		} else {
			// Works on a copy, so rotations replace this activity's bitmap and not the one held by
			// MainActivity.
			photoBitmap = MainActivity.cambmp.copy(
					MainActivity.cambmp.getConfig(), true);
		}
		photo.setImageBitmap(photoBitmap);
		dh = DataBaseHelper.getHelper(this);

		// Makes sure the Notepad folder exists before share or saveTask write PNG files into it.
		checkAndCreateDirectory("/Notepad");

		turn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap rotates a further 90 degrees and swaps the dimensions, e.g. 640x480
				// becomes 480x640; the result replaces photoBitmap, so sharing and saving use the
				// rotated image.
				photoBitmap = rotate(photoBitmap, 90);
				photo.setImageBitmap(photoBitmap);

			}
		});

		showAds();

	}

	public void showAds() {
		/*
		 * Check the flag in SharedPreferences If flag is true interstitial ad
		 * will be shown
		 */
		boolean flag = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("needShowAds", false);
		if (flag) {
			/*
			 * Creating an interstitial ad.
			 */
			final InterstitialAd mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-1/1");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);

			/*
			 * display the ad when ad is loaded
			 */
			final Context context = this;
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The flag is cleared only once an ad has loaded and been shown, so a load
					// that never completes leaves it set for the next open.
					mInterstitialAd.show();

					/*
					 * reset the needShowAds flag to false
					 */
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putBoolean("needShowAds", false).commit();
				}
			});
		}
	}

	/**
	 * The path is built by plain concatenation, so dirName must start with a slash; mkdirs also
	 * creates missing parents, and its result is not checked.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Builds a rotation matrix and lets createBitmap size the output to the rotated bounds, with
	 * filtering on to smooth the pixels.
	 */
	public static Bitmap rotate(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Items that act on a stored note (delete, shortcut, reminder, lock) are added only when
		// the note is not new, since they need its name.
		menu.add(0, HOME_MENU_ID, 0, getString(R.string.home)).setShortcut('1',
				'h');
		if (!isnew)
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor))
				.setShortcut('6', 'm');
		if (!isnew)
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');
		if (!isnew)
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('8', 'd');
		// Exactly one of set-password and remove-password appears, chosen by the boolean stored
		// under the note name.
		if (!isnew
				&& !PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		// The lock items are rebuilt each time the menu opens, so after a password is set or
		// removed the menu offers the opposite action; removing them first keeps them from
		// doubling up with those added in onCreateOptionsMenu.
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);

		if (!isnew
				&& !PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final CameraTextActivity activity = this;
		switch (item.getItemId()) {

		case HOME_MENU_ID:
			Intent in = new Intent(CameraTextActivity.this, MainActivity.class);
			startActivity(in);
			return true;

		case DELETE_MENU_ID:
			// removeObject receives only the name; this code leaves the PNG and the preference
			// keys for that name in place.
			dh.removeObject(name);
			delMode = true;
			finish();
			return true;

		case SHORTCUT_MENU_ID:
			// The shortcut reopens this activity with the same extras onCreate reads for an
			// existing note, rebuilding the body as "PhotoText/" plus the current caption.
			Intent shortcutIntent = new Intent(this, CameraTextActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", "PhotoText/" + text.getText()
					.toString());
			shortcutIntent.putExtra("color", num);

			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();

			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// The icon is resolved by resource name through getDrawable, which yields 0 if no
			// drawable named icon64phototext exists.
			addIntent
					.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(
									this,
									getDrawable(this, "icon64" + "phototext")));

			// Launcher broadcast that asks for a home-screen shortcut; whether one appears depends
			// on the launcher handling this action.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			this.sendBroadcast(addIntent);

			return true;

		case SHARE_MENU_ID:
			share();
			return true;
			
		case REMIND_MENU_ID:
			// The reminder choices live in a context menu, so it is attached to the focused view
			// and opened at once; onContextItemSelected handles the pick.
			registerForContextMenu(getCurrentFocus());
			openContextMenu(getCurrentFocus());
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
					// When both fields are filled and equal, the lock flag is set and the password
					// stored under name+"pass"; filled but unequal leaves the dialog open; any
					// empty field clears the flag and closes it, and since the dialog is not
					// cancelable these are its only exits.
					if (value.getText().toString().length() > 0 && 
							value2.getText().toString().length() > 0) {
						if(value.getText().toString().equals(value2.getText().toString())){
							PreferenceManager
							.getDefaultSharedPreferences(activity).edit()
							.putBoolean(name, true).commit();
							PreferenceManager
							.getDefaultSharedPreferences(activity).edit()
							.putString(name + "pass", 
									value.getText().toString()).commit();
							dialog.dismiss();
						}
						
					} else {
						PreferenceManager
								.getDefaultSharedPreferences(activity).edit()
								.putBoolean(name, false).commit();
						dialog.dismiss();
					}
				}

			});

			dialog.show();

			return true;

		case UNPASS_MENU_ID:
			// Only the flag is cleared; the string under name+"pass" stays stored.
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putBoolean(name, false).commit();
			return true;

		case BGCOLOR_MENU_ID:
			// Nine buttons, each setting one fixed color; a pick changes only bgcolor and the
			// caption until Back or a save stores it under name+"notecolor".
			final Dialog dial = new Dialog(this);
			dial.setContentView(R.layout.setcolor);
			dial.setTitle(R.string.bgcolor);
			dial.setCancelable(true);

			Button cl1 = (Button) dial.findViewById(R.id.button1);
			Button cl2 = (Button) dial.findViewById(R.id.button2);
			Button cl3 = (Button) dial.findViewById(R.id.button3);
			Button cl4 = (Button) dial.findViewById(R.id.button4);
			Button cl5 = (Button) dial.findViewById(R.id.button5);
			Button cl6 = (Button) dial.findViewById(R.id.button6);
			Button cl7 = (Button) dial.findViewById(R.id.button7);
			Button cl8 = (Button) dial.findViewById(R.id.button8);
			Button cl9 = (Button) dial.findViewById(R.id.button9);
			cl1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#fcdd76";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#79a0c1";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#e6e6fa";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#baffe8";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#e5ff7c";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#f2ddc6";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#f6b6ff";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl8.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#ffbea2";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});
			cl9.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgcolor = "#abffc7";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dial.dismiss();
				}

			});

			dial.show();
			return true;

		case MORE_MENU_ID:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:" + "Po"));
			startActivity(browserIntent);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A null argument throws AssertionFailedError; otherwise the drawable id is looked up by name
	 * in this package, 0 if absent.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());

	}

	public void share() {

		// The same NotepadSharing.png is written each time, so every share replaces the previous
		// file.
		String strFileName = "NotepadSharing";

		String strDirectoryName = Environment.getExternalStorageDirectory()
				+ "/Notepad";
		File file = new File(strDirectoryName, strFileName + ".png");
		try {
			OutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so compress ignores the quality of 85.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			// If writing the file fails, the share chooser is not shown.
			return;
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");

		// A file Uri points the receiving app at the PNG on external storage.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		startActivity(Intent.createChooser(share, "Share Image"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(getString(R.string.remind));

		// Items are added without ids; onContextItemSelected tells them apart by comparing titles
		// with these same strings.
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each fixed choice builds the same model as a save, with the fire time set to now plus an
		// offset in milliseconds: 300000 is 5 minutes, 900000 is 15, 1500000 is 25 and 3600000 is
		// 60.
		if (getString(R.string.r5m).equals(item.getTitle())) {
			String t = text.getText().toString();
			// An empty caption becomes one space, as in every save path of this class.
			if (t.length() == 0)
				t = " ";
			ObjectModel om = new ObjectModel();
			om.setBody("PhotoText/" + t);
			om.setColor(num);
			om.setName(name);
			// The date field records when the reminder was created, as hour:minute then
			// month-day-year, not when it fires.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 300000);

			dh.addRemind(om);
			return true;
		} else if (getString(R.string.r15m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0)
				t = " ";
			ObjectModel om = new ObjectModel();
			om.setBody("PhotoText/" + t);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 900000);

			dh.addRemind(om);
			return true;
		} else if (getString(R.string.r25m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0)
				t = " ";
			ObjectModel om = new ObjectModel();
			om.setBody("PhotoText/" + t);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 1500000);

			dh.addRemind(om);
			return true;
		} else if (getString(R.string.r60m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0)
				t = " ";
			ObjectModel om = new ObjectModel();
			om.setBody("PhotoText/" + t);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 3600000);

			dh.addRemind(om);
			return true;
		} else if (getString(R.string.rchoose).equals(item.getTitle())) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);

			final DatePicker dp = (DatePicker) dialog
					.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button save = (Button) dialog.findViewById(R.id.button1);
			Button cancel = (Button) dialog.findViewById(R.id.button2);
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Starts from the current time, so seconds and milliseconds carry over;
					// DatePicker months and Calendar.MONTH are both zero-based, so no offset is
					// needed, and a time in the past is not rejected here.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DATE, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());
					String t = text.getText().toString();
					if (t.length() == 0)
						t = " ";
					ObjectModel om = new ObjectModel();
					om.setBody("PhotoText/" + t);
					om.setColor(num);
					om.setName(name);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm MM-dd-yyyy");
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					om.setWhen(c.getTime().getTime());

					dh.addRemind(om);

					dialog.dismiss();

				}

			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();
				}

			});

			dialog.show();
			return true;
		}
		// Returning false passes titles this menu does not know on to other handlers.
		return false;
	}

	public void showSave() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.setname));
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);
		linear.addView(edit);
		alert.setView(linear);

		// The number drives both the default name and the saved color: a new note with 3 photo
		// notes counted gets i = 3, so "PhotoText 4" and color 4; an existing note with num 4 also
		// gets i = 3 and the same values.
		int i = 0;
		if (isnew)
			i = dh.getCameraTextCount();
		else
			i = (num - 1);
		edit.setText("PhotoText " + (i + 1));

		final int baseCount = i;

		alert.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String t = text.getText().toString();
						if (t.length() == 0)
							t = " ";
						ObjectModel om = new ObjectModel();
						om.setBody("PhotoText/" + t);
						om.setColor(baseCount + 1);
						// The typed name becomes the key for the row, the PNG file and the color
						// preference, so all three are linked only through this text.
						om.setName(edit.getText().toString());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"HH:mm MM-dd-yyyy");
						om.setDate(sdf.format(new Date(System
								.currentTimeMillis())));

						dh.addObject(om);
						PreferenceManager
								.getDefaultSharedPreferences(
										CameraTextActivity.this).edit()
								.putString(om.getName() + "notecolor", bgcolor)
								.commit();
						// The PNG is written in the background under the typed name, and saveTask
						// finishes the activity when it is done.
						saveTask save = new saveTask();
						save.execute(edit.getText().toString());
					}
				});
		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		alert.show();
	}

	/**
	 * Shows the progress dialog, writes photoBitmap in the background, then finishes the activity;
	 * its single argument is the file name without .png.
	 */
	public class saveTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... uri) {
			File file;
			try {
				String strDirectoryName = Environment
						.getExternalStorageDirectory() + "/Notepad";
				// Targets Notepad/<name>.png, the path onCreate decodes for existing notes; a name
				// containing a slash would point into a subfolder.
				file = new File(strDirectoryName, uri[0] + ".png");
			} catch (Exception e) {
				e.printStackTrace();
				return "err";
			}

			try {
				OutputStream fOut = new FileOutputStream(file);

				// Write errors are caught and the task still returns null, so onPostExecute runs
				// the same way after a failed write.
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			// LoadProgress is set by this point because showDialog in onPreExecute created it
			// through onCreateDialog.
			finish();
			LoadProgress.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An existing note is saved at once under its current name and num, and saveTask
			// rewrites its PNG; a new note first needs a name, which showSave asks for.
			if (!isnew) {
				String t = text.getText().toString();
				if (t.length() == 0)
					t = " ";
				ObjectModel om = new ObjectModel();
				om.setBody("PhotoText/" + t);
				om.setColor(num);
				om.setName(name);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
				om.setDate(sdf.format(new Date(System.currentTimeMillis())));

				dh.addObject(om);
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putString(name + "notecolor", bgcolor).commit();
				saveTask save = new saveTask();
				save.execute(name);
				finish();
			} else {
				showSave();
			}
		} else
			return super.onKeyDown(keyCode, event);
		// Consuming Back stops the default handling from closing the activity before the save path
		// runs.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case IDD_LOAD_PROGRESS:
			// Not cancelable, so the user cannot dismiss it while the PNG is being written.
			LoadProgress = new ProgressDialog(this);
			LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			LoadProgress.setTitle(getString(R.string.saving));
			LoadProgress.setMessage(getString(R.string.savingimg));
			LoadProgress.setCancelable(false);
			return LoadProgress;

		}
		return null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Calls the static MainActivity.update on every stop, which covers leaving after a save, a
		// delete or the Home item.
		MainActivity.update();
	}

}
