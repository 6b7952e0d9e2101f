/*
 * Creates each note kind from the new-note menu in MainActivity and follows it through its editor:
 * drawing, voice record, video and shopping list. Each flow checks the file written under
 * Notepad/, the stored body prefix and colour, the share or view intent, and that reopening
 * restores the editor. newNote() opens the chooser and follows the started activity. background()
 * and the row helper read what a view shows, and stroke() sends touch events to the canvas.
 * Default names count up, "Drawing 1", "Record 1", "Video 1" and "ShopList 1", and an existing
 * name is skipped.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

/** Drawing, voice, video and shopping list, each from the new-note menu. */
@RunWith(RobolectricTestRunner.class)
public class NoteKindsTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * button1 on the main screen opens the chooser; the entry is picked by its label string, and
     * the activity it starts is returned.
     */
    private static <T extends Activity> T newNote(int kind, Class<T> type) {
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button1).performClick();
        App.pick(main.getString(kind));
        return App.follow(main, type);
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Sends one DOWN, MOVE, UP stroke at y = 10, 30 and 50 with one timestamp; MOVE uses the
     * midpoint of x, so 10 and 60 give 35.
     */
    private static void stroke(View canvas, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, 50, 0));
    }

    @Test
    public void drawingIsDrawnUndoneAndSavedAsAPicture() throws Exception {
        // The drawing layout is read by position: the content root's first child holds the canvas
        // and then a tool row, whose children 0, 1 and 4 are the pen, colour and undo buttons.
        PictureActivity draw = newNote(R.string.pic, PictureActivity.class);
        ViewGroup root = (ViewGroup) draw.findViewById(android.R.id.content);
        ViewGroup vg = (ViewGroup) root.getChildAt(0);
        View canvas = vg.getChildAt(0);
        ViewGroup tools = (ViewGroup) vg.getChildAt(1);
        View pen = tools.getChildAt(0), colour = tools.getChildAt(1), undo = tools.getChildAt(4);
        assertEquals(draw.getString(R.string.erase), ((android.widget.Button) pen).getText().toString());

        stroke(canvas, 10, 60);
        stroke(canvas, 20, 90);
        // Two strokes are drawn, then undo is used once; each pen click switches its background
        // between lastik and pencil.
        undo.performClick();
        pen.performClick();
        assertEquals(R.drawable.lastik, background(pen));
        pen.performClick();
        assertEquals(R.drawable.pencil, background(pen));
        colour.performClick();
        App.ok();

        // Leaving the screen asks for a name, with "Drawing 1" as the default. Saving writes
        // Notepad/Drawing1.png, body "drawing", colour 1, and a drawing count of 1.
        App.back(draw);
        assertEquals("Drawing 1", App.field().getText().toString());
        App.ok();
        assertTrue(draw.isFinishing());
        File saved = App.file("Notepad/Drawing1.png");
        assertTrue(saved.length() > 0);
        ObjectModel row = App.db().getNotes().get(0);
        assertEquals("drawing", row.getBody());
        assertEquals(1, row.getColor());
        assertEquals(1, App.db().getDrawCount());

        PictureActivity again = App.open(PictureActivity.class, row);
        // Sharing starts a chooser whose inner intent sends image/png as a file URI; delete then
        // removes the note.
        App.menu(again, R.string.share);
        Intent send = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("file", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        App.menu(again, R.string.delete);
        assertTrue(App.db().getNotes().isEmpty());

        // With "Drawing 2" and its red picture already present, the next default is "Drawing 3",
        // and Drawing2.png must still read red at (0, 0).
        App.db().addObject(App.note("Drawing 2", "drawing", 2));
        App.picture("Notepad/Drawing2.png", android.graphics.Color.RED);
        PictureActivity next = newNote(R.string.pic, PictureActivity.class);
        App.back(next);
        assertEquals("Drawing 3", App.field().getText().toString());
        App.ok();
        assertEquals(android.graphics.Color.RED, android.graphics.BitmapFactory.decodeFile(App.file("Notepad/Drawing2.png").getPath()).getPixel(0, 0));
    }

    @Test
    public void voiceNoteRecordsPlaysAndSavesWithItsText() throws Exception {
        RecordActivity rec = newNote(R.string.record, RecordActivity.class);
        View record = rec.findViewById(R.id.button1), play = rec.findViewById(R.id.button2);
        // The first click starts recording with the record background and the second stops it with
        // norecord; the test writes three bytes to temp.3gp between the clicks so there is a file
        // to play and save.
        record.performClick();
        assertEquals(R.drawable.record, background(record));
        File tmp = App.file("Notepad/temp.3gp");
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        record.performClick();
        assertEquals(R.drawable.norecord, background(record));

        // ShadowMediaPlayer needs media info for the path, here 1000 ms long, before play can
        // start; play then toggles between the pause and play backgrounds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tmp.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        assertEquals(R.drawable.pause, background(play));
        play.performClick();
        assertEquals(R.drawable.play, background(play));

        ((EditText) rec.findViewById(R.id.editText1)).setText("lecture/part 1");
        // Sharing sends the record as audio/3gpp through a file URI.
        Intent sent = App.shared(rec);
        assertEquals("audio/3gpp", sent.getType());
        assertEquals("file", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        App.back(rec);
        // Saving as "Record 1" writes "Record 1.3gp" with the space kept, and stores "Record/"
        // plus the whole text.
        assertEquals("Record 1", App.field().getText().toString());
        App.ok();
        App.settle();
        assertTrue(rec.isFinishing());
        assertTrue(App.file("Notepad/Record 1.3gp").exists());
        ObjectModel row = App.db().getNotes().get(0);
        assertEquals("Record/lecture/part 1", row.getBody());

        // The text itself contains a slash, and reopening still restores all of it.
        RecordActivity again = App.open(RecordActivity.class, row);
        assertEquals("lecture/part 1", ((EditText) again.findViewById(R.id.editText1)).getText().toString());

        // Leaving the screen during a recording stops it, so the button shows norecord again.
        RecordActivity live = App.create(RecordActivity.class);
        live.findViewById(R.id.button1).performClick();
        App.back(live);
        assertEquals(R.drawable.norecord, background(live.findViewById(R.id.button1)));
    }

    @Test
    public void videoNoteCapturesThroughTheCameraAppPlaysAndSaves() throws Exception {
        VideoActivity video = newNote(R.string.video, VideoActivity.class);
        // button1 asks a camera app through ACTION_VIDEO_CAPTURE; a result with no data is
        // delivered first and must be handled.
        video.findViewById(R.id.button1).performClick();
        Intent capture = shadowOf(video).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK, new Intent());
        File shot = App.file("DCIM/clip.mp4");
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        out.write(new byte[] { 9, 8, 7, 6 });
        out.close();
        // The second result points at a four-byte file, which is copied to Notepad/temp.mp4.
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(4, App.file("Notepad/temp.mp4").length());

        video.findViewById(R.id.button2).performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("file", view.getData().getScheme());
        assertEquals("file", ((Uri) App.shared(video).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        ((EditText) video.findViewById(R.id.editText1)).setText("holiday / beach");
        // Saving copies the four bytes to "Video 1.mp4" and stores "Video/" plus the text, slashes
        // included.
        App.back(video);
        App.ok();
        App.settle();
        assertEquals(4, App.file("Notepad/Video 1.mp4").length());
        assertEquals("Video/holiday / beach", App.db().getNotes().get(0).getBody());
        VideoActivity again = App.open(VideoActivity.class, App.db().getNotes().get(0));
        assertEquals("holiday / beach", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
    }

    private static View row(BuyActivity buy, int position) {
        ListView lv = (ListView) buy.findViewById(R.id.listView1);
        ShadowLooper.idleMainLooper();
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * The static BuyActivity.item list is read directly; of the four names entered, the empty one
     * is skipped, leaving 3 items.
     */
    @Test
    public void shoppingListAddsEditsTicksMovesRemovesAndSaves() throws Exception {
        BuyActivity buy = newNote(R.string.shoplist, BuyActivity.class);
        EditText name = (EditText) buy.findViewById(R.id.editText1);
        for (String item : new String[] { "milk", "", "bread", "jam" }) {
            name.setText(item);
            buy.findViewById(R.id.button1).performClick();
        }
        assertEquals(3, BuyActivity.item.size());

        ListView lv = (ListView) buy.findViewById(R.id.listView1);
        ShadowLooper.idleMainLooper();
        // Tapping row 1 opens a dialog with three fields: name, quantity and price. Its row then
        // reads "Qty - 2 price - 45".
        shadowOf(lv).performItemClick(1);
        List<View> fields = App.find(App.dialog().getWindow().getDecorView(), EditText.class);
        ((EditText) fields.get(0)).setText("rye bread");
        ((EditText) fields.get(1)).setText("2");
        ((EditText) fields.get(2)).setText("45");
        App.ok();
        BuyModel bread = BuyActivity.item.get(1);
        assertEquals("rye bread", bread.getName());
        assertEquals(2, bread.getQuantity());
        assertEquals(45, bread.getPrice());
        assertEquals("Qty - 2 price - 45", ((android.widget.TextView) row(buy, 1).findViewById(R.id.str1)).getText().toString());
        // Confirming an empty name for row 0 leaves "milk" unchanged; row 2's field starts with
        // its current name, "jam".
        shadowOf(lv).performItemClick(0);
        App.field().setText("");
        App.ok();
        shadowOf(lv).performItemClick(2);
        assertEquals("jam", App.field().getText().toString());
        App.field().setText("plum jam");
        App.ok();
        assertEquals("milk", BuyActivity.item.get(0).getName());
        assertEquals("plum jam", BuyActivity.item.get(2).getName());

        // imageView1 ticks row 1 (isDone 1), imageView2 on row 2 swaps it with row 1, and
        // imageView3 removes row 0, leaving 2 items.
        row(buy, 1).findViewById(R.id.imageView1).performClick();
        assertEquals(1, BuyActivity.item.get(1).getisDone());
        row(buy, 2).findViewById(R.id.imageView2).performClick();
        assertEquals("plum jam", BuyActivity.item.get(1).getName());
        assertEquals("rye bread", BuyActivity.item.get(2).getName());
        row(buy, 0).findViewById(R.id.imageView3).performClick();
        assertEquals(2, BuyActivity.item.size());

        // Saving as "ShopList 1" stores body "ShopList/" plus a list id, colour 1; the part after
        // the slash is the id used by getShops.
        App.back(buy);
        assertEquals("ShopList 1", App.field().getText().toString());
        App.ok();
        ObjectModel list = App.db().getNotes().get(0);
        assertTrue(list.getBody().startsWith("ShopList/"));
        assertEquals(1, list.getColor());

        // Reopening loads both items in their saved order with the tick kept; leaving again keeps
        // the colour and the stored items.
        BuyActivity again = App.open(BuyActivity.class, list);
        assertEquals(2, BuyActivity.item.size());
        assertEquals("plum jam", BuyActivity.item.get(0).getName());
        assertEquals(1, BuyActivity.item.get(1).getisDone());
        App.back(again);
        assertEquals(1, App.db().getNotes().get(0).getColor());
        assertFalse(App.db().getShops(list.getBody().split("/")[1]).isEmpty());

        // The negative button on the save prompt discards "tea", and a new BuyActivity then starts
        // with an empty list.
        BuyActivity dropped = App.create(BuyActivity.class);
        ((EditText) dropped.findViewById(R.id.editText1)).setText("tea");
        dropped.findViewById(R.id.button1).performClick();
        App.back(dropped);
        App.button(android.content.DialogInterface.BUTTON_NEGATIVE);
        BuyActivity next = App.create(BuyActivity.class);
        assertEquals(0, ((ListView) next.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
