/*
 * Handles each alarm broadcast: it holds a wake lock, loads reminders through the database helper,
 * posts a notification for every reminder whose time has passed, then deletes that reminder from
 * the database. When the "use" preference is on, it compares the clock with the stored "nextb"
 * time under the "ed" and "ew" flags, starts a background backup task and moves "nextb" forward.
 * The task writes all shopping items, notes and reminders as SQL REPLACE statements into a file on
 * external storage, zips the files of the Notepad folder and then posts a "Backup" notification.
 * The static reminds list and pos are also handed to UpdateService.
 */
package ru.cyroza.notepad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.Compress;

public class AlarmController extends BroadcastReceiver {
	/**
	 * Set at the start of onReceive; notifyBackup and pushNotification read it, so they work only
	 * after a broadcast has been received.
	 */
	Context ctx;
	/**
	 * Replaced with a fresh database read on each broadcast; pushNotification takes an index into
	 * this list, not a reminder.
	 */
	public static ArrayList<ObjectModel> reminds = new ArrayList<ObjectModel>();
	/**
	 * Stays -1 until pushNotification handles a reminder whose name is flagged in preferences;
	 * then it holds that reminder's index in reminds.
	 */
	public static int pos = -1;

	/**
	 * Used both by onReceive and by saveTask on its worker thread.
	 */
	DataBaseHelper dh;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		dh = DataBaseHelper.getHelper(ctx);
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "ALARMSERVICE");
		// The lock covers only this synchronous body; the backup task started below runs on its
		// own thread after release.
		wl.acquire();
		reminds = dh.getReminds();
		for (int i = 0; i < reminds.size(); i++) {
			// A reminder is due when its time is not in the future, e.g. when = 1000 and now =
			// 1500 fires.
			if (reminds.get(i).getWhen() <= System.currentTimeMillis()) {
				pushNotification(i);
			}
		}
		// The "use" preference defaults to false, so no backup is scheduled until it is set.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"use", false)) {
			Calendar c = Calendar.getInstance();
			// Daily check: with "nextb" unset it reads as 0, so the first broadcast after enabling
			// starts a backup at once.
			if (System.currentTimeMillis() >= PreferenceManager
					.getDefaultSharedPreferences(ctx).getLong("nextb", 0)
					&& PreferenceManager.getDefaultSharedPreferences(ctx)
							.getBoolean("ed", true)) {
				new saveTask().execute();
				if (PreferenceManager.getDefaultSharedPreferences(ctx)
						.getBoolean("ed", true)) {
					// Next backup is now plus "period"; e.g. a period of 86400000 ms puts it one
					// day ahead. With no period stored it is 0, so "nextb" equals now.
					PreferenceManager
							.getDefaultSharedPreferences(ctx)
							.edit()
							.putLong(
									"nextb",
									System.currentTimeMillis()
											+ PreferenceManager
													.getDefaultSharedPreferences(
															ctx).getLong(
															"period", 0))
							.commit();
				} else {
					// Calendar numbers days 1 to 7, so the stored "dow" is shifted by one before
					// it is set.
					c.set(Calendar.DAY_OF_WEEK, PreferenceManager
							.getDefaultSharedPreferences(ctx).getInt("dow", 0)+1);
					PreferenceManager
							.getDefaultSharedPreferences(ctx)
							.edit()
							.putLong("nextb",
									c.getTime().getTime()).commit();
				}
			}
			// Weekly check reads "nextb" again, so it compares against any value the daily block
			// just wrote; c still holds the time taken above unless the else branch changed it.
			if (c.getTime().getTime() >= PreferenceManager
					.getDefaultSharedPreferences(ctx).getLong("nextb", 0)
					&& PreferenceManager.getDefaultSharedPreferences(ctx)
							.getBoolean("ew", true)) {
				new saveTask().execute();
				if (PreferenceManager.getDefaultSharedPreferences(ctx)
						.getBoolean("ed", true)) {
					PreferenceManager
							.getDefaultSharedPreferences(ctx)
							.edit()
							.putLong(
									"nextb",
									System.currentTimeMillis()
											+ PreferenceManager
													.getDefaultSharedPreferences(
															ctx).getLong(
															"period", 0))
							.commit();
				} else {
					// Lenient Calendar rolls past the year end, so adding 7 days to day 365 lands
					// in the next year; with the two extra minutes, Monday 10:00 becomes the next
					// Monday 10:02.
					c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR)+7);
					c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 2);
					Log.d("Test", "next:" + c.getTime().getTime());
					PreferenceManager
							.getDefaultSharedPreferences(ctx)
							.edit()
							.putLong("nextb",
									c.getTime().getTime()).commit();
				}
			}
		}
		wl.release();
	}

	/**
	 * doInBackground runs on a worker thread; onPostExecute then runs on the main thread to post
	 * the notification. The String parameters are not read.
	 */
	class saveTask extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... data) {
			// The backup folder must exist before the dump file is deleted and rewritten.
			checkAndCreateDirectory("/NotepadBackup");
			File log = new File(Environment.getExternalStorageDirectory()
					+ "/NotepadBackup/database.sql");
			// appendSQLLog only appends, so the old dump is removed first to keep statements from
			// a previous run out.
			log.delete();
			ArrayList<BuyModel> buy = dh.getBuy();
			ArrayList<ObjectModel> items = dh.getNotes();
			ArrayList<ObjectModel> remind = dh.getReminds();
			int i = 0;
			for (i = 0; i < buy.size(); i++) {
				BuyModel m = buy.get(i);
				// String.valueOf turns a null name into the text "null"; doubling each quote keeps
				// it a valid SQL literal, e.g. O'Neil becomes O''Neil.
				String name = String.valueOf(m.getName()).replace("'", "''");
				appendSQLLog("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES ('"
						+ m.getListId()
						+ "','"
						+ name
						+ "','"
						+ m.getPrice()
						+ "','"
						+ m.getQuantity()
						+ "','"
						+ m.getPos() + "','" + m.getisDone() + "');");
			}
			for (i = 0; i < items.size(); i++) {

				ObjectModel m = items.get(i);
				String body = m.getBody();
				// A single quote has no special meaning in a regex, so replaceAll doubles it just
				// as replace would.
				body = body.replaceAll("'", "''");
				String name = m.getName();
				name = name.replaceAll("'", "''");

				appendSQLLog("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('"
						+ name
						+ "','"
						+ m.getDate()
						+ "','"
						+ body
						+ "','" + m.getColor() + "');");
			}
			for (i = 0; i < remind.size(); i++) {
				ObjectModel m = remind.get(i);
				String body = m.getBody();
				body = body.replaceAll("'", "''");
				String name = m.getName();
				name = name.replaceAll("'", "''");
				appendSQLLog("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES ('"
						+ m.getWhen()
						+ "','"
						+ name
						+ "','"
						+ m.getDate()
						+ "','"
						+ body + "','" + m.getColor() + "');");
			}
			File mdir = new File(Environment.getExternalStorageDirectory()
					+ "/Notepad");
			File zipto = new File(Environment.getExternalStorageDirectory()
					+ "/NotepadBackup/data.zip");
			// An empty zip file is created first when none exists yet.
			if (!zipto.exists()) {
				try {
					zipto.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// The Notepad folder is created before listing so listFiles reads an existing
			// directory.
			checkAndCreateDirectory("/Notepad");
			File[] files1 = mdir.listFiles();
			// Compress takes path strings, so each File is turned into its absolute path; an empty
			// folder gives an empty array.
			String[] files = new String[files1.length];
			for (int l = 0; l < files1.length; l++){
				files[l] = files1[l].getAbsolutePath();
			}
			Compress c = new Compress(files, zipto.getAbsolutePath());
			c.zip();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			notifyBackup();
		}
	}

	/**
	 * Uses id 100, so a later backup notification replaces the earlier one.
	 */
	public void notifyBackup() {
		Notification note = new Notification(R.drawable.ic_launcher,
				"Backup", System.currentTimeMillis());

		Intent intent = new Intent(ctx, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(ctx, 0,
				intent, 0);

		note.icon = R.drawable.notepad;
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		note.setLatestEventInfo(ctx, "Backup",
				ctx.getString(R.string.doneback), pIntent);
		note.defaults |= Notification.DEFAULT_SOUND;
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(100, note);
	}

	/**
	 * The name is joined to the external storage root, so it must begin with a slash; mkdirs also
	 * creates missing parent folders and its result is ignored.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Each call opens the file in append mode, writes one statement followed by the "#SQLITE#"
	 * marker and a newline, and closes it.
	 */
	public void appendSQLLog(String text) {
		File logFile = new File(Environment.getExternalStorageDirectory()
				+ "/NotepadBackup/database.sql");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(text + "#SQLITE#");
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * pos indexes the static reminds list filled in onReceive. The target activity is chosen by
	 * the body's prefix, tested in the order below; the first match wins and any other body opens
	 * AddActivity.
	 */
	public void pushNotification(int pos) {
		Notification note = new Notification(R.drawable.ic_launcher,
				"New remind!", System.currentTimeMillis());


		PendingIntent pIntent = null;
		if (reminds.get(pos).getBody().startsWith("drawing")) {
			Intent intent = new Intent(ctx, PictureActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			// Using pos as request code keeps each reminder's PendingIntent distinct, so
			// FLAG_UPDATE_CURRENT does not overwrite another reminder's extras.
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64draw;
		} else if (reminds.get(pos).getBody().startsWith("Camera")) {
			Intent intent = new Intent(ctx, CameraActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64photo;
		} else if (reminds.get(pos).getBody().startsWith("PhotoText")) {
			Intent intent = new Intent(ctx, CameraTextActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64phototext;
		} else if (reminds.get(pos).getBody().startsWith("Record")) {
			Intent intent = new Intent(ctx, RecordActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64record;
		} else if (reminds.get(pos).getBody().startsWith("Shop")) {
			Intent intent = new Intent(ctx, BuyActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64basket;
		} else if (reminds.get(pos).getBody().startsWith("Gallery")) {
			Intent intent = new Intent(ctx, GalleryTextActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64gallery;
		} else if (reminds.get(pos).getBody().startsWith("Video")) {
			Intent intent = new Intent(ctx, VideoActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64video;
		} else {
			Intent intent = new Intent(ctx, AddActivity.class);
			intent.putExtra("new", false);
			intent.putExtra("name", reminds.get(pos).getName());
			intent.putExtra("body", reminds.get(pos).getBody());
			intent.putExtra("color", reminds.get(pos).getColor());
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.icon =R.drawable.icon64text;
		}
		// A true preference stored under the reminder's name swaps the target for PassActivity;
		// that intent carries no extras, so the index is put in the static pos instead.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				reminds.get(pos).getName(), false)) {
			Intent intent = new Intent(ctx, PassActivity.class);
			AlarmController.pos = pos;
			pIntent = PendingIntent.getActivity(ctx, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		}

		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		note.setLatestEventInfo(ctx, "New remind!",
				"Click here to open " + reminds.get(pos).getName(), pIntent);
		note.defaults |= Notification.DEFAULT_SOUND;
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The index doubles as notification id, so reminders at different positions show as
		// separate notifications.
		notificationManager.notify(pos, note);
		// The same list and index are handed to UpdateService through its static fields.
		UpdateService.reminds = reminds;
		UpdateService.pos = pos;
		// Deletion is by name in the database only; the in-memory list is unchanged, so the
		// indexes in onReceive's loop stay valid, and the reminder is not loaded again on the next
		// broadcast.
		dh.removeRemind(reminds.get(pos).getName());
	}
}
