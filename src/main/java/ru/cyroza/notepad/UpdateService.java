/*
 * Starting the service stores it in the static context field and schedules a repeating wake-up
 * alarm that broadcasts to AlarmController. The alarm fires first at the current time and then
 * every period minutes. Destroying the service clears that field. The static reminds list and pos
 * index are state shared with other classes.
 */
package ru.cyroza.notepad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import ru.cyroza.notepad.models.ObjectModel;

public class UpdateService extends Service{
    @Override
    public void onCreate() {}
    @Override
    public IBinder onBind(Intent arg0) {return null;}

    static Context context;
    public static ArrayList<ObjectModel> reminds = new ArrayList<ObjectModel>();
    public static int pos = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }
    /**
     * Minutes between alarms. With a value of 1, the interval is 1*1000*60*1 = 60,000 ms.
     */
    static int period = 1;
    public void SetAlarm(Context context) {

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmController.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1 * 1000* 60 * period, pi); // Millisec * Second * Minute
    }
    public void CancelAlarm(Context context) {
        // The intent and request code 0 match those in SetAlarm, so the PendingIntent found is the
        // one the alarm holds, and cancel removes it.
        Intent intent = new Intent(context, AlarmController.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        context = this;
        SetAlarm(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}
