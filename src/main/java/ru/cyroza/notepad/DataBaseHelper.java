/*
 * Stores notes, reminders, folders with their entries, and shopping-list items in one SQLite
 * database, and reads them back as model lists or row counts. Each write builds an SQL string with
 * single quotes doubled and runs it through execSQL. Each read walks a cursor and maps columns by
 * position, so the indices follow the column order in onCreate. The Notes, Remind, FoldersData and
 * Folders tables have a text primary key, so REPLACE INTO overwrites a row with the same key. Buy
 * has no key, so its rows only build up until they are deleted.
 */
package ru.cyroza.notepad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

public class DataBaseHelper {
    /**
     * Raising this makes the platform call onUpgrade on an existing file, and onUpgrade only
     * reruns the create statements.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "notepaddapp.db";
    private static DataBaseHelper instance;
    private final SQLiteDatabase db;
    private final Context context;

    /**
     * The platform calls onCreate or onUpgrade from here when the outer constructor opens the
     * database.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order here fixes the positions the getters read with c.getString(n) and
            // c.getInt(n). For example, Notes body is index 2 and color is index 3.
            db.execSQL("CREATE TABLE IF NOT EXISTS Notes(name varchar PRIMARY KEY, date varchar, body varchar, color integer);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Remind(whentime bigint, name varchar PRIMARY KEY, date varchar, body varchar, color integer);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Buy(listId varchar, name varchar, price integer, quantity integer, pos integer, isDone integer);");
            db.execSQL("CREATE TABLE IF NOT EXISTS FoldersData(foldername varchar, name varchar PRIMARY KEY, date varchar, body varchar, color integer);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Folders(foldername varchar PRIMARY KEY, date varchar);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every statement in onCreate uses IF NOT EXISTS, so an upgrade only adds missing
            // tables. Tables that already exist keep their old columns and rows.
            onCreate(db);
        }
    }

    public DataBaseHelper(Context ctx) {
        this.context = ctx;
        OpenHelper openHelper = new OpenHelper(this.context);
        // The database is opened once and kept for the life of this object. Every method here uses
        // this one handle.
        this.db = openHelper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads can't both see null and build two instances. Only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DataBaseHelper(context);
        return instance;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escape(String value) {
        // Unlike the replaceAll calls elsewhere, a null value does not throw here. String.valueOf
        // turns it into the four-letter text null.
        return String.valueOf(value).replace("'", "''");
    }

    public void addObject(ObjectModel obj) {
        // getBody or getName returning null throws a NullPointerException before any SQL runs. The
        // pattern and replacement contain no regex or $ special characters, so this is a plain
        // quote-doubling.
        String body = obj.getBody().replaceAll("'", "''");
        String name = obj.getName().replaceAll("'", "''");
        // name is the primary key, so saving a note whose name already exists replaces the old row
        // rather than adding a second one.
        db.execSQL("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES (" +
                "'" + name + "'," +
                "'" + obj.getDate() + "'," +
                "'" + body + "'," +
                "'" + obj.getColor() + "');");
    }

    public void addRemind(ObjectModel obj) {
        String body = obj.getBody().replaceAll("'", "''");
        String name = obj.getName().replaceAll("'", "''");
        // Remind is keyed by name the same way as Notes. whentime lands in a bigint column and is
        // stored as an integer through the same affinity rule.
        db.execSQL("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES (" +
                "'" + obj.getWhen() + "'," +
                "'" + name + "'," +
                "'" + obj.getDate() + "'," +
                "'" + body + "'," +
                "'" + obj.getColor() + "');");
    }

    public void updateObject(String oldname, String newname) {
        String quotedOld = oldname.replaceAll("'", "''");
        String quotedNew = newname.replaceAll("'", "''");
        // If newname already belongs to another note, the primary key conflict makes execSQL throw
        // SQLException and nothing changes. If oldname is not found, no row is touched.
        db.execSQL("UPDATE Notes SET `name` = '" + quotedNew + "' WHERE `name` = '" + quotedOld + "';");
    }

    public void removeRemind(String name) {
        name = name.replaceAll("'", "''");
        db.execSQL("DELETE FROM Remind WHERE `name` = '" + name + "';");
    }

    public void removeObject(String name) {
        name = name.replaceAll("'", "''");
        db.execSQL("DELETE FROM Notes WHERE `name` = '" + name + "';");
    }

    public void makeQuery(String query) {
        // Logs only the statement's length, then runs the text exactly as given, with no quoting
        // applied.
        Log.d("Test", "l:" + query.length());
        db.execSQL(query);
    }

    public int getDrawCount() {
        // Exact match, so only a body equal to drawing counts. A body that merely starts with
        // drawing is not counted, unlike the LIKE-based counts below.
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` = 'drawing';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public ArrayList<ObjectModel> getReminds() {
        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
        Cursor c = db.rawQuery("SELECT * FROM Remind;", null);
        // With no rows, moveToFirst returns false, the cursor is closed, and an empty list is
        // returned. The do-while below therefore only runs when at least one row exists.
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                ObjectModel model = new ObjectModel();
                // Indices 0 to 4 are whentime, name, date, body and color, in the order the Remind
                // table is created.
                model.setWhen(c.getLong(0));
                model.setName(c.getString(1));
                model.setDate(c.getString(2));
                model.setBody(c.getString(3));
                model.setColor(c.getInt(4));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public ArrayList<ObjectModel> getFolders() {
        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
        Cursor c = db.rawQuery("SELECT * FROM Folders;", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                ObjectModel model = new ObjectModel();
                model.setName(c.getString(0));
                model.setDate(c.getString(1));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public ArrayList<ObjectModel> getFolderData(String name) {
        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
        // Column 0 (foldername) is skipped because the caller already passed it in. The models get
        // name, date, body and color only.
        Cursor c = db.rawQuery("SELECT * FROM FoldersData WHERE `foldername` = '" + escape(name) + "';", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                ObjectModel model = new ObjectModel();
                model.setName(c.getString(1));
                model.setDate(c.getString(2));
                model.setBody(c.getString(3));
                model.setColor(c.getInt(4));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public ArrayList<ObjectModel> getFoldersData() {
        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
        Cursor c = db.rawQuery("SELECT * FROM FoldersData;", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                ObjectModel model = new ObjectModel();
                // Unlike getFolderData, this reads across all folders, so each model also carries
                // its folder name from column 0.
                model.setFname(c.getString(0));
                model.setName(c.getString(1));
                model.setDate(c.getString(2));
                model.setBody(c.getString(3));
                model.setColor(c.getInt(4));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public ArrayList<ObjectModel> getNotes() {
        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
        Cursor c = db.rawQuery("SELECT * FROM Notes;", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                ObjectModel model = new ObjectModel();
                model.setName(c.getString(0));
                model.setDate(c.getString(1));
                model.setBody(c.getString(2));
                model.setColor(c.getInt(3));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public ArrayList<BuyModel> getBuy() {
        ArrayList<BuyModel> list = new ArrayList<BuyModel>();
        Cursor c = db.rawQuery("SELECT * FROM Buy;", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                BuyModel model = new BuyModel();
                model.setListId(c.getString(0));
                model.setName(c.getString(1));
                model.setPrice(c.getInt(2));
                model.setQuantity(c.getInt(3));
                model.setPos(c.getInt(4));
                model.setisDone(c.getInt(5));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public void addBuy(BuyModel model) {
        // Buy has no primary key or unique column, so REPLACE never finds a conflict and always
        // inserts. Saving the same item twice gives two rows.
        db.execSQL("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES (" +
                "'" + escape(model.getListId()) + "'," +
                "'" + escape(model.getName()) + "'," +
                "'" + model.getPrice() + "'," +
                "'" + model.getQuantity() + "'," +
                "'" + model.getPos() + "'," +
                "'" + model.getisDone() + "');");
    }

    public void remove(String listId) {
        // Deletes every item of the list in one statement.
        db.execSQL("DELETE FROM Buy WHERE listId = '"+escape(listId)+"';");
    }

    public void removeFolder(String folderName) {
        // Only the folder row goes. FoldersData rows still carrying this foldername stay in the
        // table.
        db.execSQL("DELETE FROM Folders WHERE foldername = '"+escape(folderName)+"';");
    }
    public void removeFolderData(String name) {
        // This matches the name column, not foldername, so it deletes that entry from every folder.
        db.execSQL("DELETE FROM FoldersData WHERE name = '"+escape(name)+"';");
    }

    public void removeBuy(String listId, String name) {
        // Deletes every row matching both listId and name, so duplicate rows of one item all go
        // together.
        db.execSQL("DELETE FROM Buy WHERE listId = '"+escape(listId)+"' AND name = '"+escape(name)+"';");
    }

    public void close() {
        // Closes the handle held by this shared instance. Any later call through getHelper reaches
        // the same closed database, so this must come after all other use.
        db.close();
    }

    public int getCameraCount() {
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` = 'Camera';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getCameraTextCount() {
        // LIKE with % on both sides matches the word anywhere in the body, and SQLite's LIKE
        // ignores ASCII case. For example, a body of myphototext draft counts here.
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` LIKE '%PhotoText%';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getRecordsCount() {
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` LIKE '%Record%';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getVideosCount() {
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` LIKE '%Video%';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getShopCount() {
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` LIKE '%ShopList%';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getFoldersCount(String foldername) {
        // Counts entries in one folder. This is 0 for an unknown or empty folder.
        Cursor c = db.rawQuery("SELECT * FROM FoldersData WHERE `foldername` = '"+escape(foldername)+"';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public void addFolder(String folderName, String date) {
        // foldername is the primary key, so adding an existing folder name replaces its row and
        // sets the new date.
        db.execSQL("REPLACE INTO Folders(`foldername`,`date`) VALUES ("+
                    "'"+escape(folderName)+"',"+
                    "'"+escape(date)+"');");
    }

    public void addFolderData(ObjectModel obj, String folderName) {
        String body = obj.getBody().replaceAll("'", "''");
        String name = obj.getName().replaceAll("'", "''");
        // FoldersData is keyed by name alone, not by folder plus name. Adding an entry whose name
        // already sits in another folder replaces that row, which moves the entry into folderName.
        db.execSQL("REPLACE INTO FoldersData(`foldername`, `name`, `date`, `body`, `color`) VALUES (" +
                "'"+escape(folderName)+"'," +
                "'" + name + "'," +
                "'" + obj.getDate() + "'," +
                "'" + body + "'," +
                "'" + obj.getColor() + "');");
    }
    public void updateFolder(String oldname, String newname) {
        String quotedOld = oldname.replaceAll("'", "''");
        String quotedNew = newname.replaceAll("'", "''");
        // The entries are moved before the folder row. The two statements run separately, with no
        // transaction around them.
        db.execSQL("UPDATE FoldersData SET `foldername` = '" + quotedNew + "' WHERE `foldername` = '" + quotedOld + "';");
        db.execSQL("UPDATE Folders SET `foldername` = '" + quotedNew + "' WHERE `foldername` = '" + quotedOld + "';");
    }

    public void updateFolderData(String oldname, String newname, String foldername) {
        String quotedOld = oldname.replaceAll("'", "''");
        String quotedNew = newname.replaceAll("'", "''");
        // Renames the entry only inside the given folder.
        db.execSQL("UPDATE FoldersData SET `name` = '" + quotedNew + "' WHERE `foldername` = '"+escape(foldername)+"' AND `name` = '" + quotedOld + "';");
        // Renames the Notes row with the same old name as well, so both tables keep agreeing on
        // the name.
        db.execSQL("UPDATE Notes SET `name` = '" + quotedNew + "' WHERE `name` = '" + quotedOld + "';");
    }

    public void removeFolderData(String name, String foldername) {
        String quotedName = name.replaceAll("'", "''");
        // Deletes the entry from this folder only.
        db.execSQL("DELETE FROM FoldersData WHERE `foldername` = '" + escape(foldername) + "' AND `name` = '" + quotedName + "';");
        // Also deletes the Notes row of the same name, matching the rename pairing in
        // updateFolderData.
        db.execSQL("DELETE FROM Notes WHERE `name` = '" + quotedName + "';");
    }

    public ArrayList<BuyModel> getShops(String listId) {
        ArrayList<BuyModel> list = new ArrayList<BuyModel>();
        // Same column mapping as getBuy, but limited to one list. An unknown listId gives an empty
        // list.
        Cursor c = db.rawQuery("SELECT * FROM Buy WHERE listId = '"+escape(listId)+"';", null);
        if (!c.moveToFirst())
            c.close();
        else {
            do {
                BuyModel model = new BuyModel();
                model.setListId(c.getString(0));
                model.setName(c.getString(1));
                model.setPrice(c.getInt(2));
                model.setQuantity(c.getInt(3));
                model.setPos(c.getInt(4));
                model.setisDone(c.getInt(5));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }

    public int getGalleryTextCount() {
        Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` LIKE '%GalleryText%';", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int checkName(String name) {
        name = name.replaceAll("'", "''");
        // name is Remind's primary key, so the count is always 0 or 1.
        Cursor c = db.rawQuery("SELECT * FROM Remind WHERE `name` = '" + name + "';", null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
