/*
 * Lets the user draw freehand strokes on a blank canvas or over a saved picture, then writes the
 * result as a numbered PNG under the Notepad folder of external storage and records it through
 * DataBaseHelper. Each finished stroke is kept as a Path with its own Paint in the parallel lists
 * paths and paints. MyView replays these lists on every draw, undo pops the last pair, and the
 * share, save and back-key routines replay them again onto a fresh bitmap. The shared mPaint is
 * the paint for the stroke in progress, so colour, opacity, width and eraser settings change only
 * strokes not yet finished. The options menu also sets or clears a per-drawing password flag in
 * default preferences, installs a launcher shortcut, deletes the record and schedules reminders
 * through a context menu on the drawing view.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import ru.cyroza.notepad.AmbilWarnaDialog.OnAmbilWarnaListener;
import ru.cyroza.notepad.models.ObjectModel;

public class PictureActivity extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Paint for the stroke being drawn. touch_up hands this same object to paints and then
	 * replaces it with generatePaint(), so later edits to mPaint never reach finished strokes.
	 */
	private Paint mPaint;
	/**
	 * Mutable ARGB_8888 copy of the saved PNG for an existing drawing. It becomes MyView's
	 * mBitmap, so its size sets the size of every exported picture. It stays null for new
	 * drawings.
	 */
	Bitmap bmp;
	private MaskFilter mEmboss;
	private static final int EMBOSS_MENU_ID = 2;
	private static final int BLUR_MENU_ID = 3;
	private static final int ERASE_MENU_ID = 4;
	private MaskFilter mBlur;
	/**
	 * Untouched copy of the loaded picture, drawn beneath the strokes when share or the back key
	 * exports an existing drawing.
	 */
	Bitmap bg;
	/**
	 * Set from the intent extra "new". A new drawing gets its number and name in showSave. An
	 * existing one takes num and name from the intent, and only existing drawings show the menu
	 * items that need a stored record.
	 */
	boolean isnew = false;
	/**
	 * Number of an existing drawing, read from the extra "color". It selects the file
	 * Drawing<num>.png and is stored as the model's colour field, which ties the record to its
	 * file.
	 */
	int num;
	private static final int COLOR_MENU_ID = 1;
	String name;
	Button clear;
	DataBaseHelper dh;
	/**
	 * Current ink colour, kept apart from mPaint so eraseMode can restore it and generatePaint can
	 * give it to each new stroke.
	 */
	int color = Color.RED;
	MyView mv;

	private static final int SHORTCUT_MENU_ID = 10;
	private static final int HOME_MENU_ID = 11;
	private static final int REMIND_MENU_ID = 12;
	private static final int STROKE_MENU_ID = 6;
	private static final int UNPASS_MENU_ID = 14;
	private static final int PASS_MENU_ID = 13;
	private static final int DELETE_MENU_ID = 5;
	private static final int BACK_MENU_ID = 8;
	private static final int MORE_MENU_ID = 7;
	private static final int SHARE_MENU_ID = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// getBoolean returns false when "new" is absent, so an intent without it is treated as an
		// existing drawing and must then carry "color" and "name".
		isnew = extras.getBoolean("new");

		if (!isnew) {
			num = extras.getInt("color");
			// decodeFile yields an immutable bitmap, and copy(..., true) makes a mutable one that
			// MyView's Canvas can draw into. The file must exist and decode, since its result is
			// copied at once.
			bmp = BitmapFactory
					.decodeFile(
							Environment.getExternalStorageDirectory()
									+ "/Notepad/Drawing" + num + ".png").copy(
							Config.ARGB_8888, true);
			bg = bmp.copy(bmp.getConfig(), true);
			// MyView keeps bmp as its drawing surface and makes its own background copy from it.
			mv = new MyView(this, bmp);
			name = extras.getString("name");

		} else {
			mv = new MyView(this);
		}
		// The drawing view fills a white RelativeLayout, and a row of buttons is laid over its
		// bottom edge.
		ViewGroup vg = new RelativeLayout(this);
		vg.addView(mv);
		vg.setBackgroundColor(Color.WHITE);
		Resources r = getResources();
		Button color = new Button(this);
		// 50 dp converted to pixels for the current screen density, e.g. 100 px at density 2.0.
		// The same params object is reused for all five buttons.
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50f, r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
								r.getDisplayMetrics()));
		relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		color.setLayoutParams(relativeParams2);
		color.setBackgroundResource(R.drawable.color);
		color.setText(R.string.color);
		color.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(
						PictureActivity.this, PictureActivity.this.color,
						new OnAmbilWarnaListener() {

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
							}

							@Override
							public void onOk(AmbilWarnaDialog dialog, int color) {
								// The field is reached through PictureActivity.this because the
								// enclosing Button local is also named color. Picking a colour
								// ends eraser mode.
								PictureActivity.this.color = color;
								mPaint.setColor(PictureActivity.this.color);
								// setColor replaces the alpha with the picked colour's own alpha,
								// so the opacity setting is reapplied: alpha = intens * 2, which
								// is 200 for the default intens of 100.
								int calc2 = intens * 2;
								mPaint.setAlpha(calc2);
								erase = false;
								clear.setBackgroundResource(R.drawable.pencil);
							}
						});
				dialog.show();

			}
		});
		Button op = new Button(this);
		op.setLayoutParams(relativeParams2);
		op.setBackgroundResource(R.drawable.opacity);
		op.setText(R.string.dep);
		op.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIntens();

			}
		});

		Button st = new Button(this);
		st.setLayoutParams(relativeParams2);
		st.setBackgroundResource(R.drawable.stroke);
		st.setText(R.string.stroke);
		st.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setStroke();

			}
		});
		Button back = new Button(this);
		back.setLayoutParams(relativeParams2);
		back.setBackgroundResource(R.drawable.undo);
		back.setText(R.string.undo);
		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// backAction removes the last index without checking, so undo runs only when at
				// least one finished stroke exists.
				if (paths.size() > 0) {
					mv.backAction();
					mv.invalidate();
				}
			}
		});
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50f, r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
								r.getDisplayMetrics()));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeParams
				.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics()),
						0, 0, 0);

		// Toggles between pencil and eraser. Its icon shows the mode and is also reset after every
		// stroke by generatePaint and by a colour choice.
		clear = new Button(this);
		clear.setLayoutParams(relativeParams2);
		clear.setBackgroundResource(R.drawable.pencil);
		clear.setText(R.string.erase);
		clear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mv.eraseMode();
			}
		});
		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The row spans the full width and sits 10 dp above the bottom edge.
		llp.setMargins(
				0,
				0,
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10f, r.getDisplayMetrics()));

		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(llp);
		ll.addView(clear);
		ll.addView(color);
		ll.addView(st);
		ll.addView(op);
		ll.addView(back);
		vg.addView(ll);
		setContentView(vg);
		dh = DataBaseHelper.getHelper(this);

		// Creates /Notepad before any later write by share, showSave or the back key.
		checkAndCreateDirectory("/Notepad");
		// The first stroke uses this red paint at width 12 with full alpha 255, because setAlpha
		// is not called here. Every later stroke takes its paint from generatePaint, where the
		// default alpha is 200.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(stroke);
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		showAds();
	}

	/**
	 * Shows an interstitial only while the preference "needShowAds" is true. The flag is cleared
	 * once the ad loads and is shown, so later launches show none until the flag is true again.
	 */
	public void showAds() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"needShowAds", false) == true) {
			final InterstitialAd mInterstitialAd = new InterstitialAd(this);

			mInterstitialAd.setAdUnitId("ca-app-pub-1/1");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			final android.content.Context ctx = this;
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it finishes loading, over whatever the activity
					// is displaying at that moment.
					mInterstitialAd.show();
					PreferenceManager.getDefaultSharedPreferences(ctx).edit()
							.putBoolean("needShowAds", false).commit();
				}

			});
		}
	}

	/**
	 * Callback from ColorPickerDialog. It changes only mPaint and not the color field, so the
	 * stroke after the current one goes back to color.
	 */
	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);

	}

	/**
	 * dirName is appended directly to the external storage path, so it must start with "/". mkdirs
	 * also creates missing parent folders, and its result is not checked.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Items that rely on an existing record (password, delete, shortcut, reminder) are added
		// only when isnew is false, because they use name and num from the intent.
		menu.add(0, HOME_MENU_ID, 0, getString(R.string.home)).setShortcut('1',
				'h');
		menu.add(0, COLOR_MENU_ID, 0, getString(R.string.color)).setShortcut(
				'1', 'c');
		menu.add(0, EMBOSS_MENU_ID, 0, getString(R.string.dep)).setShortcut(
				'4', 's');
		menu.add(0, ERASE_MENU_ID, 0, getString(R.string.erase)).setShortcut(
				'2', 'z');
		menu.add(0, STROKE_MENU_ID, 0, getString(R.string.stroke)).setShortcut(
				'3', 'z');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false) == false)
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false) == true)
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');

		if (!isnew)
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		if (!isnew)
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');
		if (!isnew)
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('7', 'd');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs before each display of the menu. Removing both password items and re-adding only
		// the one that matches the preference stored under name keeps the menu correct after the
		// flag changes; removeItem ignores ids that are absent.
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false) == false)
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false) == true)
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Every menu choice first clears any transfer mode and makes the in-progress paint fully
		// opaque. The colour and opacity dialogs lower the alpha again on confirm, while choices
		// such as stroke width leave the current stroke at 255 until touch_up swaps in a paint
		// from generatePaint.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);

		switch (item.getItemId()) {
		case COLOR_MENU_ID:
			final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color,
					new OnAmbilWarnaListener() {

						@Override
						public void onCancel(AmbilWarnaDialog dialog) {
						}

						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							PictureActivity.this.color = color;
							mPaint.setColor(PictureActivity.this.color);
							int calc = intens * 2;
							mPaint.setAlpha(calc);
							erase = false;
							clear.setBackgroundResource(R.drawable.pencil);
						}
					});
			dialog.show();
			break;
		case EMBOSS_MENU_ID:
			setIntens();
			break;
		case BLUR_MENU_ID:
			mPaint.setColor(color);

			if (mPaint.getMaskFilter() != mBlur) {
				mPaint.setMaskFilter(mBlur);
			} else {
				mPaint.setMaskFilter(null);
			}
			break;
		case ERASE_MENU_ID:
			mv.eraseMode();
			break;
		case DELETE_MENU_ID:
			// Removes the record by name and closes the activity. The PNG file is not deleted
			// here.
			dh.removeObject(name);
			delMode = true;
			finish();
			break;
		case STROKE_MENU_ID:
			setStroke();
			break;
		case MORE_MENU_ID:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Po"));
			startActivity(browserIntent);
			break;
		case SHARE_MENU_ID:
			share();
			break;
		case SHORTCUT_MENU_ID:

			// Repeats the extras that onCreate reads ("new" false, "name", and "color" = num), so
			// tapping the launcher icon reopens this drawing.
			Intent shortcutIntent = new Intent(this, PictureActivity.class);

			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", "drawing");
			shortcutIntent.putExtra("color", num);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					ShortcutIconResource.fromContext(this,
							getDrawable(this, "icon64draw")));

			// The launcher install-shortcut broadcast. Launchers that handle it add an icon
			// showing name and the drawable resolved by getDrawable.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			sendBroadcast(addIntent);
			break;
		case HOME_MENU_ID:
			Intent in = new Intent(this, MainActivity.class);
			startActivity(in);
			break;
		case REMIND_MENU_ID:
			// Registering right before opening makes the reminder items from onCreateContextMenu
			// appear. Afterwards a long press on mv also opens them.
			registerForContextMenu(mv);
			openContextMenu(mv);
			break;
		case PASS_MENU_ID: {
			final Dialog dialog1 = new Dialog(this);
			dialog1.setContentView(R.layout.code3);
			dialog1.setTitle(R.string.setpass);
			// The dialog cannot be cancelled, so it closes only through its button.
			dialog1.setCancelable(false);
			final EditText value = ((EditText) dialog1
					.findViewById(R.id.editText1));
			final EditText value2 = ((EditText) dialog1
					.findViewById(R.id.editText2));

			Button button = (Button) dialog1.findViewById(R.id.button1);
			button.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If both fields are filled and equal, the flag under key name becomes true
					// and the text is stored under name + "pass". If both are filled but differ,
					// nothing is stored and the dialog stays open. If either is empty, the flag
					// becomes false and the dialog closes, so leaving both blank turns protection
					// off.
					if (value.getText().toString().length() > 0
							&& value2.getText().toString().length() > 0) {
						if (value.getText().toString()
								.equals(value2.getText().toString())) {
							PreferenceManager
									.getDefaultSharedPreferences(
											PictureActivity.this).edit()
									.putBoolean(name, true).commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											PictureActivity.this)
									.edit()
									.putString(name + "pass",
											value.getText().toString())
									.commit();
							dialog1.dismiss();
						}
					} else {
						PreferenceManager.getDefaultSharedPreferences(
								PictureActivity.this).edit()
								.putBoolean(name, false).commit();
						dialog1.dismiss();
					}
				}
			});
			dialog1.show();
		}
			break;
		case UNPASS_MENU_ID:
			// Only the flag is cleared; any string stored under name + "pass" stays.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(name, false).commit();
			break;
		case BACK_MENU_ID:
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Looks up the id of a drawable named name in this app's package; getIdentifier returns 0 when
	 * there is none. The asserts throw AssertionFailedError on a null argument.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.remind));
		// The items are added without ids, so onContextItemSelected tells them apart by comparing
		// title text.
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean res = true;
		// Each fixed choice stores a model with body "drawing", colour num, name, the current time
		// formatted as its date, and a trigger time of now plus the offset, e.g. 5 * 60 * 1000 =
		// 300000 ms. The offset products stay within int range, the largest being 3600000.
		if (getString(R.string.r5m).equals(item.getTitle())) {
			String body = "drawing";
			ObjectModel om = new ObjectModel();
			om.setBody(body);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 5 * 60 * 1000);
			dh.addRemind(om);
		} else if (getString(R.string.r15m).equals(item.getTitle())) {
			String body = "drawing";
			ObjectModel om = new ObjectModel();
			om.setBody(body);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 15 * 60 * 1000);
			dh.addRemind(om);
		} else if (getString(R.string.r25m).equals(item.getTitle())) {
			String body = "drawing";
			ObjectModel om = new ObjectModel();
			om.setBody(body);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 25 * 60 * 1000);
			dh.addRemind(om);
		} else if (getString(R.string.r60m).equals(item.getTitle())) {
			String body = "drawing";
			ObjectModel om = new ObjectModel();
			om.setBody(body);
			om.setColor(num);
			om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis() + 60 * 60 * 1000);
			dh.addRemind(om);
		} else if (getString(R.string.rchoose).equals(item.getTitle())) {
			final Dialog dialog1 = new Dialog(this);
			dialog1.setContentView(R.layout.settime);
			dialog1.setTitle(R.string.rchoose);
			dialog1.setCancelable(true);
			final DatePicker dp = (DatePicker) dialog1
					.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog1
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button save = (Button) dialog1.findViewById(R.id.button1);
			Button cancel = (Button) dialog1.findViewById(R.id.button2);
			save.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getInstance starts at the current moment, and only day, month, year, hour
					// and minute are replaced, so seconds and milliseconds stay from now.
					// DatePicker months are zero-based like Calendar.MONTH, so they pass through
					// unchanged.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());

					String body = "drawing";
					ObjectModel om = new ObjectModel();
					om.setBody(body);
					om.setColor(num);
					om.setName(name);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm MM-dd-yyyy");
					// The date field records when the reminder was created; the chosen moment goes
					// into when.
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					om.setWhen(c.getTime().getTime());
					dh.addRemind(om);
					dialog1.dismiss();
				}
			});
			cancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			dialog1.show();
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * True while eraser mode is on. The eraser paints white rather than clearing pixels, and
	 * generatePaint reads this flag to choose white for the next stroke.
	 */
	boolean erase = false;
	boolean delMode = false;
	/**
	 * Stroke width in pixels, default 12, set by a 0..100 slider. intens is the opacity slider
	 * value, 0..100 by SeekBar's default maximum, and is doubled into an alpha of 0..200.
	 */
	int stroke = 12;
	int intens = 100;

	/**
	 * Renders to NotepadSharing.png, replacing it each time: white fill, then bg for an existing
	 * drawing, then the strokes in order. The size comes from mv.mBitmap, which for a new drawing
	 * exists only after the view's first layout. PNG is lossless, so the quality 85 is ignored.
	 * Any exception returns before the chooser opens.
	 */
	public void share() {
		String fname = "NotepadSharing";
		String path = Environment.getExternalStorageDirectory() + "/Notepad";
		File file = new File(path, fname + ".png");
		try {

			OutputStream fOut = new FileOutputStream(file);

			Bitmap toSave = Bitmap.createBitmap(mv.mBitmap.getWidth(),
					mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(toSave);
			mCanvas.drawColor(Color.WHITE);
			if (isnew == false) {
				mCanvas.drawBitmap(bg, 0, 0, null);

			}
			for (int x = 0; x < paths.size(); x++) {
				mCanvas.drawPath(paths.get(x), paints.get(x));
			}
			toSave.compress(Bitmap.CompressFormat.PNG, 85, fOut);

			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			return;
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(file));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	int count = 0;

	/**
	 * The slider starts at the current intens. Save stores the value and sets the in-progress
	 * alpha to twice it, e.g. 30 gives 60, about 24% opacity. Cancel changes nothing.
	 */
	public void setIntens() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.setdep));

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		final SeekBar seek = new SeekBar(this);
		seek.setProgress(intens);
		linear.addView(seek);

		alert.setView(linear);

		alert.setPositiveButton(getString(R.string.save),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						intens = seek.getProgress();
						int calc = intens * 2;
						mPaint.setAlpha(calc);

					}
				});
		alert.setNegativeButton(getString(R.string.cancel),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alert.show();

	}

	/**
	 * The canvas view. It draws the background, then the finished strokes in order, then the
	 * stroke in progress, and builds mPath from touch events. Its own isnew becomes false only
	 * through the bitmap constructor.
	 */
	public class MyView extends View {

		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;

		/**
		 * Surface that mCanvas draws each finished stroke into. Its size sets the size of every
		 * export, but onDraw does not draw it; what appears on screen comes from replaying paths.
		 */
		private Bitmap mBitmap;
		private Bitmap background;
		private Canvas mCanvas;
		private Path mPath;
		private final Paint mBitmapPaint;
		boolean isnew = true;
		boolean drawed = false;

		public MyView(Context c) {
			super(c);

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context c, Bitmap b) {
			super(c);
			mBitmap = b;

			background = b.copy(b.getConfig(), true);

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			isnew = false;

		}

		/**
		 * Entering eraser mode saves the paint's current colour into color and switches to white,
		 * which also resets the alpha to 255. Leaving it restores the saved colour. Either way the
		 * clear button's icon is updated.
		 */
		public void eraseMode() {
			if (erase == false) {
				clear.setBackgroundResource(R.drawable.lastik);
				erase = true;
				color = mPaint.getColor();
				mPaint.setColor(Color.WHITE);

			} else {
				clear.setBackgroundResource(R.drawable.pencil);
				erase = false;
				mPaint.setColor(color);

			}

		}

		/**
		 * Builds the paint for the next stroke from erase, color, stroke and intens. For example,
		 * erase false, colour red, stroke 12 and intens 100 give red at width 12 and alpha 200.
		 * The alpha is set after the colour so it overrides the colour's own alpha.
		 */
		public Paint generatePaint() {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setDither(true);
			if (erase == true) {
				clear.setBackgroundResource(R.drawable.lastik);
				p.setColor(Color.WHITE);
			} else {
				clear.setBackgroundResource(R.drawable.pencil);

				p.setColor(color);
			}
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(stroke);
			int calc = intens * 2;
			p.setAlpha(calc);
			return p;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (isnew) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			mCanvas = new Canvas(mBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			if (isnew == false) {
				// The loaded picture is drawn unscaled at the top-left corner.
				canvas.drawBitmap(background, 0, 0, null);
			}
			for (int x = 0; x < paths.size(); x++) {
				canvas.drawPath(paths.get(x), paints.get(x));
			}

			// The stroke in progress is drawn last so it sits on top. After touch_up, mPath is a
			// new empty path, so nothing extra is drawn.
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Removes the last path and its paint together. touch_up adds to both lists at once, so
		 * their indices stay aligned. The caller must check that the lists are not empty. The
		 * pixels already in mBitmap stay, but exports replay paths, so an undone stroke does not
		 * appear in them.
		 */
		public void backAction() {
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
		}

		private float mX, mY;
		/**
		 * In pixels. Moves shorter than this on both axes are ignored.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			// Any unfinished path is discarded, and the new stroke starts at the touch point.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is the curve's control point and the midpoint is its end. For
				// example, from (10,10) to (16,12), dx is 6 ≥ 4, so quadTo(10,10,13,11) runs and
				// (16,12) becomes the last point.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Extends the curve from the last midpoint to the last accepted point. Then the path
			// and paint are stored, and both are replaced so the stored objects are never changed
			// again.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			paths.add(mPath);
			paints.add(mPaint);
			mPaint = generatePaint();

			mPath = new Path();

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for every event keeps MOVE and UP events coming after DOWN.
			return true;
		}

		public Bitmap getBmp() {
			// Returns the live drawing surface, not a copy.
			return mBitmap;
		}
	}

	public void setStroke() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.setstroke));

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		final SeekBar seek = new SeekBar(this);
		// The slider starts at the current width. Save sets both stroke and the in-progress width;
		// a width of 0 draws hairlines.
		seek.setProgress(stroke);
		linear.addView(seek);

		alert.setView(linear);

		alert.setPositiveButton(getString(R.string.save),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						stroke = seek.getProgress();
						mPaint.setStrokeWidth(seek.getProgress());
					}
				});
		alert.setNegativeButton(getString(R.string.cancel),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alert.show();

	}

	public void showSave() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.setname));
		int i = 0;
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);

		linear.addView(edit);

		alert.setView(linear);

		// For a new drawing the suggested number is getDrawCount() + 1, moved past existing files.
		// For example, with a count of 3, an existing Drawing4.png and no Drawing5.png, baseCount
		// becomes 4, so the file is Drawing5.png and the name is "Drawing 5".
		if (isnew) {
			i = dh.getDrawCount();
			// A number still held by a saved drawing, after an earlier one was deleted, is passed over.
			while (new File(Environment.getExternalStorageDirectory() + "/Notepad/Drawing" + (i + 1) + ".png").exists()) i++;
		} else {

			// An existing drawing reuses its own number, so num maps back to itself.
			i = num - 1;
		}
		edit.setText("Drawing " + (i + 1));
		final int baseCount = i;

		alert.setPositiveButton(getString(R.string.save),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						String body = "drawing";
						ObjectModel om = new ObjectModel();
						om.setBody(body);
						// The record stores baseCount + 1 as its colour, matching the file number,
						// which is what num is read as when the drawing is reopened.
						om.setColor(baseCount + 1);
						om.setName(edit.getText().toString());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"HH:mm MM-dd-yyyy");
						om.setDate(sdf.format(new Date(System
								.currentTimeMillis())));

						dh.addObject(om);
						String fname = "Drawing";
						String path = Environment.getExternalStorageDirectory()
								+ "/Notepad";
						File file = new File(path, fname + (baseCount + 1) + ".png");
						try {

							OutputStream fOut = new FileOutputStream(file);

							Bitmap toSave = Bitmap.createBitmap(
									mv.mBitmap.getWidth(),
									mv.mBitmap.getHeight(),
									Bitmap.Config.ARGB_8888);
							// Only the strokes are drawn, onto a transparent bitmap, with no white
							// fill and no bg.
							Canvas mCanvas = new Canvas(toSave);
							for (int x = 0; x < paths.size(); x++) {
								mCanvas.drawPath(paths.get(x), paints.get(x));
							}
							toSave.compress(Bitmap.CompressFormat.PNG, 85, fOut);

							fOut.flush();
							fOut.close();

						} catch (Exception e) {
							// A failed write is only printed, and the activity still finishes.
							e.printStackTrace();
						}

						finish();
					}
				});
		alert.setNegativeButton(getString(R.string.cancel),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel closes the activity without saving anything.
						PictureActivity.this.finish();
					}
				});
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back saves an existing drawing without asking: the model with the same num and name and
		// the current time goes to dh.addObject, and Drawing<num>.png is overwritten with bg and
		// the strokes, without a white fill. A new drawing opens showSave instead, and the
		// activity stays open until one of that dialog's buttons is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isnew == false) {

				String body = "drawing";
				ObjectModel om = new ObjectModel();
				om.setBody(body);
				om.setColor(num);
				om.setName(name);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
				om.setDate(sdf.format(new Date(System.currentTimeMillis())));

				dh.addObject(om);
				String fname = "Drawing";
				String path = Environment.getExternalStorageDirectory()
						+ "/Notepad";
				File file = new File(path, fname + num + ".png");
				try {

					OutputStream fOut = new FileOutputStream(file);

					Bitmap toSave = Bitmap.createBitmap(mv.mBitmap.getWidth(),
							mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas mCanvas = new Canvas(toSave);
					if (isnew == false) {
						mCanvas.drawBitmap(bg, 0, 0, null);
					}
					for (int x = 0; x < paths.size(); x++) {
						mCanvas.drawPath(paths.get(x), paints.get(x));
					}
					toSave.compress(Bitmap.CompressFormat.PNG, 85, fOut);

					fOut.flush();
					fOut.close();

				} catch (Exception e) {
				}

				finish();
			} else {
				showSave();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Parallel lists: paints.get(i) is the paint for paths.get(i). Only touch_up adds to them and
	 * only backAction removes from them.
	 */
	private final ArrayList<Path> paths = new ArrayList<Path>();
	private final ArrayList<Paint> paints = new ArrayList<Paint>();

	@Override
	public void onStop() {
		super.onStop();
		// MainActivity.update() runs every time this activity stops, whether or not anything was
		// saved.
		MainActivity.update();
	}
}
