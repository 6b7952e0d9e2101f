/*
 * Lets the user view, rotate and caption a photo note, then stores it as a database row plus a PNG
 * file on external storage. onCreate does one of two things. For an existing note it loads the
 * image from the Notepad folder and takes the text and sequence number from the intent extras. For
 * a new note it starts from a copy of MainActivity.cambmp. Pressing back starts the save: an
 * existing note is saved again under its current name, while a new one first goes through the
 * naming dialog in showSave. Both paths end in saveTask, which writes the bitmap and closes the
 * activity. Each note's password flag, password and background colour live in default shared
 * preferences, under keys built from the note name.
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

public class GalleryTextActivity extends Activity
{
	ImageView photo;
	Button turn;
	EditText text;
	
	/**
	 * Current image shown in photo; each rotation replaces it, and both share and saveTask write
	 * it out.
	 */
	Bitmap photoBitmap;
	Bitmap bmp;
	Bitmap bg;
	
	/**
	 * Database access, obtained in onCreate and used for saving, deleting and adding reminders.
	 */
	DataBaseHelper dh;
	
	/**
	 * Note name, set only for existing notes until showSave runs; it keys the PNG file, the
	 * database row and the preference entries.
	 */
	String name;
	
	boolean erase = false;
	/**
	 * True when the note was started from a fresh photo; it decides which menu items appear and
	 * whether back opens the naming dialog.
	 */
	boolean isnew = false;
	boolean delMode = false;
	int count = 0;
	/**
	 * Hex background colour for the text field; the colour dialog replaces it, and every save
	 * stores it under name+"notecolor".
	 */
	String bgcolor = "#dad07f";
	
	/**
	 * Item ids are offsets from Menu.FIRST; onOptionsItemSelected dispatches on these values.
	 */
	private static final int HOME_MENU_ID = Menu.FIRST+10;
	private static final int DELETE_MENU_ID = Menu.FIRST+4;
	private static final int SHARE_MENU_ID = Menu.FIRST+8;
	private static final int MORE_MENU_ID = Menu.FIRST+6;
	private static final int SHORTCUT_MENU_ID = Menu.FIRST+9;
	private static final int REMIND_MENU_ID = Menu.FIRST+11;
	private static final int PASS_MENU_ID = Menu.FIRST+12;
	private static final int UNPASS_MENU_ID = Menu.FIRST+13;
	private static final int BGCOLOR_MENU_ID = Menu.FIRST+14;
	
	/**
	 * Assigned in onCreateDialog when saveTask calls showDialog; saveTask later dismisses it
	 * through this field.
	 */
	ProgressDialog LoadProgress;
	private static final int IDD_LOAD_PROGRESS = 1;
	
	/**
	 * Sequence number passed in as the "color" extra; it feeds the default name in showSave and
	 * the color field of saved rows and reminders.
	 */
	int num;

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phototext);
        
        // Pan mode shifts the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
       
        photo = (ImageView)findViewById(R.id.imageView1);
        
        text = (EditText)findViewById(R.id.editText1);
        turn = (Button)findViewById(R.id.button1);
        
        // The "new" flag is read unconditionally, so the launching intent must carry extras.
        Bundle extras = getIntent().getExtras();
        
        isnew = extras.getBoolean("new");
        
        if(!isnew)
        {
        	num = extras.getInt("color");
        	
        	name = extras.getString("name");
        	
        	// decodeFile returns null when the PNG is absent, which leaves the image view empty.
        	photoBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+"/Notepad/"+name+".png");
        	
        	// The body is stored as a type prefix, a slash and the text. Splitting with limit 2
        	// keeps any slashes inside the text, so "GalleryText/a/b" gives "a/b". The body must
        	// contain a slash for index 1 to exist.
        	text.setText(extras.getString("body").split("/", 2)[1]);
        
        	// The stored colour is read into bgcolor and again for the view; both fall back to the
        	// same default hex value.
        	bgcolor = PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getString(name+"notecolor", "#dad07f");
            text.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getString(name+"notecolor", "#dad07f")));
        }
        else
        {
        	// copy with true gives a new mutable bitmap, so rotating here works on this copy
        	// rather than on MainActivity.cambmp itself.
        	photoBitmap = MainActivity.cambmp.copy(MainActivity.cambmp.getConfig(),true);
        }
        
        photo.setImageBitmap(photoBitmap);
        
        
        dh = DataBaseHelper.getHelper(this);
        
        
        // Makes sure the Notepad folder exists before share or saveTask write into it.
        checkAndCreateDirectory("/Notepad");
        
        
        turn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				// Each press builds a new bitmap turned a further 90 degrees, so four presses
				// return the image to where it started.
				photoBitmap = rotate(photoBitmap, 90);
				
				photo.setImageBitmap(photoBitmap);
			}
		});
        
        
        showAds();
    }
	
	/**
	 * Shows one interstitial when the needShowAds preference is true. Once the ad has loaded and
	 * been shown, the flag is cleared, so later opens skip the ad until the flag is set again.
	 */
	public void showAds()
	{
		if(PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getBoolean("needShowAds", false))
		{
			final InterstitialAd mInterstitialAd = new InterstitialAd(GalleryTextActivity.this);
			mInterstitialAd.setAdUnitId("ca-app-pub-1/1");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			
			final Context activity = GalleryTextActivity.this;
			
			mInterstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded() 
				{
					mInterstitialAd.show();
					
					// commit writes the cleared flag synchronously.
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("needShowAds", false).commit();
				}
			});
		}
	}
	
	/**
	 * Creates the folder under the external storage root, with any missing parents; a folder that
	 * already exists is left as it is.
	 */
	public void checkAndCreateDirectory(String dirName)
	{
		File new_dir = new File( Environment.getExternalStorageDirectory() + dirName );

		if( !new_dir.exists() )
		{
			new_dir.mkdirs();
       	}
	}
	
	
	/**
	 * Returns a new bitmap rotated by degree, and createBitmap repositions the result so it starts
	 * at zero. For 90 degrees, a 400x300 source gives a 300x400 result. Passing filter=true
	 * smooths the resampling.
	 */
	public static Bitmap rotate(Bitmap src, float degree) 
	{
		Matrix matrix = new Matrix();
		
		matrix.postRotate(degree);
		
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
	
	/**
	 * Builds the menu. Delete, password, shortcut and reminder items need an existing note, so
	 * they are added only when isnew is false. Only one of set-password and remove-password
	 * appears, chosen by the boolean stored under the note name.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, HOME_MENU_ID, 0, getString(R.string.home)).setShortcut('1', 'h');
		if(!isnew)
		{
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete)).setShortcut('4', 'd');
		}
		if(!isnew)
		{
			if(!PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getBoolean(name, false))
			{
				menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass)).setShortcut('4', 'd');
			}
		}
		if(!isnew)
		{
			if(PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getBoolean(name, false))
			{
				menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass)).setShortcut('4', 'd');
			}
		}
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut('6', 'm');
		if(!isnew)
		{
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut)).setShortcut('7', 'd');
		}
		if(!isnew)
		{
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind)).setShortcut('7', 'd');
		}
		menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor)).setShortcut('6', 'm');
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs before each display: it removes both password items and adds back the one that
		// matches the current flag, so a password set or removed since the last showing is
		// reflected.
		super.onPrepareOptionsMenu(menu);
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);
		if(!isnew)
		{
			if(!PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getBoolean(name, false))
			{
				menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass)).setShortcut('4', 'd');
			}
		}
		if(!isnew)
		{
			if(PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).getBoolean(name, false))
			{
				menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass)).setShortcut('4', 'd');
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case DELETE_MENU_ID:
			{
				// Removes this note's database row by name, then closes the activity.
				dh.removeObject(name);
				
				delMode = true;
				finish();
				return true;
			}
			case MORE_MENU_ID:
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(browserIntent);
				return true;
			}
			case SHARE_MENU_ID:
			{
				share();
				
				return true;
			}
			case SHORTCUT_MENU_ID:
			{
				// The shortcut intent carries the same extras onCreate reads, with the body
				// rebuilt as prefix/text so that the split in onCreate recovers the text.
				Intent shortcutIntent = new Intent(this,GalleryTextActivity.class);
		        
				shortcutIntent.putExtra("new", false);
				shortcutIntent.putExtra("name", name);
				shortcutIntent.putExtra("body", "GalleryText/"+text.getText().toString());
				shortcutIntent.putExtra("color", num);
		        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        Intent addIntent = new Intent();
		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		        // The icon id is resolved by resource name through getDrawable.
		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, getDrawable(this, "icon64gallery")));
		        // Launcher broadcast action that installs a home-screen shortcut.
		        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		        
		        sendBroadcast(addIntent);
				return true;
			}
			case HOME_MENU_ID:
			{
				Intent in = new Intent(GalleryTextActivity.this, MainActivity.class);
				
				startActivity(in);
				
				return true;
			}
			case REMIND_MENU_ID:
			{
				// Registers the focused view and opens its context menu at once, so the reminder
				// choices come from onCreateContextMenu.
				registerForContextMenu(getCurrentFocus()); 
				openContextMenu(getCurrentFocus());
				return true;
			}
			case PASS_MENU_ID:
			{
				// The dialog cannot be cancelled. If both fields are filled and equal, it stores
				// the flag and the password and closes. If both are filled but differ, it stays
				// open. If either field is empty, it clears the flag and closes.
				final Dialog dialog = new Dialog(GalleryTextActivity.this);
	        	
				dialog.setContentView(R.layout.code3);
	
				dialog.setTitle(R.string.setpass);
				
				dialog.setCancelable(false);
				
				final EditText   value = (EditText) dialog.findViewById(R.id.editText1);
				final EditText   value2 = (EditText) dialog.findViewById(R.id.editText2);
				final Button   save = (Button) dialog.findViewById(R.id.button1);
				
				save.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		if(value.getText().toString().length() > 0 && value2.getText().toString().length() > 0)
		        		{
		        			if(value.getText().toString().equals(value2.getText().toString()))
		        			{
		        				PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putBoolean(name, true).commit();
		        				PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putString(name+"pass", value.getText().toString()).commit();
		        				dialog.dismiss();
		        			}
		        		}
		        		else
		        		{
		        			PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putBoolean(name, false).commit();
		        			dialog.dismiss();
		        		}
		            }
		        });
		
				dialog.show();
				
				return true;
			}
			case UNPASS_MENU_ID:
			{
				// Only the flag is cleared; the string under name+"pass" stays in preferences.
				PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putBoolean(name, false).commit();
				
				return true;
			}
			
			case BGCOLOR_MENU_ID:
	        {
	        	// Each of the nine buttons sets bgcolor to its hex value, repaints the text field
	        	// and closes the dialog; the choice is stored only when the note is saved.
	        	final Dialog dialog = new Dialog(GalleryTextActivity.this);
	        	
				dialog.setContentView(R.layout.setcolor);

				dialog.setTitle(R.string.bgcolor);
				
				dialog.setCancelable(true);
				
				Button   btn1 = (Button) dialog.findViewById(R.id.button1);
				Button   btn2 = (Button) dialog.findViewById(R.id.button2);
				Button   btn3 = (Button) dialog.findViewById(R.id.button3);
				Button   btn4 = (Button) dialog.findViewById(R.id.button4);
				Button   btn5 = (Button) dialog.findViewById(R.id.button5);
				Button   btn6 = (Button) dialog.findViewById(R.id.button6);
				Button   btn7 = (Button) dialog.findViewById(R.id.button7);
				Button   btn8 = (Button) dialog.findViewById(R.id.button8);
				Button   btn9 = (Button) dialog.findViewById(R.id.button9);
				
				btn1.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#fcdd76";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn2.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#79a0c1";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn3.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#e6e6fa";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn4.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#baffe8";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn5.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#e5ff7c";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn6.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#f2ddc6";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn7.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#f6b6ff";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn8.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#ffbea2";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
				btn9.setOnClickListener(new View.OnClickListener() 
				{
		        	public void onClick(View v) 
		        	{
		        		bgcolor = "#abffc7";
		        		text.setBackgroundColor(Color.parseColor(bgcolor));
		        		dialog.dismiss();
		        	}
		        });
				
	 
				dialog.show();
				return true;
	        }
		}
		
		// Ids not handled above fall through to the framework.
		return(super.onOptionsItemSelected(item));
	}
	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, v, menuInfo);
       
        // Item titles double as identifiers: onContextItemSelected matches on these same strings.
        menu.setHeaderTitle(getString(R.string.remind)); 

        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
        // Each preset stores a reminder copy of the note with when set to now plus minutes*60000
        // ms; for 5 minutes that is 300000 ms. date records when the reminder was created, not
        // when it fires.
        if (getString(R.string.r5m).equals(item.getTitle())) 
        {
        	String t = text.getText().toString();
	    	
	    	 // Empty text is stored as a single space.
	    	 if(t.length() == 0) t = " ";
			
			 ObjectModel om = new ObjectModel();
			 
			 om.setBody("GalleryText/"+t);
			 om.setColor(num);
		     om.setName(name);
		     
		     SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
		     
		     om.setDate(sdf.format(new Date(System.currentTimeMillis())));
		     
		     om.setWhen(System.currentTimeMillis()+5*60000);
		     
		     dh.addRemind(om);
        }
        else if (getString(R.string.r15m).equals(item.getTitle())) 
        {
        	String t = text.getText().toString();
	    	
	    	if(t.length() == 0) t = " ";
			
			ObjectModel om = new ObjectModel();
			 
			om.setBody("GalleryText/"+t);
			om.setColor(num);
		    om.setName(name);
		     
		    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
		     
		     om.setDate(sdf.format(new Date(System.currentTimeMillis())));
		     
		     om.setWhen(System.currentTimeMillis()+15*60000);
		     
		     dh.addRemind(om);
        }
        else if (getString(R.string.r25m).equals(item.getTitle())) 
        {
        	String t = text.getText().toString();
	    	
	    	if(t.length() == 0) t = " ";
			
			ObjectModel om = new ObjectModel();
			 
			om.setBody("GalleryText/"+t);
			om.setColor(num);
		    om.setName(name);
		     
		     SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
		     
		     om.setDate(sdf.format(new Date(System.currentTimeMillis())));
		     
		     om.setWhen(System.currentTimeMillis()+25*60000);
		     
		     dh.addRemind(om);
        }
        else if (getString(R.string.r60m).equals(item.getTitle())) 
        {
        	String t = text.getText().toString();
	    	
	    	if(t.length() == 0) t = " ";
			
			ObjectModel om = new ObjectModel();
			 
			om.setBody("GalleryText/"+t);
			om.setColor(num);
		    om.setName(name);
		     
		     SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
		     
		     om.setDate(sdf.format(new Date(System.currentTimeMillis())));
		     
		     om.setWhen(System.currentTimeMillis()+60*60000);
		     
		     dh.addRemind(om);
        }
        else if (getString(R.string.rchoose).equals(item.getTitle())) 
        {
        	final Dialog dialog = new Dialog(GalleryTextActivity.this);
        	
			dialog.setContentView(R.layout.settime);

			dialog.setTitle(R.string.rchoose);
			
			dialog.setCancelable(true);
			
			final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker1);
			
			final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			
			Button   save = (Button) dialog.findViewById(R.id.button1);
			Button   cancel = (Button) dialog.findViewById(R.id.button2);
			
			save.setOnClickListener(new View.OnClickListener() 
			{
	        	public void onClick(View v) 
	        	{
	        		// The Calendar starts at the current moment, so seconds and milliseconds keep
	        		// their present values; only day, month, year, hour and minute are replaced.
	        		// DatePicker months are zero-based, like Calendar.MONTH.
	        		Calendar c = Calendar.getInstance();
	        		c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
	        		c.set(Calendar.MONTH, dp.getMonth());
	        		c.set(Calendar.YEAR, dp.getYear());
	        		
	        		c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
	        		c.set(Calendar.MINUTE, tp.getCurrentMinute());
	        		
	        		String t = text.getText().toString();
	    	    	
	    	    	if(t.length() == 0) t = " ";
					
					ObjectModel om = new ObjectModel();
					 
					om.setBody("GalleryText/"+t);
					om.setColor(num);
				    om.setName(name);
				     
				     SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
				     
				     om.setDate(sdf.format(new Date(System.currentTimeMillis())));
				     
				     om.setWhen(c.getTime().getTime());
				     
				     dh.addRemind(om);
	        		
	        		dialog.dismiss();
	        	}
	        });
			
			cancel.setOnClickListener(new View.OnClickListener() 
			{
	        	public void onClick(View v) 
	        	{
	        		dialog.dismiss();
	        	}
	        });

			dialog.show();
        }
        else return false;
        
		return true;
	}
	
	/**
	 * Looks up a drawable id by its resource name in this app's package; getIdentifier returns 0
	 * when no such drawable exists. A null context or name fails the assertions.
	 */
	public static int getDrawable(Context context, String name) 
	{
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * Writes the current bitmap to the fixed file NotepadSharing.png in the Notepad folder,
	 * overwriting any earlier share, then opens a chooser for ACTION_SEND. If writing throws, the
	 * method returns without sharing. PNG is lossless, so the quality value 85 has no effect.
	 */
	public void share()
	{
		String value = "NotepadSharing";

		String path = Environment.getExternalStorageDirectory().toString()+"/Notepad";
		
		File file = new File(path, value + ".png");
		
		try 
		{
	        OutputStream fOut = new FileOutputStream(file);
	        photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
	        fOut.flush();
	        fOut.close();
	    } catch (Exception e) {return;}
		
		Intent share = new Intent(Intent.ACTION_SEND); 
		share.setType("image/png"); 
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
		
		startActivity(Intent.createChooser(share, "Share Image"));
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Asks for a name before saving a new note, with the default name and stored number taken from
	 * a sequence. For a new note when there are 3 gallery-text rows, i is 3, the field shows
	 * "GalleryText 4" and the row gets color 4. For an existing note with num 5, i is 4, which
	 * gives "GalleryText 5" and color 5.
	 */
	@SuppressWarnings("deprecation")
	public void showSave()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.setname));

		LinearLayout linear=new LinearLayout(GalleryTextActivity.this);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		final EditText edit=new EditText(GalleryTextActivity.this);
		
		linear.addView(edit);
		
		alert.setView(linear);
		
		int i = 0;
		String names = null;
		
		if(isnew)
		{
			i = dh.getGalleryTextCount();
			names = "GalleryText "+(i+1);
		}
		else
		{
			i = (num-1);
			names = "GalleryText "+((i+1));
		}
		
		edit.setText(names);
		
		final int baseCount = i;

		alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
		  	{
		    	String t = text.getText().toString();
		    	
		    	if(t.length() == 0) t = " ";
				
				ObjectModel om = new ObjectModel();
				 
				om.setBody("GalleryText/"+t);
				om.setColor(baseCount+1);
			    om.setName(edit.getText().toString());
			    
			    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			    
			    om.setDate(sdf.format(new Date(System.currentTimeMillis())));
				
				// The row, the colour preference and the PNG file all use the name as typed at
				// this moment, so they stay keyed together.
				dh.addObject(om);
				
				PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putString(om.getName()+"notecolor", bgcolor).commit();
				
				new saveTask().execute(edit.getText().toString());
		  	}
		});
		
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        	// Cancel discards the new note and closes the activity.
	        	finish();
	        }
		});
		
		alert.show();
	}
	
	/**
	 * Writes photoBitmap to a PNG named after the note, off the main thread, while a spinner
	 * shows, then closes the activity. onPreExecute must run first: its showDialog call makes
	 * onCreateDialog assign LoadProgress, which onPostExecute later dismisses.
	 */
	public class saveTask extends AsyncTask<String, String, String> 
	{
	    @Override
	    protected void onPreExecute() 
	    {
	        showDialog(IDD_LOAD_PROGRESS);
	    }
	 
	    @Override
	    protected String doInBackground(String... uri) 
	    {
	        try 
	        {
	        	// The only argument is the note name, which becomes the file name.
	        	String value = uri[0];

	    		String path = Environment.getExternalStorageDirectory().toString() + "/Notepad";
	    		
	    		File file = new File(path, value + ".png");
	    		
	    		try 
	    		{
	    	        // Write errors are caught here, so the task still returns null and the
	    	        // activity closes.
	    	        OutputStream fOut = new FileOutputStream(file);
	    	        photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
	    	        fOut.flush();
	    	        fOut.close();
	    	    } catch (Exception e) {}
	    	    
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	            return "err";
	        }
	        
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String result) 
	    {
	        finish();
	        
			LoadProgress.dismiss();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed. An existing note is saved again under its name and then closed by
		// saveTask; a new note goes to the naming dialog instead. Every other key gets the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			if(!isnew)
			{
				String t = text.getText().toString();
		    	
		    	if(t.length() == 0) t = " ";
				
				ObjectModel om = new ObjectModel();
				 
				om.setBody("GalleryText/"+t);
				om.setColor(num);
			    om.setName(name);
			    
			    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
			    
			    om.setDate(sdf.format(new Date(System.currentTimeMillis())));
				
				// Saves the text again under the unchanged name with the original num, alongside
				// the colour and the image file.
				dh.addObject(om);
				
				PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putString(name+"notecolor", bgcolor).commit();
				
				new saveTask().execute(name);
			}
			else
			{
				showSave();
			}
        }
        else return super.onKeyDown(keyCode, event);
		return true;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        // Only IDD_LOAD_PROGRESS is known, and any other id gives null. The spinner cannot be
        // cancelled, so it stays until saveTask dismisses it.
        switch(id) 
        {
            case IDD_LOAD_PROGRESS:
            	LoadProgress = new ProgressDialog(GalleryTextActivity.this);
            	LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	LoadProgress.setTitle(getString(R.string.saving));
            	LoadProgress.setMessage(getString(R.string.savingimg));
            	LoadProgress.setCancelable(false);
                dialog = LoadProgress;
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Calls MainActivity.update each time this screen stops, whether after saving, deleting or
		// leaving through the home item.
		MainActivity.update();
	}
}
