/*
 * Checks MainActivity's notes list: row order, the icon and marks on each row, which editor a tap
 * opens, password locking, the row buttons for folder, rename and delete, and the home-screen
 * widget. It also follows the start-up path from MainActivity through UpdateService to an alarm
 * that targets AlarmController. Locking uses two preferences per note: a true boolean under the
 * note's name and the password under the name plus "pass". Row views come from the adapter after
 * idling the main looper, and icons are compared by the drawable resource id they were created
 * from.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import ru.cyroza.notepad.models.ObjectModel;

/** The notes list, its rows, locked notes and the widget. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static View row(MainActivity main, int position) {
        ListView lv = (ListView) main.findViewById(R.id.listView1);
        ShadowLooper.idleMainLooper();
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Robolectric records which resource each drawable came from, so icons can be compared with
     * R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsNotesNewestFirstWithMarksAndArmsTheAlarm() {
        // "shopping" is added first with a ShopList body and "hello" second with plain text; the
        // later note is shown first.
        App.db().addObject(App.note("shopping", "ShopList/x", 1));
        App.db().addObject(App.note("hello", "hello", 2));
        // A true preference under a note's name locks it, so the "hello" row shows imageView5 and
        // the other row hides it.
        App.prefs().edit().putBoolean("hello", true).commit();
        // A reminder due in one minute on "shopping" shows imageView4 on that row only.
        ObjectModel due = App.note("shopping", "ShopList/x", 1);
        due.setWhen(System.currentTimeMillis() + 60000);
        App.db().addRemind(due);

        MainActivity main = App.launch(MainActivity.class);
        ListView lv = (ListView) main.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        View newest = row(main, 0);
        View older = row(main, 1);
        assertEquals("hello", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.note, icon(newest));
        assertEquals(R.drawable.iconbasket, icon(older));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.imageView5).getVisibility());
        assertEquals(View.GONE, older.findViewById(R.id.imageView5).getVisibility());
        assertEquals(View.VISIBLE, older.findViewById(R.id.imageView4).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.imageView4).getVisibility());
        assertTrue(App.file("Notepad").isDirectory());

        // MainActivity starts UpdateService; running its command here lets the test read the alarm
        // it sets, which repeats every 60,000 ms and fires AlarmController.
        Intent service = shadowOf(App.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) App.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(60000, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmController.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void rowTapOpensTheEditorThatTheBodySelects() {
        // The body prefix picks the editor: "Record/" opens RecordActivity and "ShopList/" opens
        // BuyActivity. Row 0 is the newer "tune", and the intent carries its body and color.
        App.db().addObject(App.note("list", "ShopList/abc", 3));
        App.db().addObject(App.note("tune", "Record/words", 4));
        MainActivity main = App.launch(MainActivity.class);
        ListView lv = (ListView) main.findViewById(R.id.listView1);
        shadowOf(lv).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Record/words", opened.getStringExtra("body"));
        assertEquals(4, opened.getIntExtra("color", 0));
        shadowOf(lv).performItemClick(1);
        assertEquals(BuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsSetThenAskedAndAWrongOneRefused() {
        App.db().addObject(App.note("secret", "my text", 0));
        AddActivity editor = App.open(AddActivity.class, App.note("secret", "my text", 0));
        App.menu(editor, R.string.setpass);
        Dialog set = App.dialog();
        ((EditText) set.findViewById(R.id.editText1)).setText("1234");
        ((EditText) set.findViewById(R.id.editText2)).setText("1234");
        // Two equal entries store a true flag under the note name and "1234" under "secretpass".
        set.findViewById(R.id.button1).performClick();
        assertTrue(App.prefs().getBoolean("secret", false));
        assertEquals("1234", App.prefs().getString("secretpass", ""));

        MainActivity main = App.launch(MainActivity.class);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageView5).getVisibility());
        ListView lv = (ListView) main.findViewById(R.id.listView1);
        // A locked row asks for the password; a wrong one, "0000", starts no activity, and the
        // right one opens AddActivity.
        shadowOf(lv).performItemClick(0);
        Dialog ask = App.dialog();
        ((EditText) ask.findViewById(R.id.editText1)).setText("0000");
        ask.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(lv).performItemClick(0);
        ask = App.dialog();
        ((EditText) ask.findViewById(R.id.editText1)).setText("1234");
        ask.findViewById(R.id.button1).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Removing the password clears the flag under the note name.
        App.menu(editor, R.string.rempass);
        assertFalse(App.prefs().getBoolean("secret", false));
    }

    @Test
    public void passwordNeedsTwoEqualEntries() {
        AddActivity editor = App.open(AddActivity.class, App.note("n", "text", 0));
        App.menu(editor, R.string.setpass);
        Dialog set = App.dialog();
        ((EditText) set.findViewById(R.id.editText1)).setText("12");
        ((EditText) set.findViewById(R.id.editText2)).setText("13");
        // Entries "12" and "13" differ, so no flag is stored and the dialog stays open.
        set.findViewById(R.id.button1).performClick();
        assertFalse(App.prefs().getBoolean("n", false));
        assertTrue(set.isShowing());
    }

    @Test
    public void rowDeleteRenameAndFolder() {
        App.db().addObject(App.note("old", "some text", 0));
        App.db().addFolder("Work", "d");
        App.prefs().edit().putBoolean("old", true).putString("oldpass", "pw").commit();
        MainActivity main = App.launch(MainActivity.class);

        // imageView6 files the note into the folder picked by name.
        row(main, 0).findViewById(R.id.imageView6).performClick();
        App.pick("Work");
        assertEquals("old", App.db().getFolderData("Work").get(0).getName());

        // Renaming moves both lock preferences from "old" to "new"; a second rename confirmed
        // without editing the field must keep them.
        row(main, 0).findViewById(R.id.imageView3).performClick();
        App.field().setText("new");
        App.ok();
        assertEquals("new", App.db().getNotes().get(0).getName());
        assertTrue(App.prefs().getBoolean("new", false));
        assertFalse(App.prefs().getBoolean("old", false));
        assertEquals("pw", App.prefs().getString("newpass", ""));
        assertEquals("new", ((TextView) row(main, 0).findViewById(R.id.title)).getText().toString());
        row(main, 0).findViewById(R.id.imageView3).performClick();
        App.ok();
        assertTrue(App.prefs().getBoolean("new", false));
        assertEquals("pw", App.prefs().getString("newpass", ""));

        // imageView2 deletes the note from the table and the list.
        row(main, 0).findViewById(R.id.imageView2).performClick();
        App.ok();
        assertTrue(App.db().getNotes().isEmpty());
        assertEquals(0, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void widgetOpensTheApp() {
        // A widget is created from SmallWidgetProvider; clicking its view must start MainActivity,
        // and that provider must be the receiver this package registers for
        // ACTION_APPWIDGET_UPDATE.
        AppWidgetManager widgets = AppWidgetManager.getInstance(App.app());
        int id = shadowOf(widgets).createWidget(SmallWidgetProvider.class, R.layout.smallwidget);
        View shown = shadowOf(widgets).getViewFor(id);
        shown.findViewById(R.id.ll).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new ComponentName(App.app(), SmallWidgetProvider.class),
                App.app().getPackageManager().queryBroadcastReceivers(
                        new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(App.app().getPackageName()), 0)
                        .get(0).activityInfo.getComponentName());
    }
}
