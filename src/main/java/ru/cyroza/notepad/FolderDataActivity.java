/*
 * Shows the entries stored under one folder, named by the intent extra "name", and lets the user
 * open, create, filter and back them up. Rows sit in the static lists object and sobject and are
 * shown through the static adapter arr on lv, so the static update() and this activity's callbacks
 * refresh the same view; isSearch records which list is shown. Tapping an entry opens the editor
 * chosen by its body prefix, after a password dialog when the entry is locked. Camera and gallery
 * picks are decoded into MainActivity.cambmp before their editor starts. Export writes SQL
 * statements and a zip under NotepadBackup, and import replays them.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import ru.cyroza.notepad.adapters.FolderObjectArrayAdapter;
import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.Compress;

public class FolderDataActivity extends Activity {
	/**
	 * Values 100 to 108 are item ids of the icon menu and come back as menuId in its click
	 * listener. CAM_REQUEST, CAM_TEXT_REQUEST and SELECT_PHOTO are request codes that come back in
	 * onActivityResult. Dialog ids and request codes are separate id spaces, so SELECT_PHOTO and
	 * IDD_SAVE_PROGRESS can both be 2.
	 */
	private static final int DRAWING_ACTION = 102;
	private static final int PHOTO_ACTION = 103;
	private static final int PHOTO_TEXT_ACTION = 104;
	private static final int RECORD_ACTION = 105;
	private static final int GALLERY_ACTION = 106;
	private static final int SHOP_LIST_ACTION = 107;
	private static final int VIDEO_ACTION = 108;
	private static final int NOTE_ACTION = 100;
	private static final int SELECT_PHOTO = 2;
	private static final int CAM_REQUEST=0;
	private static final int CAM_TEXT_REQUEST=1;
	  /**
	   * Used both as the id the IconContextMenu is built with and as the dialog id for showDialog;
	   * onCreateDialog turns this id into the menu dialog.
	   */
	  private final int CONTEXT_MENU_ID = 1;
	/**
	 * These statics are shared by every instance and by the static update(). object holds the
	 * folder's rows and sobject holds the rows whose name matched the last search. arr is
	 * whichever adapter lv currently shows, and dh is the database helper all loads and the import
	 * go through.
	 */
	static ListView lv;
	static ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
	static ArrayList<ObjectModel> sobject = new ArrayList<ObjectModel>();
	static FolderObjectArrayAdapter arr;
	static DataBaseHelper dh;
	/**
	 * True while the search box holds text; update(), onResume and the import refresh then show
	 * sobject instead of object.
	 */
	static boolean isSearch=false;
	/**
	 * Ids for managed dialogs built in onCreateDialog; the two progress ones are kept in fields so
	 * the backup tasks can dismiss them.
	 */
	private static final int IDD_SAVE_PROGRESS=2;
	private static final int IDD_SUC_BACKUP=7;
	private static final int IDD_IMPORT_PROGRESS=3;
	private static final int IDD_SUC_IMPORT=4;
	ProgressDialog ImportProgress;
	/**
	 * Set by UnZip and read by run(), so run() only works after UnZip has filled them.
	 */
	File archive;
	String outputDir;
	private static final int IDD_BAD_IMPORT=5;
	ProgressDialog SaveProgress;
	/**
	 * Built in onCreate; onCreateDialog asks it for the dialog shown for CONTEXT_MENU_ID.
	 */
	private IconContextMenu iconContextMenu = null;
	/**
	 * Position passed to openMenu; stays -1 until that is called.
	 */
	static int remPos=-1;
	/**
	 * Folder whose rows every reload asks dh for; static so the static update() can reload it.
	 */
	public static String name="";
	RelativeLayout bg;
	EditText search;
	private static final int IDD_BAD_PASS=6;
	/**
	 * Matches one whole statement that saveTask writes: REPLACE INTO one of the five backup
	 * tables, a back-quoted column list with optional spaces after commas, and VALUES made only of
	 * single-quoted strings in which a quote is doubled. For example, REPLACE INTO
	 * Folders(`foldername`, `date`) VALUES ('Bob''s','5'); matches. Text after the final
	 * semicolon, an unquoted value or a lone quote makes matches() fail. Because [^'] also matches
	 * line breaks, bodies spanning several lines still match.
	 */
	private static final Pattern BACKUP_STATEMENT = Pattern.compile(
			"REPLACE INTO (?:Buy|Notes|Remind|Folders|FoldersData)\\(`\\w+`(?:, ?`\\w+`)*\\) VALUES \\('(?:[^']|'')*'(?:,'(?:[^']|'')*')*\\);");
	/**
	 * Points at cameraFile while a capture is pending; onActivityResult reads cameraFile itself.
	 */
	Uri imageUri;
	static File cameraFile;
	/**
	 * The most recently created instance; update() casts it to Activity to build its adapter.
	 */
	static Context ctx;
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fdata);
		// The launching intent must carry extras with a "name" string; getExtras() returns null
		// when an intent has no extras, and this line would then throw.
		name=getIntent().getExtras().getString("name");
		this.lv = (ListView) findViewById(R.id.listView1);
		dh=DataBaseHelper.getHelper(this);
		// Loaded here in database order; onResume, which always runs after onCreate, reloads it
		// reversed and sets a new adapter, so the list the user first sees is reversed.
		object=dh.getFolderData(name);
		arr= new FolderObjectArrayAdapter(this, object);
		lv.setAdapter(arr);
		search=(EditText)findViewById(R.id.editText1);
		ctx=this;
		bg=(RelativeLayout)findViewById(R.id.bg);
		// The "color" preference is also written by the color picker in onOptionsItemSelected; the
		// parsed hex string is only the default when nothing is saved.
		bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dad07f")));
		// The camera output file and the backup's zip source both live in /Notepad on external
		// storage.
		checkAndCreateDirectory("/Notepad");
		
		// The service is started again each time this activity is created.
		final Intent i = new Intent(this, UpdateService.class);
	    startService(i);
	     // Each addItem pairs a label and icon with one of the action ids; the listener set below
	     // switches on those ids.
	     iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
	        iconContextMenu.addItem(getResources(), getString(R.string.note), R.drawable.pencil3, NOTE_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.pic), R.drawable.color2, DRAWING_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.photo), R.drawable.camera1, PHOTO_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.phototext), R.drawable.textcamera, PHOTO_TEXT_ACTION);
	       
	        iconContextMenu.addItem(getResources(), getString(R.string.record), R.drawable.sound, RECORD_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.shoplist), R.drawable.iconbasket, SHOP_LIST_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.gallery), R.drawable.icongallary, GALLERY_ACTION);
	        iconContextMenu.addItem(getResources(), getString(R.string.video), R.drawable.iconvideo, VIDEO_ACTION);
	        // Downloads and decodes an image on a background thread into the task's own fields;
	        // nothing in onCreate waits for it.
	        new mainTask().execute();
	        // The add button shows the icon menu as the managed dialog with id CONTEXT_MENU_ID.
	        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(CONTEXT_MENU_ID);
				}
			});
	        // Plain editors start directly with new=true. Gallery and both camera entries go
	        // through startActivityForResult instead, because the picked or taken image has to be
	        // decoded before its editor opens.
	        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
				
				@Override
				public void onClick(int menuId) {
					switch (menuId) {
					case NOTE_ACTION:
					     Intent note=new Intent(FolderDataActivity.this,AddActivity.class);
					    	note.putExtra("new",true);
			        		startActivity(note);
					

						break;
					case GALLERY_ACTION:
						Intent photoPickerIntent = new Intent();
						photoPickerIntent.setType("image/*");
						photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
						break;
					case SHOP_LIST_ACTION:
						Intent shopList=new Intent(FolderDataActivity.this,BuyActivity.class);
				    	shopList.putExtra("new",true);
		        		startActivity(shopList);
						break;
					case VIDEO_ACTION:
						Intent video=new Intent(FolderDataActivity.this,VideoActivity.class);
				    	video.putExtra("new",true);
		        		startActivity(video);
						break;
					case DRAWING_ACTION:
						Intent drawing=new Intent(FolderDataActivity.this,PictureActivity.class);
				    	drawing.putExtra("new",true);
		        		startActivity(drawing);
					    break;
					case PHOTO_ACTION:
						// Both photo entries point the camera at the same fixed file, so each
						// capture overwrites the previous one. The two cases differ only in
						// request code, which decides whether CameraActivity or CameraTextActivity
						// opens afterwards.
						cameraFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/cameraimg.jpg");
				        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        // EXTRA_OUTPUT tells the camera app where to write the full-size picture;
				        // onActivityResult then decodes that file rather than reading data from
				        // the result intent.
				        photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				        imageUri=Uri.fromFile(cameraFile);
				        startActivityForResult(photo, CAM_REQUEST);
					    break;
					case PHOTO_TEXT_ACTION:
						cameraFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/cameraimg.jpg");
				        Intent photoText = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        photoText.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				        imageUri=Uri.fromFile(cameraFile);
				        startActivityForResult(photoText, CAM_TEXT_REQUEST);
					    break;
					case RECORD_ACTION:
						Intent record=new Intent(FolderDataActivity.this,RecordActivity.class);
				    	record.putExtra("new",true);
		        		startActivity(record);
					    break;
					default:
						break;
					}
					
				}
			});
	    // Runs on every edit of the search box. Non-empty text filters through find(), which also
	    // installs a click listener bound to sobject. Clearing the box reloads the full list and
	    // installs a listener bound to object again, so positions keep matching the list on
	    // screen.
	    search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(search.getText().length()>0){
					find(search.getText().toString());
					isSearch=true;
				}else{
					// Reloaded and reversed the same way onResume does, so the unfiltered order
					// matches what the user saw before searching.
					object=dh.getFolderData(name);
					Collections.reverse(object);
					arr=new FolderObjectArrayAdapter(FolderDataActivity.this, object);
					lv.setAdapter(arr);
					isSearch=false;
					// Same dispatch as the listener set at the end of onCreate; it reads object at
					// click time, so later reloads of the static list are seen.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						 @Override 
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
					        // A row is locked when a boolean preference keyed by its name is true;
					        // its password is kept under the name plus "pass". Rows with the same
					        // name therefore share one lock and one password.
					        if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(object.get(arg2).getName(), false)){
								final Dialog dialog = new Dialog(FolderDataActivity.this);
						    	dialog.setContentView(R.layout.code2);
						    	dialog.setTitle(R.string.confirmpass);
						    	dialog.setCancelable(true);
						    	final EditText value=(EditText)dialog.findViewById(R.id.editText1);
						    	Button button=(Button)dialog.findViewById(R.id.button1);
						    	button.setOnClickListener(new View.OnClickListener() {
						    		
								
									@Override
									public void onClick(View v){
										// The typed text must equal the stored password exactly;
										// with no stored password the comparison is against "". On
										// a mismatch the IDD_BAD_PASS alert shows, and the
										// password dialog closes either way.
										if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(object.get(arg2).getName()+"pass", ""))){
											// The body prefix picks the editor, tested in this
											// order: "drawing" for PictureActivity, then "Camera",
											// "PhotoText", "GalleryText", "Record", "Shop" and
											// "Video". Any other body opens AddActivity as a plain
											// note. Every editor gets new=false plus the row's
											// name, body and color.
											if(object.get(arg2).getBody().startsWith("drawing")){
												Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("Camera")){
												Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("PhotoText")){
												Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("GalleryText")){
												Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("Record")){
											  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("Shop")){
											  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else if(object.get(arg2).getBody().startsWith("Video")){
											  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }else{
											  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
												intent.putExtra("new",false);
										    	intent.putExtra("name",object.get(arg2).getName());
										    	intent.putExtra("body",object.get(arg2).getBody());
										    	intent.putExtra("color",object.get(arg2).getColor());
										    	FolderDataActivity.this.startActivity(intent);
										  }
										}else{
											FolderDataActivity.this.showDialog(IDD_BAD_PASS);
										}
										dialog.dismiss(); 
									}
								});
						    	dialog.show();
					        }else{
								  // Unlocked rows go straight to the same prefix dispatch, with no
								  // dialog.
								  if(object.get(arg2).getBody().startsWith("drawing")){
										Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Camera")){
										Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("PhotoText")){
										Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("GalleryText")){
										Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Record")){
									  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Shop")){
									  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Video")){
									  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else{
									  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }
						}
				    }

			});
				}
			}
			
			// Only onTextChanged reacts to edits; the other two watcher callbacks are left empty.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
			 // Initial click handler for the unfiltered list. arg2 indexes object, which matches
			 // the adapter positions because onResume builds the adapter from that same list.
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
							// Same lock check as in the search watcher: a true boolean under the
							// row's name means a password dialog first.
							if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(object.get(arg2).getName(), false)){
									final Dialog dialog = new Dialog(FolderDataActivity.this);
							    	dialog.setContentView(R.layout.code2);
							    	dialog.setTitle(R.string.confirmpass);
							    	dialog.setCancelable(true);
							    	final EditText value=(EditText)dialog.findViewById(R.id.editText1);
							    	Button button=(Button)dialog.findViewById(R.id.button1);
							    	button.setOnClickListener(new View.OnClickListener() {
							    		
									
										@Override
										public void onClick(View v){
											// The entered text is checked against the stored
											// name+"pass" preference before the body-prefix
											// dispatch runs.
											if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(object.get(arg2).getName()+"pass", ""))){
												// Same prefix order as the other copies, so a change
												// to the routing has to be made in all six places.
												if(object.get(arg2).getBody().startsWith("drawing")){
													Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("Camera")){
													Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("PhotoText")){
													Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("GalleryText")){
													Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("Record")){
												  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("Shop")){
												  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else if(object.get(arg2).getBody().startsWith("Video")){
												  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }else{
												  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
													intent.putExtra("new",false);
											    	intent.putExtra("name",object.get(arg2).getName());
											    	intent.putExtra("body",object.get(arg2).getBody());
											    	intent.putExtra("color",object.get(arg2).getColor());
											    	FolderDataActivity.this.startActivity(intent);
											  }
											}else{
												FolderDataActivity.this.showDialog(IDD_BAD_PASS);
											}
											dialog.dismiss(); 
										}
									});
							    	dialog.show();
							}else{
								  // Unlocked path; same editor choice as the password path above.
								  if(object.get(arg2).getBody().startsWith("drawing")){
										Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Camera")){
										Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("PhotoText")){
										Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("GalleryText")){
										Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Record")){
									  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Shop")){
									  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(object.get(arg2).getBody().startsWith("Video")){
									  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else{
									  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",object.get(arg2).getName());
								    	intent.putExtra("body",object.get(arg2).getBody());
								    	intent.putExtra("color",object.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }
						}
					}
				}); 
	    }
	/**
	 * Copies in 1024-byte chunks until read returns -1, the end of the stream. Neither stream is
	 * closed here, so the caller keeps ownership of both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws 
	IOException {
	 byte[] buffer = new byte[1024];
	 int read;
	 while((read = in.read(buffer)) != -1){
	 out.write(buffer, 0, read);
	 }
	}
	/**
	 * dirName is appended directly to the external storage path, so it has to start with "/".
	 * mkdirs also creates missing parents, and its result is not checked.
	 */
	public void checkAndCreateDirectory(String dirName){
	    File new_dir = new File( Environment.getExternalStorageDirectory() + dirName );
	    if( !new_dir.exists() ){
	       new_dir.mkdirs();
	    }
	 }
	/**
	 * Both paths are relative to the external storage root and get that root prepended. Nothing
	 * happens when storage is not writable or the source file is missing, and every exception is
	 * caught and dropped.
	 */
	public void copyFile(String    inputPath, String outputPath) {
        try {
            File sd = Environment.getExternalStorageDirectory();
                if (sd.canWrite()) {
                    inputPath = sd+inputPath;
                    outputPath = sd+outputPath;
                    File currentFile = new File(inputPath);
                    File backupFile = new File(outputPath);
                    if (currentFile.exists()) {
                        FileChannel src = new FileInputStream(currentFile).getChannel();
                        FileChannel dst = new FileOutputStream(backupFile).getChannel();
                        // A single transferFrom call for src.size() bytes starting at offset 0;
                        // the destination is truncated first by the FileOutputStream that opened
                        // it.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    }
                }
        } catch (Exception e) {

        }
    }
	/**
	 * Extracts every entry of ziparchive under dir and records both in the archive and outputDir
	 * fields for run(). The first exception ends the loop silently: entries already written stay,
	 * and the later ones are skipped.
	 */
	public void UnZip(File ziparchive, String dir){
		archive = ziparchive;
		outputDir = dir;
		try {
			ZipFile zipfile = new ZipFile(archive);
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				unzipEntry(zipfile, entry, outputDir);
			}
			zipfile.close();
		} catch (Exception e) {
			
		}
	}
	/**
	 * Same extraction as UnZip, but reads the archive and outputDir fields, so UnZip must have set
	 * them first. With archive still null, ZipFile throws and the catch below swallows it.
	 */
	public void run() {
		try {
			ZipFile zipfile = new ZipFile(archive);
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				unzipEntry(zipfile, entry, outputDir);
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Parameter-driven variant of the same loop; it does not touch the archive or outputDir
	 * fields.
	 */
	public void unzipArchive(File archive, String outputDir) {
        try {
            ZipFile zipfile = new ZipFile(archive);
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                unzipEntry(zipfile, entry, outputDir);
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Writes one entry under outputDir, creating parent directories as needed.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        // skip entries whose path would end up outside the output directory
        if (!new File(outputDir, entry.getName()).getCanonicalPath()
                .startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
            // With outputDir /sd/Notepad, an entry named ../x resolves to /sd/x and is skipped.
            // The separator added to the base also rejects a sibling such as /sd/NotepadX/y, which
            // would otherwise pass a plain prefix test.
            return;
        }

        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
           
        } else {
            File outputFile = new File(outputDir, entry.getName());
            // The parent is created only when it is missing, because createDir throws whenever
            // mkdirs returns false, and mkdirs returns false for a directory that already exists.
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            // FileOutputStream truncates an existing file, so a restored file replaces the one on
            // disk.
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // IOUtils.copy reads the entry to its end; the finally block closes both streams even
            // when the copy throws, and the exception still reaches the caller.
            try {
            	IOUtils.copy(inputStream, outputStream);
               
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }
    }

    

    /**
     * Turns a false result from mkdirs into an unchecked exception, which the callers' catch
     * blocks end up absorbing.
     */
    private void createDir(File dir) {
        if(!dir.mkdirs()) throw new RuntimeException("Can not create dir " + dir);
        
    }
    /**
     * Builds a Drawable from the content at url and names it saveFilename. A bad URL or an I/O
     * error is printed and gives null; the ctx parameter is not read.
     */
    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        Drawable drawable = null;
        try {
            InputStream is = (InputStream) this.fetch(url);
            drawable = Drawable.createFromStream(is, saveFilename);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }
    
	/**
	 * URL.getContent returns whatever the protocol's content handler produces; ImageOperations
	 * casts it to an InputStream.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        return url.getContent();
    }

	/**
	 * Downloads and decodes a bitmap off the main thread; bmp, url and d hold the results, and its
	 * pre and post steps do nothing.
	 */
	class mainTask extends AsyncTask<String, String, String> {
		Bitmap bmp;
		URL url;
		Drawable d;
	  @Override
	  protected void onPreExecute() {
	    
	    
	  }
	  @Override
	  protected String doInBackground(String... args) {
	    
	    try {
	     url=new URL("http://images.example/not/01.png");
	     // decodeStream returns null when the data is not a decodable image; the BitmapDrawable is
	     // still built around that null.
	     bmp=BitmapFactory.decodeStream(url.openConnection().getInputStream());
	     d=new BitmapDrawable(getResources(),bmp);
	    
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
		return null;
	    
	  }
	  @Override
	  protected void onPostExecute(String args) {
	    
	  }
	 }
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);
	      switch (requestCode) {
	        case CAM_TEXT_REQUEST:
	        if(resultCode == RESULT_OK){
	            // The decoder rounds inSampleSize down to a power of two, so 3 acts as 2: a
	            // 4000x3000 photo decodes to about 2000x1500, in RGB_565 at two bytes per pixel.
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inDither = false;                     //Disable Dithering mode
	            options.inJustDecodeBounds = false;           //If set to true bitmap = null
	            options.inSampleSize = 3;                     //Image resolution = original resolution/inSampleSize
	            options.mCancel = false;                      //Set to true to cancel decode
	            options.inPreferredConfig = Bitmap.Config.RGB_565;  //Image format
	            // cameraFile is the file the camera was told to write to. Being static, it survives
	            // recreation of this activity while the process lives. The bitmap goes into
	            // MainActivity.cambmp, where the editors read it; the intent carries only new=true.
	            MainActivity.cambmp = BitmapFactory.decodeFile(cameraFile.getAbsolutePath(),options);
	        	Intent in=new Intent(FolderDataActivity.this,CameraTextActivity.class);
	            in.putExtra("new",true);
        		startActivity(in);
	        }

	        break;
	      // Same decode as the text-photo case; only the editor started afterwards differs.
	      case CAM_REQUEST:
	        if (resultCode == RESULT_OK)  {
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inDither = false;                     //Disable Dithering mode
	            options.inJustDecodeBounds = false;           //If set to true bitmap = null
	            options.inSampleSize = 3;                     //Image resolution = original resolution/inSampleSize
	            options.mCancel = false;                      //Set to true to cancel decode
	            options.inPreferredConfig = Bitmap.Config.RGB_565;  //Image format
	            MainActivity.cambmp = BitmapFactory.decodeFile(cameraFile.getAbsolutePath(),options);
	        	Intent in=new Intent(FolderDataActivity.this,CameraActivity.class);
	            in.putExtra("new",true);
        		startActivity(in);
	        }
	        break;
	        case SELECT_PHOTO:
	        	
	            if (resultCode == RESULT_OK) {  
	                // The picked image is resolved to a file path through the MediaStore DATA
	                // column, then decoded with decodeFile's size cap. A provider with no such path,
	                // such as a documents or cloud provider, gives the picture as a stream instead.
	                Uri imageUri = data.getData();

	                // Only the DATA column is asked for. A null cursor, an empty cursor or a
	                // missing column all leave picturePath null, which leads to the stream branch
	                // below.
	                String[] projection = { MediaStore.Images.Media.DATA };
	                Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
	                String picturePath = null;
	                if (cursor != null) {
	                	int columnIndex = cursor.getColumnIndex(projection[0]);
	                	if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
	                	cursor.close();
	                }
	                // These options are used only on the stream branch; the file branch picks its
	                // own sample size in decodeFile.
	                BitmapFactory.Options cropOptions=new BitmapFactory.Options();
	                cropOptions.inSampleSize=3;
	                if (picturePath != null) {
	                	File f=new File(picturePath);
	                	// A path from the MediaStore goes through decodeFile, which keeps the
	                	// longer side near IMAGE_MAX_SIZE.
	                	MainActivity.cambmp=decodeFile(f);
	                } else {
	                	MainActivity.cambmp=MainActivity.decodeStream(this, imageUri, cropOptions);
	                	// When the stream branch cannot decode the image, the method returns
	                	// without opening an editor.
	                	if (MainActivity.cambmp == null) return;
	                }
	                 Intent in=new Intent(FolderDataActivity.this,GalleryTextActivity.class);
	                 in.putExtra("new", true);
	                 // Started with SELECT_PHOTO as its request code, so whatever
	                 // GalleryTextActivity returns comes back into this same case.
	                 startActivityForResult(in, SELECT_PHOTO);
	            }  
	        
	     }
	   }
	/**
	 * Target in pixels for the longer side of an image decoded by decodeFile.
	 */
	int IMAGE_MAX_SIZE = 1024;

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * power-of-two sample size chosen from them. An IOException gives null, as does a file the
	 * decoder cannot read.
	 */
	private Bitmap decodeFile(File f) {
	    Log.d("Test",f.getAbsolutePath());
	    Bitmap b = null;

	    //Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
	    // allocating pixels; the stream is spent, so it is reopened for the second pass.
	    o.inJustDecodeBounds = true;

	    FileInputStream fis;
	    try {
	        fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();


	        int scale = 1;
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	            // The exponent is log2 of longer side over 1024, rounded to the nearest integer.
	            // For 4000x3000: 4000/1024 is about 3.9, log2 gives 1.97, which rounds to 2, so
	            // the scale is 4 and the result 1000x750. For 2500 pixels, log2 gives 1.29, which
	            // rounds to 1, so the scale is 2 and the longer side 1250; rounding to nearest can
	            // leave the result above the cap.
	            scale = (int) Math.pow(2, Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	        }
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        o2.inDither=false;                     //Disable Dithering mode
            o2.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o2.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            // A 16 KB scratch buffer handed to the decoder for this single decode.
            o2.inTempStorage=new byte[16 * 1024]; 
	        fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o2);
	        fis.close();
	    } catch (IOException e) {
	    }
	    return b;
	}

	/**
	 * Managed-dialog factory: showDialog calls it once per id and caches the result. The alert
	 * dialogs call removeDialog on OK, so they are rebuilt next time. The progress dialogs are
	 * never removed, so the SaveProgress and ImportProgress fields keep pointing at the cached
	 * dialogs that the backup tasks dismiss.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		  if (id == CONTEXT_MENU_ID) {
	            // The icon menu builds its own dialog under the R.string.newnote title.
	            dialog = iconContextMenu.createMenu(getString(R.string.newnote));
	        }else if (id==IDD_IMPORT_PROGRESS) {
	        	ImportProgress=new ProgressDialog(this);
				ImportProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				ImportProgress.setTitle(getString(R.string.wait));
				ImportProgress.setMessage(getString(R.string.cimport));
				// Not cancelable, so the spinner stays until the task's onPostExecute dismisses
				// it.
				ImportProgress.setCancelable(false);
				dialog=ImportProgress;
			}else if (id==IDD_SAVE_PROGRESS) {
	        	SaveProgress=new ProgressDialog(this);
				SaveProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				SaveProgress.setTitle(getString(R.string.wait));
				SaveProgress.setMessage(getString(R.string.cback));
				SaveProgress.setCancelable(false);
				dialog=SaveProgress;
			}else if (id==IDD_SUC_BACKUP) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.backup));
				builder.setMessage(getString(R.string.sucbackup));
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_SUC_BACKUP);
					}
				});
				builder.setCancelable(true);
				dialog = builder.create();
			}else if (id==IDD_SUC_IMPORT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.backup));
				builder.setMessage(getString(R.string.sucimport));
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_SUC_IMPORT);
					}
				});
				builder.setCancelable(true);
				dialog = builder.create();
			}else if(id==IDD_BAD_IMPORT){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.backup));
				builder.setMessage(getString(R.string.badimport));
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_BAD_IMPORT);
					}
				});
				builder.setCancelable(true);
				dialog = builder.create();
			}else if(id==IDD_BAD_PASS){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.setpass));
				builder.setMessage(getString(R.string.wrongpass));
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_BAD_PASS);
					}
				});
				builder.setCancelable(true);
				dialog = builder.create();
			}else{
				// Unknown ids fall through to the base class.
				dialog=super.onCreateDialog(id);
			}	
		
	        return dialog;
	}
		
	/**
	 * Appends one statement, followed by the #SQLITE# marker and a line break, to database.sql
	 * under /NotepadBackup. The file is opened and closed on every call, and the directory must
	 * already exist; saveTask creates it before the first call.
	 */
	public  void appendSQLLog(String text)
	{  
	   File logFile = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
	   if (!logFile.exists())
	   {
	      try
	      {
	         logFile.createNewFile();
	      } 
	      catch (IOException e)
	      {
	         e.printStackTrace();
	      }
	   }
	   try
	   {
	      //BufferedWriter for performance, true to set append to file flag
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      // The marker followed by newLine is the separator importTask splits on, so the two have
	      // to change together.
	      buf.append(text+"#SQLITE#");
	      buf.newLine();
	      buf.close();
	   }
	   catch (IOException e)
	   {
	      e.printStackTrace();
	   }
	}
	/**
	 * Case-insensitive substring match on the name, taken from object in its current order, so the
	 * matches keep the list's order. An empty result shows an empty list; toLowerCase uses the
	 * default locale.
	 */
	protected void find(String string) {
		sobject.clear();
		for(int i=0;i<object.size();i++){
			if(object.get(i).getName().toLowerCase().contains(string.toLowerCase())){
				sobject.add(object.get(i));
			}
		}
		// The adapter and the click listener are replaced together, so that positions index
		// sobject, the list on screen.
		arr= new FolderObjectArrayAdapter(this, sobject);
		lv.setAdapter(arr);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				 // Same lock test as the unfiltered listeners, but keyed by the name of the
				 // filtered row.
				 if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(sobject.get(arg2).getName(), false)){
						final Dialog dialog = new Dialog(FolderDataActivity.this);
				    	dialog.setContentView(R.layout.code2);
				    	dialog.setTitle(R.string.confirmpass);
				    	dialog.setCancelable(true);
				    	final EditText value=(EditText)dialog.findViewById(R.id.editText1);
				    	Button button=(Button)dialog.findViewById(R.id.button1);
				    	button.setOnClickListener(new View.OnClickListener() {
				    		
						
							@Override
							public void onClick(View v){
								// Same password comparison; wrong input shows IDD_BAD_PASS.
								if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(sobject.get(arg2).getName()+"pass", ""))){
									// Same prefix order and extras as the other copies of the
									// editor dispatch.
									if(sobject.get(arg2).getBody().startsWith("drawing")){
										Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("Camera")){
										Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("PhotoText")){
										Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("GalleryText")){
										Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("Record")){
									  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("Shop")){
									  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else if(sobject.get(arg2).getBody().startsWith("Video")){
									  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }else{
									  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
										intent.putExtra("new",false);
								    	intent.putExtra("name",sobject.get(arg2).getName());
								    	intent.putExtra("body",sobject.get(arg2).getBody());
								    	intent.putExtra("color",sobject.get(arg2).getColor());
								    	FolderDataActivity.this.startActivity(intent);
								  }
								}else{
									FolderDataActivity.this.showDialog(IDD_BAD_PASS);
								}
								dialog.dismiss(); 
							}
						});
				    	dialog.show();
				}else{
					  // Unlocked filtered rows open their editor without a prompt.
					  if(sobject.get(arg2).getBody().startsWith("drawing")){
							Intent intent = new Intent(FolderDataActivity.this, PictureActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("Camera")){
							Intent intent = new Intent(FolderDataActivity.this, CameraActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("PhotoText")){
							Intent intent = new Intent(FolderDataActivity.this, CameraTextActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("GalleryText")){
							Intent intent = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("Record")){
						  Intent intent = new Intent(FolderDataActivity.this, RecordActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("Shop")){
						  Intent intent = new Intent(FolderDataActivity.this, BuyActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else if(sobject.get(arg2).getBody().startsWith("Video")){
						  Intent intent = new Intent(FolderDataActivity.this, VideoActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }else{
						  Intent intent = new Intent(FolderDataActivity.this, AddActivity.class);
							intent.putExtra("new",false);
					    	intent.putExtra("name",sobject.get(arg2).getName());
					    	intent.putExtra("body",sobject.get(arg2).getBody());
					    	intent.putExtra("color",sobject.get(arg2).getColor());
					    	FolderDataActivity.this.startActivity(intent);
					  }
			}
	    }

});
	}
	
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		// onOptionsItemSelected matches items by their title text, not by the ids given here, so
		// these titles must stay equal to the strings it compares against.
		menu.add(0, 110, 0, getString(R.string.exportto));	
		menu.add(0, 111, 0, getString(R.string.importto));	
		menu.add(0, 112, 0, getString(R.string.sync));	
		menu.add(0, 113, 0, getString(R.string.colorset));

		return true;		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);		
		if(item.getTitle().equals(getString(R.string.add))){		
			Intent in=new Intent(this,AddActivity.class);
	    	in.putExtra("new",true);
    		startActivity(in);
		}else if(item.getTitle().equals(getString(R.string.exportto))){		
			// Export and import both run as AsyncTasks whose progress dialogs block input until
			// onPostExecute.
			new saveTask().execute();
		}else if(item.getTitle().equals(getString(R.string.importto))){		
			new importTask().execute();
		}else if(item.getTitle().equals(getString(R.string.sync))){		
			Intent in=new Intent(this,SyncActivity.class);
    		startActivity(in);
		}else if(item.getTitle().equals(getString(R.string.colorset))){
			int color=PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dad07f"));
			// The picker starts at the saved color. onOk saves the choice with a synchronous
			// commit and repaints the background from the saved value; cancel changes nothing.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				        @Override
				        public void onOk(AmbilWarnaDialog dialog, int color) {
				            PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).edit().putInt("color", color).commit();
				            bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getInt("color", Color.parseColor("#dad07f")));
				        }
                                    
				        @Override
				        public void onCancel(AmbilWarnaDialog dialog) {
				                    
				        }
				});
			dialog.show();
			
		}
		return true;		
	}

	/**
	 * Static so code outside this activity can call it with a context that must be an Activity;
	 * the tapped position is kept in remPos before the context menu opens for v.
	 */
	public static void openMenu(Context ctx, View v, int pos){
		remPos=pos;
		((Activity)ctx).registerForContextMenu(v);
		((Activity)ctx).openContextMenu(v);
	}
	/**
	 * Static refresh for callers outside this activity; it relies on onCreate having already set
	 * dh, lv and ctx. sobject is not filtered again here, so during a search the list shown is the
	 * result of the last find() call.
	 */
	public static void update(){
		object=dh.getFolderData(name);
		Collections.reverse(object);
		if(isSearch==true){
			arr=new FolderObjectArrayAdapter((Activity)ctx, sobject);
		}else{
			arr=new FolderObjectArrayAdapter((Activity)ctx, object);	
		}
    	lv.setAdapter(arr);
		
	}
	/**
	 * Reloads and reverses the folder rows each time the activity returns to the front, so rows
	 * changed in an editor show up; the same rules as update() apply.
	 */
	public void onResume(){
		super.onResume();
		object=dh.getFolderData(name);
		Collections.reverse(object);
		if(isSearch==true){
			arr=new FolderObjectArrayAdapter(this, sobject);
		}else{
			arr=new FolderObjectArrayAdapter(this, object);	
		}
    	lv.setAdapter(arr);
	}
	/**
	 * Exports every table the helper returns, not just this folder, as REPLACE statements in
	 * database.sql, then zips the entries of /Notepad into data.zip. onPostExecute always reports
	 * success, because no failure result is returned.
	 */
	class saveTask extends AsyncTask<String, String, String> {
	    @Override
	    protected void onPreExecute() {
	    	// onPreExecute runs on the UI thread before doInBackground, so the spinner is up
	    	// before any file work starts.
	    	FolderDataActivity.this.showDialog(IDD_SAVE_PROGRESS);
	    }

	    @Override
	    protected String doInBackground(String... args) {
	    		checkAndCreateDirectory("/NotepadBackup");
		    	File logFile = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
				// appendSQLLog only appends, so the old file is removed first; without this an
				// export would repeat earlier statements.
				logFile.delete();
				ArrayList<BuyModel> buy=dh.getBuy();
				ArrayList<ObjectModel> items=dh.getNotes();
				ArrayList<ObjectModel> rem=dh.getReminds();
				ArrayList<ObjectModel> fold=dh.getFolders();
				ArrayList<ObjectModel> data=dh.getFoldersData();
			
			// Tables are written in the order Buy, Notes, Remind, Folders, FoldersData, and
			// importTask replays them in the same order.
			for(int i=0;i<buy.size();i++){
				BuyModel m=buy.get(i);
				// String.valueOf turns a null name into the text "null" instead of throwing, and
				// doubling quotes turns O'Neil into 'O''Neil', which the import pattern accepts.
				String name=String.valueOf(m.getName()).replaceAll("'", "''");
				appendSQLLog("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES " + "('"+m.getListId()+"','"+ name +"','"+ m.getPrice() +"','"+ m.getQuantity() +"','"+ m.getPos() +"','"+ m.getisDone() +"');");
			}
			for(int i=0;i<items.size();i++){
					ObjectModel m=items.get(i);
					String body=m.getBody();
					body=body.replaceAll("'", "''");
					String name=m.getName();
					name=name.replaceAll("'", "''");
					appendSQLLog("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES " + "('"+ name +"','"+ m.getDate() +"','"+ body +"','"+ m.getColor() +"');");
				}
			for(int i=0;i<rem.size();i++){
				ObjectModel m=rem.get(i);
				String body=m.getBody();
				body=body.replaceAll("'", "''");
				String name=m.getName();
				name=name.replaceAll("'", "''");
				appendSQLLog("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES " + "('"+ m.getWhen() +"','"+ name + "','"+ m.getDate() + "','"+ body + "','"+ m.getColor() +"');");
				}
			for(int i=0;i<fold.size();i++){
				ObjectModel m=fold.get(i);
				String name=m.getName();
				name=name.replaceAll("'", "''");
				appendSQLLog("REPLACE INTO Folders(`foldername`, `date`) VALUES " + "('"+ name + "','"+ m.getDate() +"');");
				}
			for(int i=0;i<data.size();i++){
				ObjectModel m=data.get(i);
				String body=m.getBody();
				body=body.replaceAll("'", "''");
				String name=m.getName();
				name=name.replaceAll("'", "''");
				String fname=String.valueOf(m.getFname()).replaceAll("'", "''");
				appendSQLLog("REPLACE INTO FoldersData(`foldername`, `name`, `date`, `body`, `color`) VALUES " + "('"+ fname +"','"+ name + "','"+ m.getDate() + "','"+ body + "','"+ m.getColor() +"');");
				}
			// listFiles returns null when /Notepad is missing; onCreate creates it through
			// checkAndCreateDirectory.
			File mdir=new File(Environment.getExternalStorageDirectory()+"/Notepad");
			File zipto=new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/data.zip");
			// The zip file is created empty beforehand, and Compress then gets its absolute path.
			if(zipto.exists()==false){
				try {
					zipto.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the direct children of /Notepad are listed; their absolute paths are handed to
			// Compress as the files to archive.
			File files1[] = mdir.listFiles(); // список файлов\папок
			String []files=new String[files1.length];
			for(int i=0;i<files1.length;i++){
				files[i]=files1[i].getAbsolutePath();
				}
			Compress c = new Compress(files, zipto.getAbsolutePath());
			c.zip();
			return null;
	    }

	    @Override
	    protected void onPostExecute(String r) {
	    	// Dismisses the cached progress dialog created by onCreateDialog.
	    	SaveProgress.dismiss(); 
	    	showDialog(IDD_SUC_BACKUP);
	    }
	 }
	
	/**
	 * Restores a backup from /NotepadBackup: it replays the saved statements through dh and then
	 * unpacks data.zip into /Notepad. It reports "bad" only when the backup directory is missing.
	 */
	class importTask extends AsyncTask<String, String, String> {

	    @Override
	    protected void onPreExecute() {
	    	FolderDataActivity.this.showDialog(IDD_IMPORT_PROGRESS);
	    }

	    @Override
	    protected String doInBackground(String... args) {
	    	File backFile=new File(Environment.getExternalStorageDirectory()+"/NotepadBackup");
	    	File appFile=new File(Environment.getExternalStorageDirectory()+"/Notepad");
	    	File logFile = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
	    	// Only the directory is checked; a missing database.sql or data.zip still ends in
	    	// "suc".
	    	if(backFile.exists()){
	    		StringBuilder sb = new StringBuilder();
		        String line;
		        BufferedReader br = null;

		        try 
		        {
		            // A missing or unreadable file raises an IOException that is only printed,
		            // leaving sb empty.
		            br = new BufferedReader(new FileReader(logFile));
		            while ((line = br.readLine()) != null)
		            {
		                sb.append(line).append('\n');
		            }
		            br.close();
		        } 
		        catch (IOException e)
		        {
		            e.printStackTrace();
		        }
		        // Each line is kept with its line break, so a statement ends at the marker and the
		        // line break that appendSQLLog writes after it, and breaks inside a body stay. Java's
		        // split drops trailing empty strings, so "A;#SQLITE#\nB;#SQLITE#\n" gives
		        // ["A;","B;"] and an empty or missing file gives [""], which then fails the pattern.
		        String[] dblist=sb.toString().split("#SQLITE#\n");
		        // Logs the count and each statement before any of them runs.
		        Log.d("Test", "dbsize:"+dblist.length);
		        for(int i=0;i<dblist.length;i++){
		        	Log.d("Test", dblist[i]);
		        }
		        for(int i=0;i<dblist.length;i++){
		        	// Only pieces that match BACKUP_STATEMENT as a whole reach makeQuery. REPLACE
		        	// INTO replaces a row that conflicts on a unique key and otherwise inserts, so
		        	// running the import twice leaves the rows unchanged, provided the tables have
		        	// such keys.
		        	if(BACKUP_STATEMENT.matcher(dblist[i]).matches()){
		        		dh.makeQuery(dblist[i]);
		        	}
		        }
		        // UnZip swallows its own errors, so a missing or broken data.zip still leads to
		        // the success dialog.
		        UnZip(new File(backFile+"/data.zip"), appFile.getAbsolutePath());
	        	return "suc";
	    	}else{
	    		return "bad";
	    	}
	    } 
	 
	    @Override
	    protected void onPostExecute(String result) { 
	    	// Runs on the UI thread after doInBackground, so the adapter can be replaced safely
	    	// here.
	    	ImportProgress.dismiss(); 
	    	if(result.equals("bad")){
	    		showDialog(IDD_BAD_IMPORT);
	    	}else{
	    		showDialog(IDD_SUC_IMPORT);
	    		// Same reload as onResume, so imported rows appear without leaving the screen.
	    		object=dh.getFolderData(name);
	    		Collections.reverse(object);
	    		if(isSearch==true){
	    			arr = new FolderObjectArrayAdapter(FolderDataActivity.this, sobject);
	    		}else{
	    			arr = new FolderObjectArrayAdapter(FolderDataActivity.this, object);	
	    		}
	    		lv.setAdapter(arr);
	    	}
	    	
	    }

	}
}
