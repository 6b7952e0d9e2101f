/*
 * Covers the text note editor, AddActivity, and reminders handled by AlarmController. The tests
 * cover creation from the list menu, text and background colour dialogs, saving on stop, sharing,
 * going home, shortcuts and deletion. They also check which reminders become notifications, and
 * the password gate for a locked note's reminder. Each test starts from App.reset and seeds rows
 * directly through App.db where it needs them. Broadcasts and list reloads are observed only after
 * the main looper is idled.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import ru.cyroza.notepad.models.ObjectModel;

/** The text note and reminders. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void newTextNoteIsSavedOnLeavingWithItsColours() {
        // Creating and leaving an editor with nothing typed must store no note.
        App.leave(App.create(AddActivity.class));
        assertTrue(App.db().getNotes().isEmpty());
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button1).performClick();
        App.pick(main.getString(R.string.note));
        Intent in = shadowOf(main).getNextStartedActivity();
        // Built through a controller so the same editor instance can later be paused, stopped,
        // restarted and resumed to trigger saves.
        ActivityController<AddActivity> c = Robolectric.buildActivity(AddActivity.class, in).setup();
        AddActivity editor = c.get();
        // Both buttons are hidden in the note editor, whereas the entry screen test expects them
        // visible.
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.btn_show_ad).getVisibility());
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.btn_wtf).getVisibility());
        ((EditText) editor.findViewById(R.id.editText1)).setText("Buy milk, bread and cheese");

        App.menu(editor, R.string.color);
        List<android.view.View> bars = App.find(App.dialog().getWindow().getDecorView(), SeekBar.class);
        assertEquals(3, bars.size());
        ((SeekBar) bars.get(1)).setProgress(100);
        ((SeekBar) bars.get(2)).setProgress(100);
        ((SeekBar) bars.get(0)).setProgress(120);
        App.ok();

        App.menu(editor, R.string.bgcolor);
        // Pressing button2 in the background dialog is expected to store #79a0c1 under the note
        // name plus notecolor.
        App.dialog().findViewById(R.id.button2).performClick();
        // No save button is pressed: stopping the editor is what must write the note.
        c.pause().stop();

        ObjectModel saved = App.db().getNotes().get(0);
        assertEquals("Buy milk, bread and cheese", saved.getBody());
        // The name is the body's first 20 characters, "Buy milk, bread and " with its trailing
        // space.
        assertEquals("Buy milk, bread and cheese".substring(0, 20), saved.getName());
        assertEquals(Color.GREEN, saved.getColor());
        assertEquals("#79a0c1", App.prefs().getString(saved.getName() + "notecolor", ""));
        // Idling lets the list reload so it shows the one saved row.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((android.widget.ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());

        // A second stop must update the same row. There must still be one note with the new body,
        // and the name must stay unchanged even though the body's first 20 characters now differ.
        c.restart().resume();
        ((EditText) editor.findViewById(R.id.editText1)).setText("Get milk, bread and cheese");
        c.pause().stop();
        assertEquals(1, App.db().getNotes().size());
        assertEquals("Get milk, bread and cheese", App.db().getNotes().get(0).getBody());
        assertEquals(saved.getName(), App.db().getNotes().get(0).getName());
    }

    @Test
    public void existingNoteSharesGoesHomeMakesAShortcutAndDeletes() {
        ObjectModel m = App.note("groceries", "eggs", Color.BLUE);
        App.db().addObject(m);
        AddActivity editor = App.open(AddActivity.class, m);
        // The note's stored colour is applied as the text colour.
        assertEquals(Color.BLUE, ((EditText) editor.findViewById(R.id.editText1)).getCurrentTextColor());

        App.menu(editor, R.string.share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // Sharing goes through a chooser wrapping ACTION_SEND with the body as text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("eggs", send.getStringExtra(Intent.EXTRA_TEXT));

        App.menu(editor, R.string.home);
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        App.menu(editor, R.string.shortcut);
        List<Intent> sent = shadowOf(App.app()).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier ones may have been sent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        // The shortcut reopens AddActivity for the note through the name extra.
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("groceries", target.getStringExtra("name"));
        assertEquals(AddActivity.class.getName(), target.getComponent().getClassName());

        App.menu(editor, R.string.delete);
        assertTrue(editor.isFinishing());
        assertTrue(App.db().getNotes().isEmpty());
    }

    /**
     * A reminder 15 minutes ahead must neither notify nor be removed when the alarm fires, while
     * an overdue one notifies and is removed.
     */
    @Test
    public void reminderFromTheMenuFiresOnceDueThenIsRemoved() throws Exception {
        ObjectModel m = App.note("call mum", "call mum", 0);
        App.db().addObject(m);
        AddActivity editor = App.open(AddActivity.class, m);
        App.menu(editor, R.string.remind);
        App.pick(editor.getString(R.string.r15m));
        List<ObjectModel> reminds = App.db().getReminds();
        assertEquals(1, reminds.size());
        long due = reminds.get(0).getWhen() - System.currentTimeMillis();
        // The window allows for time passing between choosing and reading: due must lie in (14,
        // 15] minutes, so 14.9 minutes passes.
        assertTrue(due > 14 * 60000 && due <= 15 * 60000);

        NotificationManager nm = (NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Broadcasting straight to AlarmController runs its check without waiting for the alarm
        // time.
        App.app().sendBroadcast(new Intent(App.app(), AlarmController.class));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());
        // checkName for the name gives 1 while only the future reminder exists, and 0 once the
        // overdue one has fired.
        assertEquals(1, App.db().checkName("call mum"));

        ObjectModel now = App.note("call mum", "call mum", 0);
        // One millisecond in the past makes this reminder due at once.
        now.setWhen(System.currentTimeMillis() - 1);
        App.db().addRemind(now);
        App.app().sendBroadcast(new Intent(App.app(), AlarmController.class));
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AddActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("call mum", opens.getStringExtra("name"));
        assertEquals(0, App.db().checkName("call mum"));

        ObjectModel rent = App.note("pay rent", "pay rent", 0);
        rent.setWhen(System.currentTimeMillis() - 1);
        App.db().addRemind(rent);
        App.app().sendBroadcast(new Intent(App.app(), AlarmController.class));
        ShadowLooper.idleMainLooper();
        // getNotification(0) looks a notification up by id 0, so pay rent's notification must be
        // posted under the id call mum's used.
        opens = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("pay rent", opens.getStringExtra("name"));
    }

    @Test
    public void reminderAtAChosenTimeAndALockedNotesReminderGoesThroughThePassword() throws Exception {
        ObjectModel m = App.note("pin", "drawing", 1);
        App.db().addObject(m);
        // The note pin is marked locked in preferences, with password 7 under pinpass.
        App.prefs().edit().putBoolean("pin", true).putString("pinpass", "7").commit();
        // withPicture writes Notepad/Drawing1.png for colour 1, so PictureActivity has a picture
        // to load.
        PictureActivity editor = App.open(PictureActivity.class, withPicture(m));
        App.menu(editor, R.string.remind);
        App.pick(editor.getString(R.string.rchoose));
        Dialog time = App.dialog();
        ((android.widget.DatePicker) time.findViewById(R.id.datePicker1)).updateDate(2020, 0, 2);
        time.findViewById(R.id.button1).performClick();
        assertTrue(App.db().getReminds().get(0).getWhen() < System.currentTimeMillis());

        App.app().sendBroadcast(new Intent(App.app(), AlarmController.class));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // A locked note's notification must open PassActivity rather than the editor.
        assertEquals(PassActivity.class.getName(), opens.getComponent().getClassName());

        PassActivity gate = App.start(PassActivity.class, opens);
        Dialog ask = App.dialog();
        ((EditText) ask.findViewById(R.id.editText1)).setText("8");
        ask.findViewById(R.id.button1).performClick();
        // The wrong password, 8, must start nothing.
        assertTrue(shadowOf(gate).getNextStartedActivity() == null);
        ((EditText) ask.findViewById(R.id.editText1)).setText("7");
        ask.findViewById(R.id.button1).performClick();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        // On the right password, PictureActivity must be started with a non-zero color extra.
        assertNotEquals(0, next.getIntExtra("color", 0));
    }

    /**
     * Writes a white picture named Drawing followed by the note's colour number; the test expects
     * PictureActivity to find it there.
     */
    static ObjectModel withPicture(ObjectModel m) throws Exception {
        App.picture("Notepad/Drawing" + m.getColor() + ".png", Color.WHITE);
        return m;
    }
}
