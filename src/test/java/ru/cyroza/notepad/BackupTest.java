/*
 * Exercises backup through the folder screen: a menu export writes NotepadBackup/database.sql and
 * a data.zip holding the Notepad pictures, and a menu import replays that SQL and restores the
 * files. Each test opens a folder screen through folder(), then drives menus, dialogs and
 * broadcasts, calling App.settle() before reading any result that appears later. The
 * scheduled-backup tests save SyncActivity settings into the preferences "use", "period", "nextb",
 * "ed", "ew" and "dow". They then send AlarmController a broadcast and check whether a backup ran
 * and how far "nextb" moved. The colour test checks that a picked list colour reaches the "color"
 * preference and the bg view of two screens.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.zip.ZipFile;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

/** Backup export and import, automatic backup and the list colour. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Runs before every test, so later get(0) and size() checks depend only on what that test adds
     * after App.reset().
     */
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * The folder name carries an apostrophe, so every export and import of it passes a quote
     * through the SQL file; the screen receives the folder through the "name" extra.
     */
    private static FolderDataActivity folder() {
        App.db().addFolder("Bob's", "d");
        return App.start(FolderDataActivity.class, new Intent(App.app(), FolderDataActivity.class).putExtra("name", "Bob's"));
    }

    /**
     * Export and import report their outcome as a dialog message, which is read from the standard
     * android.R.id.message view.
     */
    private static String message() {
        return ((TextView) App.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Adds one row of each kind the backup covers and a picture: a note, a reminder with a fixed
     * time, a shopping item in list "l1", and a folder entry, each with single quotes in its text.
     */
    private static void seed() throws Exception {
        App.db().addObject(App.note("Bob's list", "it's 'quoted'", 3));
        ObjectModel remind = App.note("Bob's list", "it's 'quoted'", 3);
        remind.setWhen(1234567890123L);
        App.db().addRemind(remind);
        BuyModel milk = new BuyModel();
        milk.setListId("l1");
        milk.setName("O'Neil milk");
        milk.setQuantity(2);
        App.db().addBuy(milk);
        App.db().addFolderData(App.note("Bob's list", "it's 'quoted'", 3), "Bob's");
        // Export must pack this file into data.zip as the bare entry "Drawing1.png", without the
        // Notepad/ prefix.
        App.picture("Notepad/Drawing1.png", Color.RED);
    }

    @Test
    public void exportThenImportRestoresRowsAndFiles() throws Exception {
        FolderDataActivity screen = folder();
        seed();
        // A body that spans two lines is included because the SQL file ends each statement with
        // #SQLITE# and a line break, as the hand-written file in the next test shows.
        App.db().addObject(App.note("lines", "first\nsecond", 0));
        App.menu(screen, R.string.exportto);
        App.settle();
        assertEquals(screen.getString(R.string.sucbackup), message());
        assertTrue(App.file("NotepadBackup/database.sql").exists());
        ZipFile zip = new ZipFile(App.file("NotepadBackup/data.zip"));
        assertTrue(zip.getEntry("Drawing1.png") != null);
        zip.close();

        // Everything seeded is removed first, so the checks after import can pass only if import
        // puts each row and the picture back.
        App.db().removeObject("Bob's list");
        App.db().removeObject("lines");
        App.db().removeRemind("Bob's list");
        App.db().remove("l1");
        App.db().removeFolder("Bob's");
        App.db().removeFolderData("Bob's list");
        // delete() returning true also proves the picture existed before the import.
        assertTrue(App.file("Notepad/Drawing1.png").delete());

        App.menu(screen, R.string.importto);
        App.settle();
        assertEquals(screen.getString(R.string.sucimport), message());
        // get(0) and get(1) expect the restored notes in the order "Bob's list" first, then
        // "lines".
        assertEquals("it's 'quoted'", App.db().getNotes().get(0).getBody());
        assertEquals("first\nsecond", App.db().getNotes().get(1).getBody());
        // 1234567890123 is beyond the int range, so this checks that the reminder time comes back
        // as a full long.
        assertEquals(1234567890123L, App.db().getReminds().get(0).getWhen());
        assertEquals("O'Neil milk", App.db().getShops("l1").get(0).getName());
        assertEquals(2, App.db().getShops("l1").get(0).getQuantity());
        assertEquals("Bob's", App.db().getFolders().get(0).getName());
        assertEquals(1, App.db().getFolderData("Bob's").size());
        assertTrue(App.file("Notepad/Drawing1.png").length() > 0);
    }

    /**
     * Only the first line has the exported shape; the others drop or empty the table, break the
     * quoting, chain a second statement after a semicolon, or name another table.
     */
    @Test
    public void importRunsOnlyStatementsOfTheExportedShape() throws Exception {
        FolderDataActivity screen = folder();
        App.db().addObject(App.note("keep", "kept", 0));
        App.file("NotepadBackup").mkdirs();
        FileWriter sql = new FileWriter(App.file("NotepadBackup/database.sql"));
        // The doubled quote is how a single quote is written inside the SQL literal, and after
        // import it reads back as it's fine.
        sql.write("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('ok','d','it''s fine','1');#SQLITE#\n");
        sql.write("DROP TABLE Notes;#SQLITE#\n");
        sql.write("DELETE FROM Notes;#SQLITE#\n");
        sql.write("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('x','d','a'b','1');#SQLITE#\n");
        sql.write("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('y','d','b','1'); DELETE FROM Notes;#SQLITE#\n");
        sql.write("REPLACE INTO Secrets(`name`) VALUES ('z');#SQLITE#\n");
        sql.close();
        App.menu(screen, R.string.importto);
        App.settle();
        // Two notes means the existing "keep" plus "ok"; any other line running would change this
        // count or empty the table.
        assertEquals(2, App.db().getNotes().size());
        assertEquals("it's fine", App.db().getNotes().get(1).getBody());
    }

    @Test
    public void importWithNoBackupSaysSo() throws Exception {
        FolderDataActivity screen = folder();
        App.menu(screen, R.string.importto);
        App.settle();
        assertEquals(screen.getString(R.string.badimport), message());
    }

    /**
     * Sends AlarmController the same explicit broadcast an alarm would, then settles so any backup
     * it starts has finished before the checks.
     */
    private static void fire() throws Exception {
        App.app().sendBroadcast(new Intent(App.app(), AlarmController.class));
        App.settle();
    }

    /**
     * checkBox1 turns scheduling on and radio0 picks daily; saving stores "use", a "period" of one
     * day and a "nextb" about one day ahead.
     */
    @Test
    public void dailyBackupRunsWhenDueAndMovesOnADay() throws Exception {
        FolderDataActivity screen = folder();
        App.menu(screen, R.string.sync);
        SyncActivity sync = App.follow(screen, SyncActivity.class);
        ((CheckBox) sync.findViewById(R.id.checkBox1)).setChecked(true);
        ((RadioButton) sync.findViewById(R.id.radio0)).setChecked(true);
        sync.findViewById(R.id.button1).performClick();
        assertTrue(App.prefs().getBoolean("use", false));
        // 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the product a long.
        long day = 24L * 60 * 60 * 1000;
        assertEquals(day, App.prefs().getLong("period", 0));
        // Up to one minute (60,000 ms) of drift is allowed between saving and this check.
        assertTrue(Math.abs(App.prefs().getLong("nextb", 0) - System.currentTimeMillis() - day) < 60000);

        // "nextb" is still a day away, so this broadcast must not write a backup.
        fire();
        assertFalse(App.file("NotepadBackup/database.sql").exists());

        App.db().addObject(App.note("n", "b", 0));
        // Putting "nextb" one second in the past makes the next broadcast find the backup due.
        App.prefs().edit().putLong("nextb", System.currentTimeMillis() - 1000).commit();
        // With the Notepad directory gone there are no pictures to pack, yet both backup files
        // must still be written.
        org.apache.commons.io.FileUtils.deleteDirectory(App.file("Notepad"));
        fire();
        assertTrue(App.file("NotepadBackup/database.sql").exists());
        assertTrue(App.file("NotepadBackup/data.zip").exists());
        NotificationManager nm = (NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A backup run must post a notification with id 100.
        assertTrue(shadowOf(nm).getNotification(100) != null);
        // After a run, "nextb" must sit about one day past now, not stay in the past.
        assertTrue(App.prefs().getLong("nextb", 0) > System.currentTimeMillis() + day - 60000);
    }

    /**
     * radio1 picks weekly and spinner position 3 the weekday; saving stores "ed" false, "ew" true,
     * "dow" 3 and a "nextb" on a Wednesday. Position 3 maps to Calendar.WEDNESDAY, whose value is
     * 4, so the spinner index is DAY_OF_WEEK minus one, as the check near the end also assumes.
     */
    @Test
    public void weeklyBackupIsSetForTheChosenDayAndMovesOnAWeek() throws Exception {
        FolderDataActivity screen = folder();
        App.menu(screen, R.string.sync);
        SyncActivity sync = App.follow(screen, SyncActivity.class);
        ((CheckBox) sync.findViewById(R.id.checkBox1)).setChecked(true);
        ((RadioButton) sync.findViewById(R.id.radio1)).setChecked(true);
        ((Spinner) sync.findViewById(R.id.spinner1)).setSelection(3);
        sync.findViewById(R.id.button1).performClick();
        assertFalse(App.prefs().getBoolean("ed", true));
        assertTrue(App.prefs().getBoolean("ew", false));
        assertEquals(3, App.prefs().getInt("dow", 0));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(App.prefs().getLong("nextb", 0));
        assertEquals(Calendar.WEDNESDAY, next.get(Calendar.DAY_OF_WEEK));

        App.prefs().edit().putLong("nextb", System.currentTimeMillis() - 1000).commit();
        fire();
        assertTrue(App.file("NotepadBackup/data.zip").exists());
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        long week = 7L * 24 * 60 * 60 * 1000;
        long moved = App.prefs().getLong("nextb", 0) - System.currentTimeMillis();
        // The accepted window is one week plus or minus one hour (3,600,000 ms).
        assertTrue(moved > week - 60 * 60 * 1000 && moved < week + 60 * 60 * 1000);

        // Today's weekday with the current hour and minute gives a time at or just behind now; the
        // saved "nextb" must still land ahead, and no more than a week ahead.
        Calendar now = Calendar.getInstance();
        SyncActivity today = App.start(SyncActivity.class, new Intent(App.app(), SyncActivity.class));
        ((Spinner) today.findViewById(R.id.spinner1)).setSelection(now.get(Calendar.DAY_OF_WEEK) - 1);
        android.widget.TimePicker tp = (android.widget.TimePicker) today.findViewById(R.id.timePicker1);
        tp.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(now.get(Calendar.MINUTE));
        today.findViewById(R.id.button1).performClick();
        long ahead = App.prefs().getLong("nextb", 0) - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= week);
    }

    /**
     * With the three bars at 240, 100 and 100, the saved colour and the folder screen's bg
     * background must both equal Color.BLUE.
     */
    @Test
    public void listColourIsPickedAndShown() {
        FolderDataActivity screen = folder();
        App.menu(screen, R.string.colorset);
        ((SeekBar) App.find(App.dialog().getWindow().getDecorView(), SeekBar.class).get(0)).setProgress(240);
        ((SeekBar) App.find(App.dialog().getWindow().getDecorView(), SeekBar.class).get(1)).setProgress(100);
        ((SeekBar) App.find(App.dialog().getWindow().getDecorView(), SeekBar.class).get(2)).setProgress(100);
        App.ok();
        assertEquals(Color.BLUE, App.prefs().getInt("color", 0));
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.bg).getBackground()).getColor());

        // The first bar is moved, but the negative button is pressed, so the stored colour must
        // stay blue.
        App.menu(screen, R.string.colorset);
        ((SeekBar) App.find(App.dialog().getWindow().getDecorView(), SeekBar.class).get(0)).setProgress(0);
        App.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLUE, App.prefs().getInt("color", 0));

        // SyncActivity paints its own bg view from the same saved colour.
        App.menu(screen, R.string.sync);
        SyncActivity sync = App.follow(screen, SyncActivity.class);
        assertEquals(Color.BLUE, ((ColorDrawable) sync.findViewById(R.id.bg).getBackground()).getColor());
        // Runs the tasks still waiting on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
