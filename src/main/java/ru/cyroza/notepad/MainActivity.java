/*
 * Shows the stored notes and starts the editor for each kind of note: a new one from the icon
 * menu, or an existing one from a row tap. The list lives in a static field that update() refills;
 * editors call update() from their onStop through the static ctx reference to the live instance.
 * Picture notes go the long way round: the camera or picker returns here in onActivityResult, the
 * picture is decoded into the static cambmp, and the matching editor is started with new=true to
 * take it. Locked notes need their password before open(), which picks the editor from the body's
 * prefix.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import ru.cyroza.notepad.adapters.ObjectArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

/**
 * The notes list. Its new-note menu and the picture results follow FolderDataActivity's.
 */
public class MainActivity extends Activity {
	/**
	 * Menu action ids. They only need to differ from each other, since the menu listener compares
	 * them.
	 */
	private static final int NOTE_ACTION = 100;
	private static final int DRAWING_ACTION = 102;
	private static final int PHOTO_ACTION = 103;
	private static final int PHOTO_TEXT_ACTION = 104;
	private static final int RECORD_ACTION = 105;
	private static final int GALLERY_ACTION = 106;
	private static final int SHOP_LIST_ACTION = 107;
	private static final int VIDEO_ACTION = 108;
	/**
	 * Request codes for onActivityResult. They are a separate id space from the dialog ids below,
	 * so CAM_TEXT_REQUEST and CONTEXT_MENU_ID both being 1 doesn't clash.
	 */
	private static final int SELECT_PHOTO = 2;
	private static final int CAM_REQUEST = 0;
	private static final int CAM_TEXT_REQUEST = 1;
	private static final int CONTEXT_MENU_ID = 1;
	private static final int IDD_BAD_PASS = 6;
	/**
	 * The captured or picked picture that CameraActivity, CameraTextActivity and
	 * GalleryTextActivity take when they start with new=true.
	 */
	public static Bitmap cambmp;
	/**
	 * The main screen while it exists; null otherwise, so update() does nothing.
	 */
	static MainActivity ctx;
	/**
	 * A row tap's position indexes this list, so it must be the same list the adapter shows;
	 * update() sets both together.
	 */
	static ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
	/**
	 * Set when a capture starts and read back in onActivityResult.
	 */
	static File cameraFile;
	ListView lv;
	DataBaseHelper dh;
	private IconContextMenu iconContextMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		lv = (ListView) findViewById(R.id.listView1);
		dh = DataBaseHelper.getHelper(this);
		// Makes update() work for editors; onDestroy clears it again.
		ctx = this;
		checkAndCreateDirectory("/Notepad");
		startService(new Intent(this, UpdateService.class));

		// The order of these addItem calls is the order of the dialog's rows.
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(getResources(), getString(R.string.note), R.drawable.pencil3, NOTE_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.pic), R.drawable.color2, DRAWING_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.photo), R.drawable.camera1, PHOTO_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.phototext), R.drawable.textcamera, PHOTO_TEXT_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.record), R.drawable.sound, RECORD_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.shoplist), R.drawable.iconbasket, SHOP_LIST_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.gallery), R.drawable.icongallary, GALLERY_ACTION);
		iconContextMenu.addItem(getResources(), getString(R.string.video), R.drawable.iconvideo, VIDEO_ACTION);
		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				if (menuId == PHOTO_ACTION || menuId == PHOTO_TEXT_ACTION) {
					// Both captures go to the same file, which onCreate's /Notepad holds.
					cameraFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/cameraimg.jpg");
					Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					// The request code decides which editor onActivityResult starts:
					// CameraActivity for PHOTO_ACTION, CameraTextActivity for PHOTO_TEXT_ACTION.
					startActivityForResult(capture, menuId == PHOTO_ACTION ? CAM_REQUEST : CAM_TEXT_REQUEST);
				} else if (menuId == GALLERY_ACTION) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
					photoPickerIntent.setType("image/*");
					startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
				} else {
					// Drawing, record, shopping list and video have their own editors; note and
					// any other id open AddActivity. These editors start without a picture.
					Class<?> editor = menuId == DRAWING_ACTION ? PictureActivity.class
							: menuId == RECORD_ACTION ? RecordActivity.class
							: menuId == SHOP_LIST_ACTION ? BuyActivity.class
							: menuId == VIDEO_ACTION ? VideoActivity.class : AddActivity.class;
					Intent in = new Intent(MainActivity.this, editor);
					in.putExtra("new", true);
					startActivity(in);
				}
			}
		});
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog the first time and reuses it
				// for later taps.
				showDialog(CONTEXT_MENU_ID);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FolderActivity.class));
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position. Because the list was reversed, position 0 is the last
				// note getNotes returned.
				final ObjectModel m = object.get(arg2);
				// A locked note opens only after its password, stored under name + "pass".
				if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(m.getName(), false)) {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.setContentView(R.layout.code2);
					dialog.setTitle(R.string.confirmpass);
					dialog.setCancelable(true);
					final EditText value = (EditText) dialog.findViewById(R.id.editText1);
					Button button = (Button) dialog.findViewById(R.id.button1);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The entry is compared with the stored password string; a mismatch
							// shows the bad-password dialog. The entry dialog closes either way.
							if (value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(m.getName() + "pass", ""))) {
								open(m);
							} else {
								showDialog(IDD_BAD_PASS);
							}
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					open(m);
				}
			}
		});
	}

	/**
	 * Opens the note in the editor that its body's prefix selects; any other body is a text note.
	 */
	void open(ObjectModel m) {
		String body = m.getBody();
		// For example, a body starting "Shop" opens BuyActivity, and a body of "Hello" opens
		// AddActivity. The "Camera" body that CameraActivity writes reopens there.
		Class<?> editor = body.startsWith("drawing") ? PictureActivity.class
				: body.startsWith("Camera") ? CameraActivity.class
				: body.startsWith("PhotoText") ? CameraTextActivity.class
				: body.startsWith("GalleryText") ? GalleryTextActivity.class
				: body.startsWith("Record") ? RecordActivity.class
				: body.startsWith("Shop") ? BuyActivity.class
				: body.startsWith("Video") ? VideoActivity.class : AddActivity.class;
		Intent intent = new Intent(this, editor);
		// The editors read these four extras.
		intent.putExtra("new", false);
		intent.putExtra("name", m.getName());
		intent.putExtra("body", body);
		intent.putExtra("color", m.getColor());
		startActivity(intent);
	}

	/**
	 * Reloads the notes list, newest first, when the main screen exists.
	 */
	public static void update() {
		if (ctx == null) return;
		// The reversed list is both the adapter's data and what row taps index, so positions
		// match.
		object = ctx.dh.getNotes();
		Collections.reverse(object);
		ctx.lv.setAdapter(new ObjectArrayAdapter(ctx, object));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the list after coming back from an editor.
		update();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears ctx only if it still points here, so a newer MainActivity created before this
		// onDestroy keeps its reference.
		if (ctx == this) ctx = null;
	}

	/**
	 * mkdirs also creates any missing parent folders under the storage root.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory() + dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick starts no editor.
		if (resultCode != RESULT_OK) return;
		String path = null;
		Uri stream = null;
		Class<?> editor;
		if (requestCode == SELECT_PHOTO) {
			// A content address is resolved to its file through the MediaStore DATA column. A
			// provider with no such path, such as a documents or cloud provider, gives the
			// picture as a stream instead.
			Uri imageUri = data.getData();
			if ("content".equals(imageUri.getScheme())) {
				Cursor cursor = getContentResolver().query(imageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// If the cursor is empty or has no such column, path stays null and the stream
					// branch below takes over.
					if (cursor.moveToFirst() && column >= 0) path = cursor.getString(column);
					cursor.close();
				}
				if (path == null) stream = imageUri;
			} else {
				// For a file address, the path is the file itself.
				path = imageUri.getPath();
			}
			editor = GalleryTextActivity.class;
		} else {
			// The camera wrote to cameraFile through EXTRA_OUTPUT, so the returned intent isn't
			// read here.
			path = cameraFile.getAbsolutePath();
			editor = requestCode == CAM_REQUEST ? CameraActivity.class : CameraTextActivity.class;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The picture is subsampled and stored at 2 bytes per pixel with no alpha (RGB_565), which
		// keeps the shared bitmap small.
		options.inSampleSize = 3;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		cambmp = stream == null ? BitmapFactory.decodeFile(path, options) : decodeStream(this, stream, options);
		// A stream that could not be read starts no editor.
		if (cambmp == null && stream != null) return;
		Intent in = new Intent(this, editor);
		in.putExtra("new", true);
		startActivity(in);
	}

	/** Reads a picture through its provider; null where it can't be read. */
	static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// decodeStream gives null for data it can't decode, and the finally block closes
				// the stream in that case too. An IOException, including a missing file from
				// openInputStream, also yields null.
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by showDialog; the menu dialog built here is reused afterwards.
		if (id == CONTEXT_MENU_ID) {
			return iconContextMenu.createMenu(getString(R.string.newnote));
		} else if (id == IDD_BAD_PASS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.setpass));
			builder.setMessage(getString(R.string.wrongpass));
			// A button with no listener just closes the dialog.
			builder.setNegativeButton("OK", null);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}
}
