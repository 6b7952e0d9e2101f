/*
 * Screen for an audio note: an editable caption plus one recording file under Notepad on external
 * storage. The file is named after the note, or temp.3gp while the note is new. The record and
 * play buttons toggle a MediaRecorder and a MediaPlayer, and both share the audioTmp file and the
 * inRecording and inPlaying flags. The options and context menus add reminders, a launcher
 * shortcut, sharing, a password flag and a background colour, mostly kept in default shared
 * preferences keyed by the note name. On Back the note is written through DataBaseHelper, a new
 * note only after showSave names it, and saveTask then renames the file to name.3gp.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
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
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import ru.cyroza.notepad.models.ObjectModel;

public class RecordActivity extends Activity{
	Bitmap bg, bmp;
	File audioTmp;
	EditText text;
	Button rec, start, stop;
	TextView time;
	DataBaseHelper dh;
	boolean erase=false;
	/**
	 * isnew comes from the "new" extra. It picks the temp file over the named one, hides the menu
	 * items that need a name, and sends Back through showSave instead of an immediate save.
	 */
	boolean isnew=false, delMode=false;
	String name;
	/**
	 * Holds the "color" extra of an existing note and is written back through setColor on every
	 * save. showSave also reads it as a 1-based record number, offering "Record num" as the name.
	 */
	int num;
	int count=0;
	MediaRecorder recorder = null;
	MediaPlayer player = null;
	/**
	 * These flags mirror the recorder and player state. The two button handlers read them to
	 * choose between start and stop, or play and pause.
	 */
	boolean inRecording=false, inPlaying=false;	
	/**
	 * Hex colour string for Color.parseColor. It is only persisted, under name+"notecolor", when
	 * the note is saved, and its default matches the default read back in onCreate.
	 */
	String bgcolor = "#dad07f";
	
	/**
	 * Menu item ids must be distinct, because onOptionsItemSelected switches on them and
	 * onPrepareOptionsMenu removes the password items by id.
	 */
	private static final int DELETE_MENU_ID=5;	
	private static final int MORE_MENU_ID=7;
	private static final int SHARE_MENU_ID=9;
	private static final int SHORTCUT_MENU_ID=10;
	private static final int HOME_MENU_ID=11;
	private static final int REMIND_MENU_ID=12;
	private static final int PASS_MENU_ID=13;
	private static final int UNPASS_MENU_ID=14;
	private static final int BGCOLOR_MENU_ID=15;
	/**
	 * The id that saveTask passes to showDialog and that onCreateDialog answers with the progress
	 * spinner.
	 */
	private static final int IDD_LOAD_PROGRESS = 1;
	ProgressDialog LoadProgress;
	
    @Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        
        text = (EditText)findViewById(R.id.editText1); 
        rec = (Button)findViewById(R.id.button1);
		start = (Button)findViewById(R.id.button2);
        
		// The extras are read without a null check, so every caller must supply "new", and for an
		// existing note also "name", "body" and "color".
		Bundle extras = getIntent().getExtras(); 

	    	isnew=extras.getBoolean("new");
	    	if(!isnew){
	    	num=extras.getInt("color");
	    	name=extras.getString("name");
	    	// the body is stored as "Record/<text>"; the text itself may contain '/'
	    	text.setText(extras.getString("body").split("/", 2)[1]);
	    	// bgcolor and the text background read the same key, so the field starts equal to what
	    	// is displayed.
	    	bgcolor=PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#dad07f");
	        text.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#dad07f")));
	        	
	    	// For example, the name "Record 2" gives <external storage>/Notepad/Record 2.3gp, the
	    	// same path saveTask later renames onto.
	    	audioTmp=new File(Environment.getExternalStorageDirectory()+"/Notepad/"+name+".3gp");
	    	
	    	}else{
	    	
	    	// A new note records into temp.3gp; the file gets its final name only after showSave
	    	// supplies one and saveTask renames it.
	    	audioTmp=new File(Environment.getExternalStorageDirectory()+"/Notepad/"+"temp.3gp");
	    	}
	    
        Log.d("Test", audioTmp.getAbsolutePath());
		
		rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button starts and stops, decided by inRecording, which startrecording
				// sets only on success.
				if(!inRecording){
				startrecording();
				}else{ stoprecording();}
			}
		});	
		
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playaudio();
			}
		});
		
        
        dh=DataBaseHelper.getHelper(this);
        checkAndCreateDirectory("/Notepad");
        
        showAds();
    }
    
    public void showAds(){
    	
    	// The interstitial is requested only while needShowAds is true. onAdLoaded clears the
    	// flag, so each time it is set yields at most one shown ad.
    	if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("needShowAds", false)==true){
			// Create the interstitial.
    		final InterstitialAd mInterstitialAd = new InterstitialAd(this);
    	    mInterstitialAd.setAdUnitId("ca-app-pub-1/1");

    	    // Create ad request.
    	    AdRequest adRequest = new AdRequest.Builder().build();

    	    // Begin loading your interstitial.
    	    mInterstitialAd.loadAd(adRequest);

    	    
    	    // Captured because inside the anonymous listener "this" is the listener, not the
    	    // activity.
    	    final RecordActivity activity=this;
    	    // Set the AdListener.
    	    mInterstitialAd.setAdListener(new AdListener() {
    	        @Override
    	        public void onAdLoaded() {
        	        mInterstitialAd.show();
        	        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("needShowAds", false).commit();
    	        }
    	    });
    	}
    }
    
    public void checkAndCreateDirectory(String dirName){
        File new_dir = new File(Environment.getExternalStorageDirectory()+dirName);
        if( !new_dir.exists() ){
           new_dir.mkdirs();
        }
     }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// onContextItemSelected matches items by title, so these strings must differ from each
		// other.
		menu.setHeaderTitle(getString(R.string.remind));
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));	
		
		menu.add(getString(R.string.rchoose));
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Each preset builds the same reminder and differs only in the delay. For r5m: when = now
		// + 5*60*1000, which is 300000 ms ahead.
		if(getString(R.string.r5m).equals(item.getTitle())){
			
			String t=text.getText().toString();
			// An empty caption becomes one space, so the body "Record/ " always has a part after
			// the slash for split("/", 2)[1] in onCreate.
			if(t.length()==0) t=" ";
			ObjectModel om = new ObjectModel();
			om.setBody("Record"+"/"+t);
			om.setColor(num);
			om.setName(name);
			// The date records the moment the reminder was made, as hour:minute then
			// month-day-year, not the moment it fires.
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis()+5*60*1000);
			dh.addRemind(om);
			return true;
		}
		
		if(getString(R.string.r15m).equals(item.getTitle())){
			
			String t=text.getText().toString();
			if(t.length()==0) t=" ";
			ObjectModel om = new ObjectModel();
			om.setBody("Record"+"/"+t);
			om.setColor(num);
			om.setName(name);
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			
			// 15*60*1000 = 900000 ms ahead.
			om.setWhen(System.currentTimeMillis()+15*60*1000);
			dh.addRemind(om);
			return true;
		}
		
		if(getString(R.string.r25m).equals(item.getTitle())){
			
			String t=text.getText().toString();
			if(t.length()==0) t=" ";
			ObjectModel om = new ObjectModel();
			om.setBody("Record"+"/"+t);
			om.setColor(num);
			om.setName(name);
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			
			om.setWhen(System.currentTimeMillis()+25*60*1000);
			dh.addRemind(om);
			return true;
		}
		
		if(getString(R.string.r60m).equals(item.getTitle())){
			
			String t=text.getText().toString();
			if(t.length()==0) t=" ";
			ObjectModel om = new ObjectModel();
			om.setBody("Record"+"/"+t);
			om.setColor(num);
			om.setName(name);
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			// 60*60*1000 = 3600000 ms, still well inside int range before it is added to the long
			// time.
			om.setWhen(System.currentTimeMillis()+60*60*1000);
			dh.addRemind(om);
			return true;
		}
		
		else if(getString(R.string.rchoose).equals(item.getTitle())){
			// For a custom time, the reminder is stored only when Save is pressed; Cancel and
			// dismissal store nothing.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);
			final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button save = (Button)dialog.findViewById(R.id.button1);
			Button cancel = (Button)dialog.findViewById(R.id.button2);
			
			save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The Calendar starts at now, so the current seconds and milliseconds carry
					// into the reminder. DatePicker months are 0-based like Calendar.MONTH, so
					// they pass unchanged.
					Calendar c=Calendar.getInstance();
					c.set(Calendar.DATE, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());
					String t=text.getText().toString();
					if(t.length()==0) t=" ";
					ObjectModel om = new ObjectModel();
					om.setBody("Record"+"/"+t);
					om.setColor(num);
					om.setName(name);
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					// Epoch milliseconds, the same unit as the preset branches' currentTimeMillis
					// sums.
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
			return true;
		}
		else
		return false;
	
	}
	
	
	
    public void startrecording(){
    	try {
    		
    		// MediaRecorder needs this order: source, format, output file, encoder, then prepare
    		// and start.
    		recorder = new MediaRecorder();
    		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    		recorder.setOutputFile(audioTmp.getAbsolutePath());
    		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    		recorder.prepare();
    		recorder.start();
    		// Set only after start succeeds, so a failed start leaves the toggle in its
    		// not-recording state.
    		inRecording=true;
    		rec.setBackgroundResource(R.drawable.record);
    		
    		} catch (Exception e) {
    			e.printStackTrace();
    			// On failure the recorder is released and inRecording stays false, so
    			// stoprecording will not be reached for it.
    			recorder.release();
    		}
    		
    		
    }
    
    /**
     * Expects recorder to hold a started recorder. Every caller here calls it only while
     * inRecording is true.
     */
    public void stoprecording(){

		try{
		
			// The recorder is stopped, then reset and released. A stop that fails, as after a
			// very short recording, is swallowed; the recorder is released all the same.
			recorder.stop();
			
		}catch (Exception e) {
		}	
		// reset returns the recorder to idle before release frees it; the field keeps pointing at
		// the released object until the next start.
		recorder.reset();
		recorder.release();
		inRecording=false;
		rec.setBackgroundResource(R.drawable.norecord);
    }
    
    public void stopaudio(){
    	
    	try{
    		
    		player.stop();

    	}catch(Exception e){
    		System.out.println("ERROR in playaudio FUNCTION");
    		
    	}
    }
    
    public void playaudio(){
    	
    	if(!inPlaying){
    	try{
    		// Any previous player is released first, so at most one MediaPlayer is held at a time.
    		if(player!=null) player.release();
    		player = new MediaPlayer();
    	    // Plays whatever is in audioTmp, so it hears this session's recording, or the saved
    	    // one for an existing note.
    	    player.setDataSource(audioTmp.getAbsolutePath());
    		player.prepare();
    		player.start();
    		// Set only after start succeeds. If the file is missing or unreadable, the exception
    		// is printed, and the flag and button stay as they were.
    		inPlaying=true;
    		start.setBackgroundResource(R.drawable.pause);
    		// When playback ends, the button and flag reset, so the next tap builds a fresh player
    		// and plays from the start.
    		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					start.setBackgroundResource(R.drawable.play);
					inPlaying=false;
				}
			});

    	}catch(Exception e){
    		System.out.println("ERROR in playaudio FUNCTION");
    		
    	}
    	}else {
    	
    		// Pausing keeps the player. The next tap takes the other branch, releases it and
    		// starts a new one, so playback restarts from the beginning rather than resuming.
    		player.pause();
    		start.setBackgroundResource(R.drawable.play);
    		inPlaying=false;
    	}
    }
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items that need a saved name, such as delete, shortcut, reminder and password, are added
		// only when isnew is false.
		menu.add(0, HOME_MENU_ID, Menu.NONE, getString(R.string.home)).setShortcut('1', 'h');
		if(!isnew) 	menu.add(0, DELETE_MENU_ID, Menu.NONE, getString(R.string.delete)).setShortcut('4', 'd');
		
		menu.add(0, SHARE_MENU_ID, Menu.NONE, getString(R.string.share)).setShortcut('6', 'm');
		if(!isnew)	menu.add(0, SHORTCUT_MENU_ID, Menu.NONE, getString(R.string.shortcut)).setShortcut('7', 'd');
		
		if(!isnew)	menu.add(0, REMIND_MENU_ID, Menu.NONE, getString(R.string.remind)).setShortcut('7', 'd');
		
		// The boolean stored under the bare note name is the password flag; only one of set or
		// remove is added, depending on it.
		if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)==false) menu.add(0, PASS_MENU_ID, Menu.NONE, getString(R.string.setpass)).setShortcut('4', 'd');
		if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)==true) menu.add(0, UNPASS_MENU_ID, Menu.NONE, getString(R.string.rempass)).setShortcut('4', 'd');
		menu.add(0, BGCOLOR_MENU_ID, Menu.NONE, getString(R.string.bgcolor)).setShortcut('6', 'm');
			
		return true;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The password items are rebuilt each time the menu opens, so after setting or clearing
		// the password the opposite item shows. Removing an absent id does nothing.
		menu.removeItem(UNPASS_MENU_ID);
		menu.removeItem(PASS_MENU_ID);		

		if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)==false) menu.add(0, PASS_MENU_ID, Menu.NONE, getString(R.string.setpass)).setShortcut('4', 'd');
		if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)==true) menu.add(0, UNPASS_MENU_ID, Menu.NONE, getString(R.string.rempass)).setShortcut('4', 'd');		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case DELETE_MENU_ID:
        	// delMode is set before finish, and the database row is removed by name.
        	dh.removeObject(name);
        	delMode=true;
        	finish();
        	return true;
			
		case SHORTCUT_MENU_ID:
			
			// The shortcut replays the extras onCreate reads. The body gets the "Record/" prefix
			// back so the split there still finds the caption.
			Intent shortcutIntent = new Intent(RecordActivity.this, RecordActivity.class);
	  	     shortcutIntent.putExtra("new", false);
	  	     shortcutIntent.putExtra("name", name);
	  	     shortcutIntent.putExtra("body", "Record"+"/"+text.getText().toString());
	  	     shortcutIntent.putExtra("color", num);
	  	     
	  	     shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	     shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	     Intent addIntent = new Intent();
	  	     addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	  	     addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	  	     // The icon resource is looked up by name; an unknown name yields id 0.
	  	     addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(RecordActivity.this, getDrawable(this,"icon64record")));
	  	     addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	  	     sendBroadcast(addIntent);
			return true;

        case SHARE_MENU_ID:
        	share();
        	return true;	
        	
        case HOME_MENU_ID:
      	     Intent in = new Intent(RecordActivity.this, MainActivity.class);
             startActivity(in);
               return true;
       
        case REMIND_MENU_ID:
        	// The focused view must be registered first, otherwise openContextMenu would not build
        	// the items from onCreateContextMenu.
        	registerForContextMenu(this.getCurrentFocus());
			openContextMenu(this.getCurrentFocus());			
			return true;
		
			
		case PASS_MENU_ID:
			
			final Dialog dialog1 = new Dialog(this);
			dialog1.setContentView(R.layout.code3);
			dialog1.setTitle(R.string.setpass);
			dialog1.setCancelable(false);
			final EditText value = (EditText)dialog1.findViewById(R.id.editText1);
			final EditText value2 = (EditText)dialog1.findViewById(R.id.editText2);
			final Button button=(Button)dialog1.findViewById(R.id.button1);
			
			button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Both fields filled and equal: the flag is set and the text stored under
						// name+"pass". Both filled but different: nothing happens and the dialog,
						// not cancelable, stays open. Either field empty: the flag is cleared and
						// the dialog closes.
						if(value.getText().toString().length()>0 && value2.getText().toString().length()>0 ) {
							if(value.getText().toString().equals(value2.getText().toString()))
						{
						PreferenceManager.getDefaultSharedPreferences(RecordActivity.this).edit().putBoolean(name, true).commit();
						PreferenceManager.getDefaultSharedPreferences(RecordActivity.this).edit().putString(name+"pass", value.getText().toString()).commit();
						dialog1.dismiss();
						}
						} else { PreferenceManager.getDefaultSharedPreferences(RecordActivity.this).edit().putBoolean(name, false).commit();
						dialog1.dismiss();
						}
					}
				});
			
			dialog1.show();
			
			return true;
			
		case UNPASS_MENU_ID:
			
			// Only the flag is cleared; the value under name+"pass" is left in preferences.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name, false).commit();
			return true;
			
			
        case MORE_MENU_ID:
        	
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Po"));
			startActivity(browserIntent);
			return true;    
			
			
		case BGCOLOR_MENU_ID:

			// Each colour button sets bgcolor and repaints the text at once. The choice is
			// persisted only when the note is saved on Back.
			final Dialog dialog = new Dialog(this);
			
			dialog.setContentView(R.layout.setcolor);
			dialog.setTitle(R.string.bgcolor);
			dialog.setCancelable(true);
			
			Button btn1 = (Button)dialog.findViewById(R.id.button1);
			Button btn2 = (Button)dialog.findViewById(R.id.button2);
			Button btn3 = (Button)dialog.findViewById(R.id.button3);
			Button btn4 = (Button)dialog.findViewById(R.id.button4);
			Button btn5 = (Button)dialog.findViewById(R.id.button5);
			Button btn6 = (Button)dialog.findViewById(R.id.button6);
			Button btn7 = (Button)dialog.findViewById(R.id.button7);
			Button btn8 = (Button)dialog.findViewById(R.id.button8);
			Button btn9 = (Button)dialog.findViewById(R.id.button9);
			
			btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bgcolor="#fcdd76";
					text.setBackgroundColor(Color.parseColor(bgcolor));					
					dialog.dismiss();
				}
			});
			
			btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#79a0c1";
					text.setBackgroundColor(Color.parseColor(bgcolor));							
					dialog.dismiss();
				}
			});
			
			btn3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#e6e6fa";
					text.setBackgroundColor(Color.parseColor(bgcolor));	
					dialog.dismiss();
				}
			});
			
			btn4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#baffe8";
					text.setBackgroundColor(Color.parseColor(bgcolor));	
					
					dialog.dismiss();
				}
			});
			
			btn5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#e5ff7c";
					text.setBackgroundColor(Color.parseColor(bgcolor));	
					
					dialog.dismiss();
				}
			});
			
			btn6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#f2ddc6";
					text.setBackgroundColor(Color.parseColor(bgcolor));	
					
					dialog.dismiss();
				}
			});
			
			btn7.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					bgcolor="#f6b6ff";
					text.setBackgroundColor(Color.parseColor(bgcolor));										
					dialog.dismiss();
				}
			});
			
			btn8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					bgcolor="#ffbea2";
					text.setBackgroundColor(Color.parseColor(bgcolor));										
					dialog.dismiss();
				}
			});
			
			btn9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					bgcolor="#abffc7";
					text.setBackgroundColor(Color.parseColor(bgcolor));										
					dialog.dismiss();
				}
			});

			dialog.show();
			
					
			return true;
       
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	
    // Looks up a drawable resource id by its name.
    public static int getDrawable(Context context, String name) {
		// junit's Assert throws AssertionFailedError on null instead of returning.
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);
		// getIdentifier returns 0 when the package has no drawable of that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	
public void share(){
		
		// A fixed file name, so each share overwrites the previous copy.
		String value="MyRecord.3gp";
		 
		File from = audioTmp;
		File to = new File(Environment.getExternalStorageDirectory()+"/Notepad/"+value);
		// The recording is copied to the fixed name MyRecord.3gp before it is sent; the note keeps
		// its own.
		try {
			FileUtils.copyFile(from, to);
		} catch (IOException e) {
			// If the copy fails, the method returns and no share chooser is shown.
			return;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
		intent.setType("audio/3gpp");
		
		// The copy is attached as a file Uri, and the MIME type tells receivers it is 3GPP audio.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(to) );
		
		startActivity(Intent.createChooser(intent, "Share Image"));
}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    public void showSave(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.setname));
        final LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        linear.addView(edit);
        alert.setView(linear);
        final int i;
        // New note: records counted plus one. Existing note: num. With 3 records a new note
        // suggests "Record 4" and stores color 4.
        if(isnew) i=dh.getRecordsCount(); else i=num-1;
        edit.setText("Record "+ (i+1));
        
        alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	String t=text.getText().toString();
            	if(t.length()==0) t=" ";
            	ObjectModel om = new ObjectModel();
    			om.setBody("Record"+"/"+t);
    			// The same number as the suggested name, so color and the default name stay in
    			// step.
    			om.setColor(i+1);
    			om.setName(edit.getText().toString());
    			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
    			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
            	dh.addObject(om);
            	// name is updated before saveTask runs, because the rename target is built from
            	// it.
            	name=edit.getText().toString();
            	// The colour key uses the newly entered name, matching what onCreate reads when
            	// the note is reopened.
            	PreferenceManager.getDefaultSharedPreferences(RecordActivity.this).edit().putString(om.getName()+"notecolor", bgcolor).commit();
            	new saveTask().execute();
            }
        });
        
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	// Cancel leaves without saving; the recording stays in temp.3gp.
            	finish();
            }
        });
		alert.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // Back stops a running recording, then saves the note. An existing note is written
    	 // straight away and its recording is moved. A new note first asks for a name.
    	 if (keyCode == KeyEvent.KEYCODE_BACK )
    	{ 
    		// Any recording is stopped first, so the file is complete before it is saved and
    		// renamed.
    		if(inRecording) stoprecording();
    		if(!isnew){
	        	
    			    String t=text.getText().toString();
	            	if(t.length()==0) t=" ";
	            	ObjectModel om = new ObjectModel();
	    			om.setBody("Record"+"/"+t);
	    			om.setColor(num);
	    			om.setName(name);
	    			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy");
	    			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
	    			// The existing note is written again with the current caption and a fresh
	    			// date, under its unchanged name and num.
	    			dh.addObject(om);
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString(name+"notecolor", bgcolor).commit();
					new saveTask().execute();
					finish();	            
			}else{
		        	showSave();
		    		}
	
		// Back is consumed here; the activity closes through finish, not through the default Back
		// handling.
		return true; 
    
    }
    else 
    return super.onKeyDown(keyCode, event);
    };
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case IDD_LOAD_PROGRESS:
			// showDialog builds this dialog once and reuses it. The LoadProgress field is kept so
			// onPostExecute can dismiss it.
			LoadProgress = new ProgressDialog(this);
			LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			LoadProgress.setTitle(getString(R.string.saving));
			LoadProgress.setMessage(getString(R.string.savingrec));
			LoadProgress.setCancelable(false);
			dialog = LoadProgress;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
    
    // Moves the recording file to its final name while a progress dialog is shown.
    public class saveTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Returns null on success and "err" if an exception is thrown; onPostExecute does not
			// look at the result.
			String a=null;
			try{
			
			String value=name+".3gp";
			File from = audioTmp;
			File to = new File(Environment.getExternalStorageDirectory()+"/Notepad/"+value);
			// For example, name "Record 4" moves temp.3gp to Notepad/Record 4.3gp. For an existing
			// note, source and target are the same path.
			from.renameTo(to);

			}catch(Exception e){
				e.printStackTrace();
				a="err";
			}
			return a;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The activity finishes first and then the progress dialog is dismissed, both on the
			// UI thread.
			finish();
			LoadProgress.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner is up during the rename.
			showDialog(IDD_LOAD_PROGRESS);
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the recorder if the activity is destroyed while recording.
		if(inRecording) stoprecording();
	}

    @Override
	public void onStop() {
	
		super.onStop();
	
		// MainActivity.update is called on every stop, including the one after a save finishes
		// this activity.
		MainActivity.update();
		
	}
}
