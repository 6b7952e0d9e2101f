package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.cyroza.notepad.models.ObjectModel;

/** Photo notes from the camera and the gallery, from the list and a folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The device's media provider: answers a picture's file path, and scans no file. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every query. A test sets it before a content URI is resolved. The last folder
         * test sets it to null and instead registers the picture's bytes with the resolver, and
         * still expects the blue picture to be shown.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection and the one row carries path alone, so this
            // answers a query asking for a single column, whatever the URI.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { path });
            return c;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle();
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        /**
         * Insert, delete and update store or change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        App.reset();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Chooses a kind in the new-note menu of the list or of a folder and answers its request. */
    private static Intent answer(Activity screen, int kind, Intent result) {
        // App.pick is given the row's label text, not its id. Callers click button1 first so the
        // new-note menu is open.
        App.pick(screen.getString(kind));
        // The menu choice starts a capture or pick activity. Its intent is taken here so a result
        // can be fed back as if that activity had returned.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Camera answers pass a null data intent; the tests write Notepad/cameraimg.jpg beforehand
        // and expect that picture to be shown. Gallery answers carry the picked picture's URI as
        // data.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    /**
     * With id 0 the first child of android.R.id.content is used, which is the root of the editor's
     * layout and must be the ImageView. Any other id is looked up directly. The cast throws if the
     * drawable is not a BitmapDrawable.
     */
    private static Bitmap shown(Activity editor, int id) {
        ImageView photo = (ImageView) (id == 0 ? ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0) : editor.findViewById(id));
        return ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /**
     * Camera note end to end: capture, naming on leaving, the saved row and PNG, then reopening
     * from the list with a reminder and a password.
     */
    @Test
    public void photoNoteFromTheCameraIsSavedAndReopened() throws Exception {
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button1).performClick();
        App.picture("Notepad/cameraimg.jpg", Color.RED);
        Intent request = answer(main, R.string.photo, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        CameraActivity photo = App.follow(main, CameraActivity.class);
        assertEquals(Color.RED, shown(photo, 0).getPixel(1, 1));

        // Leaving opens a naming dialog prefilled with the kind and a counter, 1 for the first
        // camera note.
        App.back(photo);
        assertEquals("Camera 1", App.field().getText().toString());
        App.ok();
        ObjectModel row = App.db().getNotes().get(0);
        // The row's body holds only the kind name and its colour field is 1. The picture itself
        // goes to Notepad/<name>.png, checked by its red pixel.
        assertEquals("Camera", row.getBody());
        assertEquals(1, row.getColor());
        assertEquals(1, App.db().getCameraCount());
        assertEquals(Color.RED, BitmapFactory.decodeFile(App.file("Notepad/Camera 1.png").getPath()).getPixel(1, 1));
        App.leave(photo);

        // Clicking list row 0 must reopen the saved note in CameraActivity, which reloads the red
        // picture from its PNG.
        shadowOf((android.widget.ListView) main.findViewById(R.id.listView1)).performItemClick(0);
        CameraActivity again = App.follow(main, CameraActivity.class);
        assertEquals(Color.RED, shown(again, 0).getPixel(1, 1));
        App.menu(again, R.string.remind);
        App.pick(again.getString(R.string.r5m));
        // The r5m reminder is stored with the note's body, Camera.
        assertEquals("Camera", App.db().getReminds().get(0).getBody());
        App.menu(again, R.string.setpass);
        ((EditText) App.dialog().findViewById(R.id.editText1)).setText("p");
        ((EditText) App.dialog().findViewById(R.id.editText2)).setText("p");
        App.dialog().findViewById(R.id.button1).performClick();
        // The password is kept in the default preferences under the note name followed by pass,
        // here Camera 1pass.
        assertEquals("p", App.prefs().getString("Camera 1pass", ""));
    }

    /**
     * The rotate button must turn the bitmap a quarter turn, and the saved PNG must keep the
     * rotated size.
     */
    @Test
    public void photoWithTextIsRotatedWrittenSavedAndReopened() throws Exception {
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button1).performClick();
        App.picture("Notepad/cameraimg.jpg", Color.BLUE);
        answer(main, R.string.phototext, null);
        CameraTextActivity editor = App.follow(main, CameraTextActivity.class);
        Bitmap before = shown(editor, R.id.imageView1);
        editor.findViewById(R.id.button1).performClick();
        Bitmap after = shown(editor, R.id.imageView1);
        // A quarter turn swaps the sides, so a 100 by 50 picture becomes 50 by 100 and the old
        // width equals the new height.
        assertEquals(before.getWidth(), after.getHeight());
        ((EditText) editor.findViewById(R.id.editText1)).setText("white/board");
        assertEquals("file", ((Uri) App.shared(editor).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        App.back(editor);
        assertEquals("PhotoText 1", App.field().getText().toString());
        App.ok();
        App.settle();
        assertTrue(editor.isFinishing());
        // The body is the kind, a slash, then the text. The text here contains a slash itself, and
        // reopening must restore all of white/board, so only the first slash may separate the
        // kind.
        assertEquals("PhotoText/white/board", App.db().getNotes().get(0).getBody());
        Bitmap file = BitmapFactory.decodeFile(App.file("Notepad/PhotoText 1.png").getPath());
        assertEquals(after.getWidth(), file.getWidth());

        CameraTextActivity again = App.open(CameraTextActivity.class, App.db().getNotes().get(0));
        assertEquals("white/board", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
    }

    /**
     * The gallery kind asks for a picture through a chooser, and the picked file must be shown,
     * shared, saved and reloaded with its text.
     */
    @Test
    public void galleryPictureWithTextIsPickedSavedAndReopened() throws Exception {
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button1).performClick();
        File picked = App.picture("Pictures/cat.png", Color.GREEN);
        Intent request = answer(main, R.string.gallery, new Intent().setData(Uri.fromFile(picked)));
        // The gallery request is a chooser whose EXTRA_INTENT holds the ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        GalleryTextActivity editor = App.follow(main, GalleryTextActivity.class);
        assertEquals(Color.GREEN, shown(editor, R.id.imageView1).getPixel(0, 0));
        ((EditText) editor.findViewById(R.id.editText1)).setText("my cat / Tom");
        Uri sent = App.shared(editor).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", sent.getScheme());
        // The shared stream must point at a readable file with the same green pixel as the picked
        // picture.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(sent.getPath()).getPixel(0, 0));
        App.back(editor);
        App.ok();
        App.settle();
        // Spaces and slashes in the text survive: the body is GalleryText/ followed by the whole
        // text.
        assertEquals("GalleryText/my cat / Tom", App.db().getNotes().get(0).getBody());
        assertTrue(App.file("Notepad/GalleryText 1.png").exists());
        GalleryTextActivity again = App.open(GalleryTextActivity.class, App.db().getNotes().get(0));
        assertNotNull(shown(again, R.id.imageView1));
        assertEquals("my cat / Tom", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
    }

    /**
     * A folder's new-note menu must offer the same photo kinds, and each must open its editor with
     * the answered picture. Gallery picks are checked both through a provider query and through a
     * registered stream.
     */
    @Test
    public void aFoldersPhotoEntriesOpenTheirEditorsWithThePicture() throws Exception {
        App.db().addFolder("Trip", "d");
        // The folder screen is told which folder to show by the name extra.
        FolderDataActivity folder = App.start(FolderDataActivity.class,
                new Intent(App.app(), FolderDataActivity.class).putExtra("name", "Trip"));
        folder.findViewById(R.id.button1).performClick();
        // The folder's new-note menu lists 8 kinds.
        assertEquals(8, ((android.app.AlertDialog) App.dialog()).getListView().getCount());

        App.picture("Notepad/cameraimg.jpg", Color.RED);
        answer(folder, R.string.photo, null);
        assertEquals(Color.RED, shown(App.follow(folder, CameraActivity.class), 0).getPixel(0, 0));

        folder.findViewById(R.id.button1).performClick();
        answer(folder, R.string.phototext, null);
        assertEquals(Color.RED, shown(App.follow(folder, CameraTextActivity.class), R.id.imageView1).getPixel(0, 0));

        // With path set, querying media/1 yields dog.png's absolute path, so the editor can find
        // the green file through the query.
        Gallery.path = App.picture("Pictures/dog.png", Color.GREEN).getAbsolutePath();
        folder.findViewById(R.id.button1).performClick();
        answer(folder, R.string.gallery, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(Color.GREEN, shown(App.follow(folder, GalleryTextActivity.class), R.id.imageView1).getPixel(0, 0));

        // With path null the query row holds no path. The picture for media/2 is reachable only as
        // a stream registered on the shadowed resolver, and blue at 0,0 shows the editor read it.
        Gallery.path = null;
        Uri doc = Uri.parse("content://media/external/images/media/2");
        shadowOf(App.app().getContentResolver()).registerInputStream(doc,
                new java.io.FileInputStream(App.picture("Pictures/doc.png", Color.BLUE)));
        folder.findViewById(R.id.button1).performClick();
        answer(folder, R.string.gallery, new Intent().setData(doc));
        assertEquals(Color.BLUE, shown(App.follow(folder, GalleryTextActivity.class), R.id.imageView1).getPixel(0, 0));
    }
}
