/*
 * Drives FolderActivity and FolderDataActivity: adding, counting, renaming, opening and deleting
 * folders, and searching, opening, renaming and removing a folder's notes. The row helpers ask the
 * ListView adapter for a new view after idling the main looper, so a row reflects the data after
 * any posted refresh. Tests find rows by position where the order is fixed and by title through
 * at() once filtering or renaming could change it. Row buttons are reached by id: imageView3
 * renames, imageView2 deletes, and button1 on a screen adds.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Folders and their contents. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * Idling the looper first lets pending list updates land; the row is then built from the
     * adapter with no recycled view.
     */
    private static View row(android.app.Activity screen, int position) {
        ListView lv = (ListView) screen.findViewById(R.id.listView1);
        ShadowLooper.idleMainLooper();
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int rows(android.app.Activity screen) {
        ShadowLooper.idleMainLooper();
        return ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getCount();
    }

    /**
     * Checks each row's title in turn; rows() runs again on every pass and idles the looper each
     * time. When no title matches, it fails with the title in the message.
     */
    private static int at(android.app.Activity screen, String title) {
        for (int i = 0; i < rows(screen); i++) {
            if (title.equals(((TextView) row(screen, i).findViewById(R.id.title)).getText().toString())) return i;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void foldersAreAddedCountedRenamedWithTheirNotesOpenedAndDeleted() {
        MainActivity main = App.launch(MainActivity.class);
        main.findViewById(R.id.button2).performClick();
        FolderActivity folders = App.follow(main, FolderActivity.class);

        folders.findViewById(R.id.button1).performClick();
        Dialog add = App.dialog();
        // Confirming with an empty name keeps the dialog open and adds no folder.
        add.findViewById(R.id.button1).performClick();
        assertTrue(add.isShowing());
        assertTrue(App.db().getFolders().isEmpty());
        ((EditText) add.findViewById(R.id.editText1)).setText("Work");
        add.findViewById(R.id.button1).performClick();
        assertEquals(1, rows(folders));

        App.db().addFolderData(App.note("plan", "plan", 0), "Work");
        // The note was added to the folder directly, so the static FolderActivity.update() is
        // called to refresh the list.
        FolderActivity.update();
        assertEquals("Work", ((TextView) row(folders, 0).findViewById(R.id.title)).getText().toString());
        // The count line is the count string, one space, then the number of notes in the folder,
        // here "… 1".
        assertEquals(folders.getString(R.string.count) + " 1", ((TextView) row(folders, 0).findViewById(R.id.textView1)).getText().toString());

        // After a rename, the note in the folder is found under the new folder name.
        row(folders, 0).findViewById(R.id.imageView3).performClick();
        App.field().setText("Job");
        App.ok();
        assertEquals("Job", App.db().getFolders().get(0).getName());
        assertEquals("plan", App.db().getFolderData("Job").get(0).getName());

        // Tapping a folder opens FolderDataActivity with the folder name in the "name" extra.
        shadowOf((ListView) folders.findViewById(R.id.listView1)).performItemClick(0);
        Intent open = shadowOf(folders).getNextStartedActivity();
        assertEquals(FolderDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Job", open.getStringExtra("name"));

        row(folders, 0).findViewById(R.id.imageView2).performClick();
        App.ok();
        assertTrue(App.db().getFolders().isEmpty());
        assertEquals(0, rows(folders));
    }

    @Test
    public void folderContentsAreSearchedOpenedRenamedAndRemoved() {
        App.db().addFolder("Home", "d");
        App.db().addObject(App.note("alpha", "first", 0));
        App.db().addFolderData(App.note("alpha", "first", 0), "Home");
        App.db().addFolderData(App.note("beta", "Record/x", 0), "Home");
        FolderDataActivity folder = App.start(FolderDataActivity.class,
                new Intent(App.app(), FolderDataActivity.class).putExtra("name", "Home"));
        // Two rows, with "beta", the entry added later, at the top.
        assertEquals(2, rows(folder));
        assertEquals("beta", ((TextView) row(folder, 0).findViewById(R.id.title)).getText().toString());

        EditText search = (EditText) folder.findViewById(R.id.editText1);
        // "ALP" still matches "alpha", so the search ignores letter case.
        search.setText("ALP");
        assertEquals(1, rows(folder));
        shadowOf((ListView) folder.findViewById(R.id.listView1)).performItemClick(0);
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("alpha", open.getStringExtra("name"));
        search.setText("");
        assertEquals(2, rows(folder));

        // The note is renamed in the notes table too, not only in the folder.
        row(folder, at(folder, "alpha")).findViewById(R.id.imageView3).performClick();
        App.field().setText("gamma");
        App.ok();
        assertEquals("gamma", App.db().getNotes().get(0).getName());

        row(folder, at(folder, "gamma")).findViewById(R.id.imageView2).performClick();
        App.ok();
        // Deleting "gamma" from the folder leaves one entry, beta, and also removes it from the
        // notes table.
        assertEquals(1, App.db().getFolderData("Home").size());
        assertTrue(App.db().getNotes().isEmpty());

        // Picking the shopping list in the new-note chooser starts BuyActivity with the "new"
        // extra set to true.
        folder.findViewById(R.id.button1).performClick();
        App.pick(folder.getString(R.string.shoplist));
        Intent created = shadowOf(folder).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), created.getComponent().getClassName());
        assertTrue(created.getBooleanExtra("new", false));
    }
}
