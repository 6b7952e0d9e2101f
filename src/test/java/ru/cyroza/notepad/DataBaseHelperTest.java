/*
 * Checks that DataBaseHelper keeps names holding single quotes intact through insert, replace,
 * rename, folder moves and removal, reading each step back through its getters. The steps share
 * rows and run in order, so each check depends on the renames before it.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyroza.notepad.models.BuyModel;

/** Quoted names are stored, found, renamed and removed intact. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void quotesInNamesSurviveEveryStatement() {
        DataBaseHelper db = App.db();
        db.addObject(App.note("it's", "a 'b' c", 1));
        // A second note with the same name replaces the first, leaving one row with the new body.
        db.addObject(App.note("it's", "replaced", 2));
        assertEquals(1, db.getNotes().size());
        assertEquals("replaced", db.getNotes().get(0).getBody());
        db.updateObject("it's", "that's");
        assertEquals("that's", db.getNotes().get(0).getName());

        db.addFolder("Mum's", "d");
        db.addFolderData(App.note("that's", "replaced", 2), "Mum's");
        assertEquals(1, db.getFoldersCount("Mum's"));
        db.updateFolder("Mum's", "Dad's");
        assertEquals("that's", db.getFolderData("Dad's").get(0).getName());
        // Renaming inside the folder also renames the note itself, as getNotes shows.
        db.updateFolderData("that's", "what's", "Dad's");
        assertEquals("what's", db.getNotes().get(0).getName());
        // Removing the entry from the folder also deletes the note, so both lists end empty.
        db.removeFolderData("what's", "Dad's");
        assertTrue(db.getFolderData("Dad's").isEmpty());
        assertTrue(db.getNotes().isEmpty());

        BuyModel item = new BuyModel();
        item.setListId("l'1");
        item.setName("O'Neil");
        db.addBuy(item);
        // The item was added without a price, and its price reads back as -1.
        assertEquals(-1, db.getShops("l'1").get(0).getPrice());
        db.removeBuy("l'1", "O'Neil");
        assertTrue(db.getShops("l'1").isEmpty());
    }
}
