/*
 * Test helpers that run the app's activities under Robolectric and act on them the way the system
 * and a user would. They start screens from intents, follow the intent a screen fired, choose menu
 * items, tap dialog rows and buttons, and press back. Activities started here are kept with their
 * controllers so that leave() can pause and stop them later. Each helper that triggers UI work
 * then idles the main looper, so posted work and dialogs are in place before the test checks them.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.cyroza.notepad.models.ObjectModel;

/** Drives the app the way Android and a user would, for the tests. */
final class App {
    private App() {
    }

    /** Static state lives on between tests in one sandbox while each test gets a fresh app. */
    static void reset() throws Exception {
        // Reaches DataBaseHelper's singleton by reflection, closes it and sets it to null, so the
        // next getHelper builds a new one for this test's app.
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DataBaseHelper old = (DataBaseHelper) instance.get(null);
        if (old != null) old.close();
        instance.set(null, null);
        // Without this, update() could reach a previous test's activity.
        MainActivity.ctx = null;
        running.clear();
        MainActivity.cambmp = null;
        BuyActivity.item.clear();
        FolderDataActivity.isSearch = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DataBaseHelper db() {
        return DataBaseHelper.getHelper(app());
    }

    static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static ObjectModel note(String name, String body, int color) {
        ObjectModel m = new ObjectModel();
        m.setName(name);
        m.setBody(body);
        m.setColor(color);
        // A fixed date string in the editors' format keeps rows independent of the clock.
        m.setDate("10:00 01-02-2026");
        return m;
    }

    /** Starts the manifest's launcher activity of that class, as the launcher does. */
    static <T extends Activity> T launch(Class<T> type) {
        // Throws unless the manifest declares the class as a launcher activity, so launching also
        // checks the manifest entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo info : found) {
            if (info.activityInfo.name.equals(type.getName())) {
                // The copy keeps the action and category and adds the explicit class.
                return start(type, new Intent(main).setClassName(app(), type.getName()));
            }
        }
        throw new AssertionError("no launcher activity " + type.getName());
    }

    /** Starts the screen that {@code from} asked for, as Android does. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // Only the class name is checked; the extras pass unchanged to start().
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return start(type, next);
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> running =
            new java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        running.put(c.get(), c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Takes the screen through onPause and onStop, as leaving it does. */
    static void leave(Activity screen) {
        // The screen must have come from start() and not been left yet; otherwise remove() gives
        // null.
        running.remove(screen).pause().stop();
        ShadowLooper.idleMainLooper();
    }

    /** Opens an existing note in an editor, as a row tap does. */
    static <T extends Activity> T open(Class<T> type, ObjectModel m) {
        Intent in = new Intent(app(), type).putExtra("new", false).putExtra("name", m.getName())
                .putExtra("body", m.getBody()).putExtra("color", m.getColor());
        return start(type, in);
    }

    static <T extends Activity> T create(Class<T> type) {
        return start(type, new Intent(app(), type).putExtra("new", true));
    }

    /** Chooses the options-menu item with that title, through the activity's own menu code. */
    static void menu(Activity screen, int title) {
        // The screen's own create and prepare code fill the menu, so state-dependent items, such
        // as the lock items, match what a user would see.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (screen.getString(title).equals(item.getTitle())) {
                screen.onOptionsItemSelected(item);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + screen.getString(title));
    }

    /** Shares from the editor's menu and gives the intent that the chooser hands on. */
    static Intent shared(Activity editor) {
        menu(editor, R.string.share);
        // A share goes through a chooser, whose EXTRA_INTENT holds the intent it wraps.
        return shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Taps the row showing that text in the latest dialog's list. */
    static void pick(String title) {
        // Uses the first ListView in the dialog. Every TextView in a row built by the adapter is
        // checked, so rows with icons match too.
        ListView list = (ListView) find(dialog().getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (android.view.View v : find(list.getAdapter().getView(i, null, list), android.widget.TextView.class)) {
                if (title.equals(((android.widget.TextView) v).getText().toString())) {
                    // The tap goes through the list's item click listener, the same path a real
                    // tap on an AlertDialog list takes.
                    shadowOf(list).performItemClick(i);
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** The first text field of the latest dialog. */
    static android.widget.EditText field() {
        // "First" means first in the depth-first order that find() returns.
        return (android.widget.EditText) find(dialog().getWindow().getDecorView(), android.widget.EditText.class).get(0);
    }

    /**
     * Depth-first order, with each parent listed before its children.
     */
    static java.util.List<android.view.View> find(android.view.View v, Class<?> type) {
        java.util.List<android.view.View> found = new java.util.ArrayList<android.view.View>();
        if (type.isInstance(v)) found.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) found.addAll(find(((android.view.ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Clicks one of the latest dialog's buttons, such as DialogInterface.BUTTON_POSITIVE; the cast
     * fails for a dialog that isn't an AlertDialog.
     */
    static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void ok() {
        button(DialogInterface.BUTTON_POSITIVE);
    }

    static void back(Activity screen) {
        // Calls the activity's onKeyDown directly instead of going through key dispatch.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Lets AsyncTasks finish their background part and post their results. */
    static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms, about a second in all, idling the looper between sleeps so
        // results that background threads post get run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Writes a small picture where the camera or the gallery would. */
    static File picture(String path, int color) throws Exception {
        File f = file(path);
        // Creates the parent folders, which may not exist yet.
        f.getParentFile().mkdirs();
        // A 30 by 20 bitmap in one solid colour, written as PNG.
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }
}
