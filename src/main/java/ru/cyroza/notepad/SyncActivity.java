/*
 * Shows a form for a recurring schedule, fills its controls from the default shared preferences,
 * and on Save writes them back and stores the next due time in "nextb". The daily choice stores a
 * next time one day ahead and a period of one day. The weekly choice computes the next occurrence
 * of the chosen weekday, hour and minute. The activity then finishes.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;

public class SyncActivity extends Activity {
	Spinner dow;
	CheckBox use;
	RadioButton rb1,rb2;
	TimePicker tp;
	Button save;
	RelativeLayout bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);
	    use = (CheckBox)findViewById(R.id.checkBox1);
	    rb1 = (RadioButton)findViewById(R.id.radio0);
	    rb2 = (RadioButton)findViewById(R.id.radio1);
	    dow = (Spinner)findViewById(R.id.spinner1);
	    tp = (TimePicker)findViewById(R.id.timePicker1);

	    save = (Button)findViewById(R.id.button1);
	    
	    // The language resource picks the day names. Both arrays keep Sunday first and the same
	    // order, so a saved "dow" index means the same day in either language and still maps to
	    // Calendar.DAY_OF_WEEK by adding one.
	    if(getString(R.string.lang).equals("en")){//en
	         String days[] = {
	        		 "Sunday",
	        		 "Monday",
	        		 "Tuesday",
	        		 "Wednesday",
	        		 "Thursday",
	        		 "Friday",
	        		 "Saturday"
	         };
	         ArrayAdapter<String> days_arr = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,days);
	         days_arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         dow.setAdapter(days_arr);
	     }else{
	         String days[] = {
	        		 "Воскресенье",
	        		 "Понедельник",
	        		 "Вторник",
	        		 "Среда",
	        		 "Четверг",
	        		 "Пятница",
	        		 "Суббота"
	         };
	         ArrayAdapter<String> days_arr = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,days);
	         days_arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         dow.setAdapter(days_arr);
	     }
	    
	    // Missing keys fall back to defaults: "use" is off, the first radio ("ed") is on and the
	    // second ("ew") is off, and the day index is 0, which is Sunday.
	    use.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use", false));
	    rb1.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ed", true));
	    rb2.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ew", false));
	    dow.setSelection(PreferenceManager.getDefaultSharedPreferences(this).getInt("dow", 0));
	    tp.setIs24HourView(true);
	    bg = (RelativeLayout)findViewById(R.id.bg);
		// The background uses the saved "color" int, or the fixed default color when none is
		// stored.
		bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dad07f")));
		
		save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Each value is put and committed as its own synchronous edit, so all four
				// settings are written before the schedule is computed.
				PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("use", use.isChecked()).commit();
				PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("ed", rb1.isChecked()).commit();
				PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("ew", rb2.isChecked()).commit();
				PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putInt("dow", dow.getSelectedItemPosition()).commit();
				if(use.isChecked()){
					if(rb1.isChecked()){
						// 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int before it
						// is widened to long. With the current time t, the next time stored is t +
						// 86,400,000.
						PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("nextb", (System.currentTimeMillis()+(1000*60*60*24))).commit();
						PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("period", (1000*60*60*24)).commit();
					}else{
						Calendar c = Calendar.getInstance();
						// Calendar.SUNDAY is 1 and SATURDAY is 7, so the spinner position is
						// shifted by one: Wednesday at position 3 becomes 4. A day and time already
						// past in the current week move to the next week. Seconds and
						// milliseconds keep their current values.
						c.set(Calendar.DAY_OF_WEEK, dow.getSelectedItemPosition()+1);
						c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
						c.set(Calendar.MINUTE, tp.getCurrentMinute());
						// Example: saving on a Tuesday with Monday 09:00 selected gives this
						// week's Monday, which is earlier than now, so adding 7 days lands on next
						// Monday at 09:00.
						if(c.getTimeInMillis()<=System.currentTimeMillis())c.add(Calendar.DAY_OF_YEAR, 7);
						PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("nextb", c.getTime().getTime()).commit();						
					}
				}
				// The screen closes only after Save, and leaving it any other way writes nothing.
				finish();
			}});
	}
	

}
