/*
 * Runs the screen for a video note: it opens a new note or an existing one from intent extras,
 * records a clip through the system camera app, plays it back, and edits the note's text and
 * background color. The working clip is held in videoTmp under the Notepad folder on external
 * storage; a capture copies into it, play and share read it, and saveTask renames it to the note's
 * name plus ".mp4". The note row is written through DataBaseHelper with a body prefixed "Video/".
 * Color, password flag and password are kept in default shared preferences under keys built from
 * the note name. Saving runs from the Back key: an existing note saves at once, while a new note
 * first asks for a name.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * All state lives in instance fields filled by onCreate and changed by listeners. The anonymous
 * listeners and saveTask read these fields when they run, not when they were created.
 */
public class VideoActivity extends Activity {



	/**
	 * Request code that onActivityResult checks to recognise the reply to the capture intent
	 * started by the record button.
	 */
	final static int REQUEST_VIDEO_CAPTURED = 1;

	/**
	 * Item ids for the options menu must all differ, because onOptionsItemSelected switches on
	 * them and onPrepareOptionsMenu removes the password items by id.
	 */
	private static final int HOME_MENU_ID = Menu.FIRST + 10;
	private static final int DELETE_MENU_ID = Menu.FIRST + 4;
	private static final int MORE_MENU_ID = Menu.FIRST + 6;
	private static final int SHARE_MENU_ID = Menu.FIRST + 8;
	private static final int SHORTCUT_MENU_ID = Menu.FIRST + 9;
	
	private static final int REMIND_MENU_ID = Menu.FIRST + 11;
	private static final int PASS_MENU_ID = Menu.FIRST + 12;
	private static final int UNPASS_MENU_ID = Menu.FIRST + 13;
	private static final int BGCOLOR_MENU_ID = Menu.FIRST + 14;
	/**
	 * Id passed to showDialog by saveTask and matched in onCreateDialog to build the saving
	 * spinner.
	 */
	private static final int IDD_LOAD_PROGRESS = 1;
	boolean erase = false;
	Button rec, start, stop;
	TextView time;
	EditText text;
	/**
	 * Note name: the key for the database row, the prefix of the preference keys (name, name +
	 * "pass", name + "notecolor") and the base of the saved clip's file name; it stays null for a
	 * new note until showSave sets it.
	 */
	String name;
	/**
	 * Int taken from the "color" extra for an existing note; it is passed to setColor on save, and
	 * showSave uses num - 1 as the base for its suggested name.
	 */
	int num;
	/**
	 * Decides which file is the working clip, which menu items appear, and whether Back saves at
	 * once or asks for a name first.
	 */
	boolean isnew = false;
	boolean delMode = false;
	int count = 0;
	Bitmap bg, bmp;
	MediaRecorder recorder = null;
	MediaPlayer player = null;
	/**
	 * playVideo does nothing while inRecording is true; stoprecording is the only method that
	 * changes it.
	 */
	boolean inRecording = false;
	boolean inPlaying = false;
	Uri uriVideo = null;
	/**
	 * Working clip: name.mp4 for an existing note, temp.mp4 for a new one, and temp.mp4 again
	 * after any capture.
	 */
	File videoTmp;
	/**
	 * Hex color of the text area; it is written under name + "notecolor" on save and read back
	 * with the same default.
	 */
	String bgcolor = "#dad07f";
	DataBaseHelper dh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordvideo);
		text = (EditText) findViewById(R.id.editText1);

		rec = (Button) findViewById(R.id.button1);
		start = (Button) findViewById(R.id.button2);

		Bundle extras = getIntent().getExtras();
		// getExtras() must return a bundle carrying "new"; an existing note also needs "color",
		// "name" and "body".
		isnew = extras.getBoolean("new");
		if (!isnew) {
			num = extras.getInt("color");
			name = extras.getString("name");
			// Bodies are stored as "Video/<text>". All after the first slash is put into the editor.
			// A body with no slash would fail here.
			text.setText(extras.getString("body").split("/", 2)[1]);
			// bgcolor keeps the stored color, so a save without a new pick writes the same value
			// back.
			bgcolor = PreferenceManager.getDefaultSharedPreferences(this)
					.getString(name + "notecolor", "#dad07f");
			text.setBackgroundColor(Color.parseColor(PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							name + "notecolor", "#dad07f")));
		}

		// The file is chosen before any capture. An existing note plays its saved clip, and a new
		// note points at temp.mp4, which can still hold an earlier unsaved recording.
		if (!isnew) {
			videoTmp = new File(Environment.getExternalStorageDirectory()
					+ "/Notepad/" + name + ".mp4");
		} else {
			videoTmp = new File(Environment.getExternalStorageDirectory()
					+ "/Notepad/temp.mp4");

		}
		Log.d("Test", videoTmp.getAbsolutePath());

		// Recording is handed to whichever app handles ACTION_VIDEO_CAPTURE; the reply comes back
		// through onActivityResult with REQUEST_VIDEO_CAPTURED.
		rec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				startActivityForResult(capture, REQUEST_VIDEO_CAPTURED);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		// Every read and write of notes and reminders goes through dh.
		dh = DataBaseHelper.getHelper(this);
		// Creates the Notepad folder before any copy or rename writes into it, since
		// FileOutputStream does not create missing parent folders.
		checkAndCreateDirectory("/Notepad");
		showAds();
	}

	/**
	 * Shows one interstitial only when the needShowAds preference is true. onAdLoaded clears the
	 * flag, so each time the flag is set at most one ad appears. If loading never succeeds, the
	 * flag stays true.
	 */
	public void showAds() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"needShowAds", false)) {
			final InterstitialAd mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-1/1");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			
			// The listener needs the activity as a Context for preferences, so a final copy of
			// this is captured.
			final Activity activity = this;
			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					mInterstitialAd.show();
					PreferenceManager.getDefaultSharedPreferences(
							activity).edit()
							.putBoolean("needShowAds", false).commit();
				}
			});
		}
	}

	 /**
	  * Only a RESULT_OK reply to the capture request does anything: the clip's file path is found
	  * and the clip is copied over temp.mp4. A cancelled capture only clears uriVideo and leaves
	  * videoTmp as it was.
	  */
	 @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	            if (resultCode == Activity.RESULT_OK) 
		        {
		            switch(requestCode) 
		            {
		            case REQUEST_VIDEO_CAPTURED:
		            	// A camera app that hands back no address has left no video to take.
		            	if (data == null || data.getData() == null) break;
		            	Uri videoUri = data.getData();
		            	String path = "";

		            	// A content URI is turned into a file path through the MediaStore DATA
		            	// column; any other URI, such as a file URI, is used directly as a path.
		            	if (videoUri != null && "content".equals(videoUri.getScheme())) {
		            	    Cursor cursor = getContentResolver().query(videoUri, new String[] { android.provider.MediaStore.Video.VideoColumns.DATA }, null, null, null);
		            	    cursor.moveToFirst();
		            	    path = cursor.getString(0);
		            	    cursor.close();
		            	} else {
		            	    path = videoUri.getPath();
		            	}
		            	File in = new File(path);
		            	   // A captured video always goes to temp.mp4, even for an existing note.
		            	   // videoTmp is repointed so that play, share and save use the new
		            	   // recording.
		            	   videoTmp = new File(Environment.getExternalStorageDirectory()
		           					+ "/Notepad/temp.mp4");
		            	// A failed copy is only logged. videoTmp already points at temp.mp4, so
		            	// playback then opens whatever that file holds.
		            	try {
		            		copy(in, videoTmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
		            }
		        }
		        else if(resultCode == RESULT_CANCELED) {
		        	uriVideo = null;
		        }
		       
	   
	    }
	 
	 /**
	  * Streams src into dst in chunks of up to 1024 bytes, creating or truncating dst. For
	  * example, a 2500-byte file takes reads of 1024, 1024 and 452, then read returns -1 and the
	  * loop stops.
	  */
	 public void copy(File src, File dst) throws IOException {
		    InputStream in = new FileInputStream(src);
		    OutputStream out = new FileOutputStream(dst);

		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		}
	 
	/**
	 * dirName is joined to the external storage root with no separator, so it must start with a
	 * slash; mkdirs also creates any missing parent folders.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Reminder choices are added as titles with no item ids. onContextItemSelected tells them
	 * apart by comparing titles with the same string resources, so those labels must stay
	 * distinct.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.remind));
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));
	}

	/**
	 * Each preset builds a reminder from the current text and note name, with date set to now
	 * formatted as HH:mm MM-dd-yyyy and when set to now plus an offset in milliseconds. Empty text
	 * is stored as a single space. Unknown titles return false so the default handling runs.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (getString(R.string.r5m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}

			ObjectModel om = new ObjectModel();
			om.setBody("Video/" + t);
			om.setColor(num);
			om.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			// 10000 * 30 = 300000 ms, five minutes; the branches below use 1000 * 60 * minutes,
			// such as 900000 ms for 15.
			om.setWhen(System.currentTimeMillis() + 10000 * 30);
			dh.addRemind(om);
		} else if (getString(R.string.r15m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}

			ObjectModel om = new ObjectModel();
			om.setBody("Video/" + t);
			om.setColor(num);
			om.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 1000 * 60 * 15);
			dh.addRemind(om);
		} else if (getString(R.string.r25m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}

			ObjectModel om = new ObjectModel();
			om.setBody("Video/" + t);
			om.setColor(num);
			om.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 1000 * 60 * 25);
			dh.addRemind(om);
		} else if (getString(R.string.r60m).equals(item.getTitle())) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}

			ObjectModel om = new ObjectModel();
			om.setBody("Video/" + t);
			om.setColor(num);
			om.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 1000 * 60 * 60);
			dh.addRemind(om);
		} else if (getString(R.string.rchoose).equals(item.getTitle())) {

			// The custom choice opens a dialog with a date picker and a 24-hour time picker; a
			// reminder is added only when its save button is pressed.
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
				public void onClick(View v) {

					// The calendar starts at the current moment, so its seconds and milliseconds
					// carry over; only day, month, year, hour and minute come from the pickers.
					// Month is zero-based in both DatePicker and Calendar, so it is copied
					// unchanged.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());

					String t = text.getText().toString();
					if (t.length() == 0) {
						t = " ";
					}

					ObjectModel om = new ObjectModel();
					om.setBody("Video/" + t);
					om.setColor(num);
					om.setName(name);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm MM-dd-yyyy");
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					// when is the picked moment in epoch milliseconds, while date still records
					// when the reminder was created.
					om.setWhen(c.getTime().getTime());
					dh.addRemind(om);

					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} else {
			return false;
		}
		return true;
	}

	public void startrecording() {
	}

	/**
	 * Clears the recording flag so playVideo works again and resets the record button's image; any
	 * exception is ignored.
	 */
	public void stoprecording() {
		try {
			inRecording = false;
			rec.setBackgroundResource(R.drawable.norecord);
		} catch (Exception e1) {

		}
	}

	/**
	 * Any exception from stop, including the NullPointerException thrown when player was never
	 * created, is caught and only printed.
	 */
	public void stopaudio() {
		try {
			player.stop();
		} catch (Exception e) {
			System.out.println("ERROR in playaudio FUNCTION");
		}
	}

	public void playVideo() {
		if (!inRecording) {
		 Uri video = Uri.fromFile(videoTmp);
		 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(video, "video/*");
			startActivity(intent);
		}
	}

	/**
	 * Home, share and background color always appear; delete, shortcut and remind appear only for
	 * an existing note. Set-password or remove-password is chosen by the boolean stored under the
	 * note name.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, HOME_MENU_ID, 0, getString(R.string.home)).setShortcut('1',
				'h');
		if (!isnew) {
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		}
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		if (!isnew) {
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');
		}
		if (!isnew) {
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('7', 'd');
		}

		if (!isnew && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');

		}
		if (!isnew&& PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');

		}
		menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor))
				.setShortcut('6', 'm');

		return true;
	}
	
	
	 /**
	  * Runs before each display of the menu. The password items are removed and re-added so they
	  * follow a flag changed after the menu was first built.
	  */
	 @Override
	   public boolean onPrepareOptionsMenu (Menu menu)
	    {
		  super.onPrepareOptionsMenu(menu);
		  menu.removeItem(PASS_MENU_ID);
		  menu.removeItem(UNPASS_MENU_ID);
		  if (!isnew && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
				menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
						.setShortcut('4', 'd');

			}
			if (!isnew&& PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
				menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
						.setShortcut('4', 'd');

			}
		  
	        return true;
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case HOME_MENU_ID: {
			Intent in = new Intent(this, MainActivity.class);
			startActivity(in);
			return true;
		}
		// Each color button sets bgcolor, repaints the text area and closes the dialog; the choice
		// reaches preferences only when the note is saved.
		case BGCOLOR_MENU_ID: {

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.setcolor);

			dialog.setTitle(R.string.bgcolor);
			dialog.setCancelable(true);

			Button btn1 = (Button) dialog.findViewById(R.id.button1);
			Button btn2 = (Button) dialog.findViewById(R.id.button2);
			Button btn3 = (Button) dialog.findViewById(R.id.button3);
			Button btn4 = (Button) dialog.findViewById(R.id.button4);
			Button btn5 = (Button) dialog.findViewById(R.id.button5);
			Button btn6 = (Button) dialog.findViewById(R.id.button6);
			Button btn7 = (Button) dialog.findViewById(R.id.button7);
			Button btn8 = (Button) dialog.findViewById(R.id.button8);
			Button btn9 = (Button) dialog.findViewById(R.id.button9);

			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#fcdd76";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#79a0c1";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#e6e6fa";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#baffe8";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#e5ff7c";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#f2ddc6";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});

			btn7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#f6b6ff";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#ffbea2";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			btn9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#abffc7";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});

			dialog.show();

			return true;
		}

		case MORE_MENU_ID: {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Po"));
			startActivity(browserIntent);
			return true;
		}
		// Removes the row by name and finishes, so the Back-key path that writes the note is not
		// taken.
		case DELETE_MENU_ID: {

			dh.removeObject(name);
			delMode = true;
			finish();
			return true;
		}
		// The reminder item reuses the context menu: the focused view is registered and its menu
		// is opened at once.
		case REMIND_MENU_ID: {
			registerForContextMenu(getCurrentFocus());

			openContextMenu(getCurrentFocus());

			return true;
		}
		case SHARE_MENU_ID: {
			share();
			return true;
		}
		// Builds a launcher shortcut whose intent reopens this screen as an existing note. It
		// carries the same extras the list would pass, with the body prefixed "Video/" so the
		// split in onCreate finds the text. The icon id is looked up by resource name at run time.
		case SHORTCUT_MENU_ID: {

			Intent shortcutIntent = new Intent(this, VideoActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);

			shortcutIntent.putExtra("body", "Video/" + text.getText().toString());
			shortcutIntent.putExtra("color", num);

			shortcutIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, getDrawable(
							this, "icon64video")));

			addIntent
					.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			sendBroadcast(addIntent);
			return true;
		}
		// The password is stored only when both fields are non-empty and equal. Two non-empty
		// entries that differ leave the dialog open, since it cannot be cancelled. An empty field
		// clears the flag and closes the dialog.
		case PASS_MENU_ID: {
			final Dialog dialog1 = new Dialog(this);
			dialog1.setContentView(R.layout.code3);

			dialog1.setTitle(R.string.setpass);
			dialog1.setCancelable(false);

			final EditText value = (EditText) dialog1
					.findViewById(R.id.editText1);
			final EditText value2 = (EditText) dialog1
					.findViewById(R.id.editText2);

			Button mOk = (Button) dialog1.findViewById(R.id.button1);

			mOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (value.getText().toString().length() > 0
							&& value2.getText().toString().length() > 0) {
						if (value.getText().toString()
								.equals(value2.getText().toString())) {

							PreferenceManager.getDefaultSharedPreferences(
									VideoActivity.this)
									.edit()
									.putBoolean(name, true)
									.commit();
							PreferenceManager.getDefaultSharedPreferences(
									VideoActivity.this)
									.edit()
									.putString(name + "pass",
											value.getText().toString())
									.commit();

							dialog1.dismiss();

						}
					} else {

						PreferenceManager.getDefaultSharedPreferences(
								VideoActivity.this).edit()
								.putBoolean(name, false)
								.commit();
						dialog1.dismiss();
					}
				}
			});

			dialog1.show();

			return true;
		}
		// Clears only the flag; the value under name + "pass" stays in preferences.
		case UNPASS_MENU_ID: {
			PreferenceManager.getDefaultSharedPreferences(this)
			.edit().putBoolean(name, false)
			.commit();
			return true;
		}
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Resolves a drawable id from its resource name in this package, and returns 0 when no such
	 * resource exists. Assert throws if either argument is null.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * Sends an ACTION_SEND chooser with the copy as a file URI of type video/mp4. If the copy
	 * throws, the method returns and nothing is shared.
	 */
	public void share() {
	 
		// The recording is copied to this fixed file name, and that file is what gets shared; the
		// note keeps its own.
		String fileName = "MyRecord.mp4";
		File from = videoTmp;
		File to = new File(Environment.getExternalStorageDirectory()
				+ "/Notepad/" + fileName);
		try {
			copy(from, to);
		} catch (IOException e) {
			return;
		}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("video/mp4");
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(to));
			startActivity(Intent.createChooser(sharingIntent, "Share Image"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Asks a name for the note in an alert. The suggested text is "Video N", where N is the stored
	 * video count plus one for a new note, or num for an existing note. For example, with 3 videos
	 * stored the field reads "Video 4" and 4 is saved as the number. Cancel finishes without
	 * saving and leaves temp.mp4 in place.
	 */
	public void showSave() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.setname));

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);

		final EditText edit = new EditText(this);

		linear.addView(edit);
		alert.setView(linear);
		int i;
		if (isnew) {
			i = dh.getVideosCount();
		} else {
			i = num - 1;
		}
		edit.setText("Video "+(i+1));
		final int baseCount = i;
		alert.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						
						String t = text.getText().toString();
						if (t.length() == 0) {
							t = " ";
						}

						ObjectModel om = new ObjectModel();
						om.setBody("Video/" + t);
						om.setColor(baseCount + 1);
						om.setName(edit.getText().toString());

						SimpleDateFormat sdf = new SimpleDateFormat(
								"HH:mm MM-dd-yyyy");
						om.setDate(sdf
								.format(new Date(System.currentTimeMillis())));

						dh.addObject(om);
						// name must be set before saveTask starts, because its background step
						// builds the target file name from this field.
						name = edit.getText().toString();

						PreferenceManager
								.getDefaultSharedPreferences(VideoActivity.this)
								.edit()
								.putString(om.getName() + "notecolor",
										bgcolor).commit();
						// The row and color are written before the rename, so they are stored even
						// if the file move does not happen.
						new saveTask().execute();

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
	 * Back is taken over to save. An existing note is written with its current name and number,
	 * its clip is renamed, and the screen finishes; a new note goes through showSave first. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!isnew) {
				String t = text.getText().toString();
				if (t.length() == 0) {
					t = " ";
				}

				ObjectModel om = new ObjectModel();
				om.setBody("Video/" + t);
				om.setColor(num);
				om.setName(name);

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
				om.setDate(sdf.format(new Date(System.currentTimeMillis())));

				dh.addObject(om);
				PreferenceManager
						.getDefaultSharedPreferences(this)
						.edit()
						.putString(name + "notecolor",
								bgcolor).commit();
				// The task starts before finish returns; its onPostExecute calls finish again and
				// dismisses the spinner.
				new saveTask().execute();
				finish();

			} else {
				showSave();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Moves the working clip to name.mp4 in the Notepad folder off the main thread while a spinner
	 * shows, then closes the screen. For an existing note with no new capture, source and target
	 * are the same file.
	 */
	public class saveTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... uri) {
			// The result is null on success or "err" when an exception is thrown; onPostExecute
			// does not read it.
			String responseString = null;
			try {
				String name1 = name + ".mp4";
				File from = videoTmp;
				File to = new File(Environment.getExternalStorageDirectory()
						+ "/Notepad/" + name1);
				from.renameTo(to);
			} catch (Exception e) {
				e.printStackTrace();
				responseString = "err";
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// LoadProgress was set by onCreateDialog when showDialog ran in onPreExecute.
			finish();
			LoadProgress.dismiss();
		}
	}

	/**
	 * Set in onCreateDialog and dismissed by saveTask.
	 */
	ProgressDialog LoadProgress;

	/**
	 * showDialog calls this the first time an id is shown; only IDD_LOAD_PROGRESS builds a dialog,
	 * a spinner that cannot be cancelled, and any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case IDD_LOAD_PROGRESS:
			LoadProgress = new ProgressDialog(this);
			LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			LoadProgress.setTitle(getString(R.string.saving));
			LoadProgress.setMessage(getString(R.string.savingrec));
			LoadProgress.setCancelable(false);

			return LoadProgress;
		default:
			return null;
		}
	}

	/**
	 * Calls the static MainActivity.update each time the screen stops, including after finish from
	 * a save or a delete.
	 */
	@Override
	public void onStop() {
		super.onStop();
		MainActivity.update();
	}

}
