/*
 * Runs the editor screen for a single note, both for creating one and for editing an existing one.
 * onCreate reads the launching intent's extras "new", "name", "body" and "color" into fields, and
 * the menu, dialog and lifecycle callbacks keep working on those same fields. The text, text
 * colour and a timestamp go to DataBaseHelper as an ObjectModel, either as a note in onStop or as
 * a reminder from the context menu. The background colour and password state live in default
 * SharedPreferences under keys built from the note name: "<name>notecolor", "<name>" and
 * "<name>pass".
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import ru.cyroza.notepad.models.ObjectModel;

public class AddActivity extends Activity{
	EditText main;
	/**
	 * Kept as a hex string, not an int, because it is written to preferences as text and parsed
	 * again with Color.parseColor whenever it is shown.
	 */
	String bgcolor="#dad07f";
	/**
	 * ARGB text colour; black unless the intent supplies one for an existing note.
	 */
	int color;
	DataBaseHelper dh;
	/**
	 * Identifier of the note in the database and the prefix of every per-note preference key;
	 * stays empty until the note is opened as existing or first saved.
	 */
	String name="";
	/**
	 * True until the note has been saved once in onStop or was opened with "new" set to false; it
	 * switches naming between the stored name and the text prefix.
	 */
	boolean isnew=true;
	/**
	 * Set only by the delete action, so that the onStop which follows finish() does not write the
	 * removed note back.
	 */
	boolean delMode=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        
        main=(EditText)findViewById(R.id.editText1);
        
        color=Color.BLACK;
        
        dh=DataBaseHelper.getHelper(AddActivity.this);
		// Every launching intent must carry extras, because a null bundle fails on the next call;
		// a missing "new" key reads as false, so the note is treated as existing.
		Bundle extras = getIntent().getExtras();

        isnew=extras.getBoolean("new");

		if (!isnew){
			name = extras.getString("name");
			main.setText(extras.getString("body"));
			color=extras.getInt("color");
			main.setTextColor(color);
			// Both reads use the same key and default, so the stored bgcolor string and the
			// painted background start out the same and onStop writes back an unchanged value.
			bgcolor=PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getString(name+"notecolor", "#dad07f");
			main.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getString(name+"notecolor", "#dad07f")));
		}
		
		showAds();
	}
	
	/**
	 * Shows at most one interstitial per "needShowAds" request: the flag is cleared only inside
	 * onAdLoaded, so an ad that never loads leaves the flag set for the next screen.
	 */
	public void showAds(){
		if(PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean("needShowAds", false)){
			// Create the interstitial.
			final InterstitialAd interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-1/1");

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
			
			interstitial.setAdListener(new AdListener(){
				public void onAdLoaded(){
					interstitial.show();
					PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean("needShowAds", false).commit();
				}
			});
		}
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	      // Ids 100 to 108 are only placeholders here; onOptionsItemSelected matches items by
	      // title, not by id.
	      menu.add(0,100,0,getString(R.string.home));
	      menu.add(0,101,0,getString(R.string.color));
	      menu.add(0,102,0,getString(R.string.share));
	      if(!isnew){
	    	  menu.add(0,102,0,getString(R.string.delete));
		      menu.add(0,104,0,getString(R.string.shortcut));
		      menu.add(0,105,0,getString(R.string.remind));
		      // The boolean stored under the bare note name marks the note as password protected,
		      // so only one of "set" and "remove password" is added.
		      if(!PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean(name, false))menu.add(0,106,0,getString(R.string.setpass));
		      if(PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean(name, false))menu.add(0,107,0,getString(R.string.rempass));
	      }
	      menu.add(0,108,0,getString(R.string.bgcolor));
	      return true;
	  }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu m) {
        super.onPrepareOptionsMenu(m);
        m.removeItem(106);
        m.removeItem(107);
        if(!PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean(name, false)&&!isnew)m.add(0,106,0,getString(R.string.setpass));
	    if(PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean(name, false)&&!isnew)m.add(0,107,0,getString(R.string.rempass));
        return true;
    }
	
	
	/**
	 * Autosave. It is skipped after a delete, and for a new note whose text is still empty. A new
	 * note is named after its first 20 characters, so a 30-character text gets a name made of
	 * characters 0 to 19. An existing note keeps its stored name even when its text changes.
	 * Afterwards name is fixed and isnew is false, so later stops update the same record.
	 */
	public void onStop(){
		super.onStop();
		if(!delMode&&!(isnew&&main.getText().length()==0)){
			String name=main.getText().toString();
			if(name.length()>20)name=name.substring(0, 20);
			ObjectModel om=new ObjectModel();
			om.setBody(main.getText().toString());
			om.setColor(color);
			if(!isnew)om.setName(this.name);
			else om.setName(name);
			// Pattern gives hours and minutes on a 24-hour clock, then month, day and a four-digit
			// year.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			dh.addObject(om);
			// Uses om.getName(), not this.name, so a note that is new gets its colour stored under
			// the name it was just given.
			PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(om.getName()+"notecolor", bgcolor).commit();
			this.name=om.getName();
			isnew=false;
			// Static hook that lets the list screen reflect the saved note.
			MainActivity.update();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The offered delays are told apart later by comparing item titles, so each r* string must
	    // be distinct.
	    menu.setHeaderTitle(getString(R.string.remind));
	    menu.add(getString(R.string.r5m));
	    menu.add(getString(R.string.r15m));
	    menu.add(getString(R.string.r25m));
	    menu.add(getString(R.string.r60m));
	    menu.add(getString(R.string.rchoose));
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each fixed choice builds the same ObjectModel as onStop, adds an absolute due time and
        // sends it to addRemind only; the note itself is not saved here.
        if(getString(R.string.r5m).equals(item.getTitle())){
        	String name=main.getText().toString();
			if(name.length()>20)name=name.substring(0, 20);
			ObjectModel om=new ObjectModel();
			om.setBody(main.getText().toString());
			om.setColor(color);
			if(!isnew)om.setName(this.name);
			else om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			// The delay is in milliseconds: 5*1000*60 = 300000, which is five minutes after now.
			om.setWhen(System.currentTimeMillis()+5*1000*60);
			dh.addRemind(om);
        } else if(getString(R.string.r15m).equals(item.getTitle())){
        	String name=main.getText().toString();
			if(name.length()>20)name=name.substring(0, 20);
			ObjectModel om=new ObjectModel();
			om.setBody(main.getText().toString());
			om.setColor(color);
			if(!isnew)om.setName(this.name);
			else om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis()+15*1000*60);
			dh.addRemind(om);
        } else if(getString(R.string.r25m).equals(item.getTitle())){
        	String name=main.getText().toString();
			if(name.length()>20)name=name.substring(0, 20);
			ObjectModel om=new ObjectModel();
			om.setBody(main.getText().toString());
			om.setColor(color);
			if(!isnew)om.setName(this.name);
			else om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			om.setWhen(System.currentTimeMillis()+25*1000*60);
			dh.addRemind(om);
        } else if(getString(R.string.r60m).equals(item.getTitle())){
        	String name=main.getText().toString();
			if(name.length()>20)name=name.substring(0, 20);
			ObjectModel om=new ObjectModel();
			om.setBody(main.getText().toString());
			om.setColor(color);
			if(!isnew)om.setName(this.name);
			else om.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			// 60*1000*60 = 3600000 ms, one hour after now.
			om.setWhen(System.currentTimeMillis()+60*1000*60);
			dh.addRemind(om);
        } else if(getString(R.string.rchoose).equals(item.getTitle())){
        	// The custom picker builds the reminder only when Save is pressed; Cancel or a back
        	// press closes it without storing anything.
        	final Dialog dialog = new Dialog(AddActivity.this);
		    dialog.setContentView(R.layout.settime);
		    dialog.setTitle(R.string.rchoose);
		    dialog.setCancelable(true);
		    final DatePicker dp=(DatePicker)dialog.findViewById(R.id.datePicker1);
		    final TimePicker tp=(TimePicker)dialog.findViewById(R.id.timePicker1);
		    tp.setIs24HourView(true);
		    Button save=(Button)dialog.findViewById(R.id.button1);
		    Button cancel=(Button)dialog.findViewById(R.id.button2);
		    save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The calendar starts at the current instant, and only the date, hour and
					// minute are replaced. Seconds and milliseconds therefore carry over from now,
					// and a moment already past is stored unchanged.
					Calendar c= Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());
					
					String name=main.getText().toString();
					if(name.length()>20)name=name.substring(0, 20);
					ObjectModel om=new ObjectModel();
					om.setBody(main.getText().toString());
					om.setColor(color);
					if(!isnew)om.setName(AddActivity.this.name);
					else om.setName(name);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					// Converts the calendar to epoch milliseconds, the same unit as the
					// fixed-delay branches.
					om.setWhen(c.getTime().getTime());
					dh.addRemind(om);
					dialog.dismiss();
				}
			});
		    cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    dialog.show();
        } else
            return false;
        // Only a recognised reminder title reaches this line; any other title returns false above
        // so other handlers can take it.
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// Dispatch compares the item title with localised strings, so when two items share a title
		// only the first matching branch runs.
		if(item.getTitle().equals(getString(R.string.color))){
			// The picker starts at the current text colour. OK only recolours the text in memory;
			// it reaches the database on the next onStop.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			        @Override
			        public void onOk(AmbilWarnaDialog dialog, int col) {
			            color=col;
			            main.setTextColor(color);
			        }
			        @Override
			        public void onCancel(AmbilWarnaDialog dialog) {
			           
			        }
			});
			dialog.show();
		} else if(item.getTitle().equals(getString(R.string.remind))){
			// Registers whatever view currently has focus so that openContextMenu can show the
			// reminder choices from onCreateContextMenu.
			registerForContextMenu(getWindow().getCurrentFocus());
	        openContextMenu(getWindow().getCurrentFocus());
		}else if(item.getTitle().equals(getString(R.string.share))){
			// Sends the raw note text through the system chooser; nothing is saved.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, main.getText().toString());
			AddActivity.this.startActivity(Intent.createChooser(sharingIntent,getString(R.string.shareus)));
		}
		else if(item.getTitle().equals(getString(R.string.save))){
		    // Asks for a name, saves the text under that typed name with the current colour and
		    // closes the screen; the field is prefilled with the current name.
		    AlertDialog.Builder alert = new AlertDialog.Builder(AddActivity.this);
		    final EditText input = new EditText(AddActivity.this);
		    input.setText(name);
		    alert.setView(input);

		    alert.setTitle(getString(R.string.entername));
		    alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    String name = input.getText().toString();
		    ObjectModel om=new ObjectModel();
			  om.setBody(main.getText().toString());
			  om.setColor(color);
			  om.setName(name);
			  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			  om.setDate(sdf.format(new Date(System.currentTimeMillis())));
			  dh.addObject(om);
			  PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(AddActivity.this.name 
					  + "notecolor", bgcolor).commit();
		    finish();
		    }
		    });
		    alert.setNegativeButton(getString(R.string.cancel),
		    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      dialog.cancel();
		    }
		    });

		    alert.show();
		} else if(item.getTitle().equals(getString(R.string.delete))){
			// Removes the record by its current name, then sets delMode before finish() so the
			// autosave in onStop is skipped.
			dh.removeObject(name);
			delMode=true;
			finish();
		}else if(item.getTitle().equals(getString(R.string.mapps))){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Po"));
			startActivity(browserIntent);
		} else if(item.getTitle().equals(getString(R.string.home))){
			Intent in = new Intent(AddActivity.this, MainActivity.class);
			startActivity(in);
		} else if(item.getTitle().equals(getString(R.string.shortcut))){
			// Carries the extras onCreate reads, with "new" false, so the home-screen shortcut
			// reopens this note with the body and colour it had when the shortcut was made.
			Intent shortcutIntent = new Intent(AddActivity.this, AddActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", main.getText().toString());
			shortcutIntent.putExtra("color", color);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
			                   Intent.ShortcutIconResource.fromContext(AddActivity.this , getDrawable(AddActivity.this,"icon64text")));
			// Uses the launcher's install-shortcut broadcast; the result depends on the launcher
			// handling that action.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(addIntent);
		} else if(item.getTitle().equals(getString(R.string.setpass))){
			// custom dialog
			final Dialog dialog = new Dialog(AddActivity.this);
		    // The dialog can't be cancelled, so it closes only from the button.
		    dialog.setContentView(R.layout.code3);
		    dialog.setTitle(R.string.setpass);
		    dialog.setCancelable(false);
		    final EditText value=(EditText)dialog.findViewById(R.id.editText1);
		    final EditText value2=(EditText)dialog.findViewById(R.id.editText2);
		    Button button=(Button)dialog.findViewById(R.id.button1);
		    button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Both fields filled and equal sets the flag and stores the text under
					// "<name>pass". Both filled but different leaves the dialog open with nothing
					// changed. If either field is empty, the flag is cleared and the dialog
					// closes.
					if(value.getText().toString().length()>0&&value2.getText().toString().length()>0){
						if(value.getText().toString().equals(value2.getText().toString())){
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, true).commit();
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(name+"pass", value.getText().toString()).commit();
							dialog.dismiss();
						}
						
					}else{
						PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, false).commit();
						dialog.dismiss();
					}
				}
			});
		    dialog.show();
		} else if(item.getTitle().equals(getString(R.string.rempass))){
			// Clears only the boolean flag; the "<name>pass" entry stays as it was.
			PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, false).commit();
		} else if(item.getTitle().equals(getString(R.string.bgcolor))){
			// custom dialog
			final Dialog dialog = new Dialog(AddActivity.this);
		    // Nine buttons each pick a fixed hex colour, repaint the editor and close the dialog.
		    // The choice is held in bgcolor and written to preferences in onStop or by the save
		    // action.
		    dialog.setContentView(R.layout.setcolor);
		    dialog.setTitle(R.string.bgcolor);
		    dialog.setCancelable(true);
		    Button button1=(Button)dialog.findViewById(R.id.button1);
		    Button button2=(Button)dialog.findViewById(R.id.button2);
		    Button button3=(Button)dialog.findViewById(R.id.button3);
		    Button button4=(Button)dialog.findViewById(R.id.button4);
		    Button button5=(Button)dialog.findViewById(R.id.button5);
		    Button button6=(Button)dialog.findViewById(R.id.button6);
		    Button button7=(Button)dialog.findViewById(R.id.button7);
		    Button button8=(Button)dialog.findViewById(R.id.button8);
		    Button button9=(Button)dialog.findViewById(R.id.button9);
		    
		    button1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#fcdd76";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#79a0c1";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#e6e6fa";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#baffe8";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button5.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#e5ff7c";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button6.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#f2ddc6";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button7.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#f6b6ff";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button8.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#ffbea2";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    button9.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bgcolor = "#abffc7";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
		    dialog.show();
		} return true;
	}
	

/**
 * Resolves a drawable's resource id from its name in this package; getIdentifier returns 0 when no
 * such resource exists, and the asserts throw if either argument is null.
 */
public static int getDrawable(Context context, String name) {
    Assert.assertNotNull(context);
    Assert.assertNotNull(name);
    return context.getResources().getIdentifier(name, "drawable",
        context.getPackageName()); }
}
