/*
 * Edits one shopping list whose items live in a static list shown through an adapter. An existing
 * list is loaded from the database by the ID after the slash in its "body" extra, and a new list
 * gets a random UUID instead. Tapping a row opens an edit dialog for that item. The back key saves
 * the list: an existing one at once, a new one after a naming dialog. Saving deletes the stored
 * rows for the ID, re-adds every item and adds an object record. The menus add reminders, a
 * launcher shortcut, deletion and a per-list password flag kept in default shared preferences
 * under the list name.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import junit.framework.Assert;

import ru.cyroza.notepad.adapters.BoughtArrayAdapter;
import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

public class BuyActivity extends Activity {
    /**
     * Static so that the static refresh() can reach it; refresh() depends on onCreate having
     * assigned it first.
     */
    static BoughtArrayAdapter arr;
    /**
     * Static and public, so its contents outlive one instance of the activity. The save and cancel
     * paths clear it before finishing, and a new list's adapter wraps whatever it holds at that
     * moment.
     */
    public static ArrayList<BuyModel> item = new ArrayList<BuyModel>();
    Button add;
    EditText itemName;
    String listName = "";
    DataBaseHelper dh;
    ListView lv;
    /**
     * Read from the "new" extra. It decides between loading and generating an ID, which menu items
     * appear and which path the back key takes.
     */
    boolean isnew = true;
    /**
     * Identifier of the list, also used as the list ID of each item and as the key passed to
     * dh.remove when saving.
     */
    String uniID;
    boolean delMode = false;
    /**
     * For an existing list both take the "color" extra. num is used for reminder and shortcut
     * colors and, minus one, as the base count in showSave.
     */
    int num, color;
    /**
     * Used as the id of the managed item-edit dialog, not as a menu item id.
     */
    private final int EDIT_MENU_ID = Menu.FIRST;
    /**
     * Row position of the last tapped item, read later by onCreateDialog.
     */
    int lastIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        dh = DataBaseHelper.getHelper(this);
        add = (Button) findViewById(R.id.button1);
        lv = (ListView) findViewById(R.id.listView1);
        itemName = (EditText) findViewById(R.id.editText1);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empty input is ignored; any text of one or more characters, even only spaces,
                // becomes an item.
                if (itemName.getText().toString().length() >= 1) {
                    BuyModel bm = new BuyModel();
                    // Tagging the item with the current uniID lets addBuy store it under this list
                    // when the list is saved.
                    bm.setListId(uniID);
                    bm.setName(itemName.getText().toString());
                    item.add(bm);
                    // arr is assigned further down in onCreate, before any click can reach this
                    // listener.
                    arr.notifyDataSetChanged();
                    itemName.setText("");
                }
            }

        });
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras; getExtras() returning null would throw
        // here.
        isnew = extras.getBoolean("new");
        if (!isnew) {
            listName = extras.getString("name");
            num = color = extras.getInt("color");

            // The body is expected as "ShopList/<id>", so "ShopList/abc" yields "abc"; a body
            // without a slash throws ArrayIndexOutOfBoundsException.
            uniID = extras.getString("body").split("/")[1];
            // Replaces the static list with the rows stored for this ID.
            item = dh.getShops(uniID);
            arr = new BoughtArrayAdapter(this, item);
            lv.setAdapter(arr);
        } else {
            // A new list keeps the current contents of item and only gets a fresh random ID.
            uniID = UUID.randomUUID().toString();
            arr = new BoughtArrayAdapter(this, item);
            lv.setAdapter(arr);
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                lastIndex = arg2;
                // showDialog caches the dialog per id; onCreateDialog builds it from lastIndex,
                // and both of its buttons remove it so the next tap builds a fresh one.
                showDialog(EDIT_MENU_ID);
            }

        });
        showAds();
    }

    public void showAds() {
        // The flag defaults to false, so an ad is requested only after something else has set
        // "needShowAds".
        boolean show = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("needShowAds", false);
        if (show) {
            final Activity activity = this;
            // Создаем межстраничное объявление
            final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
            // Устанавливаем идентификатор элемента объявления.
            mInterstitialAd.setAdUnitId("ca-app-pub-1/1");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            // When the ad arrives it is shown and the flag is cleared, so each setting of the flag
            // yields at most one shown ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                    // commit() writes synchronously, so the cleared flag is on disk before the
                    // callback returns.
                    PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .edit()
                            .putBoolean("needShowAds", false)
                            .commit();
                }
            });
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The option titles added here are how onContextItemSelected tells the choices apart.
        menu.setHeaderTitle(getString(R.string.remind));
        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));
    }

    /**
     * Each fixed option builds a reminder with body "ShopList/<uniID>", color num and name
     * listName, due at now plus an offset in milliseconds; for 15 minutes that is 15*60*1000 =
     * 900000 ms.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (getString(R.string.r5m).equals(item.getTitle())) {
            String value = "ShopList/" + uniID;
            ObjectModel om = new ObjectModel();
            om.setBody(value);
            om.setColor(num);
            om.setName(listName);
            // The formatted date records when the reminder was created, not when it fires.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            om.setDate(sdf.format(new Date(System.currentTimeMillis())));

            om.setWhen(System.currentTimeMillis() + 5 * 60 * 1000);
            dh.addRemind(om);
            return true;
        } else if (getString(R.string.r15m).equals(item.getTitle())) {
            String value = "ShopList/" + uniID;
            ObjectModel om = new ObjectModel();
            om.setBody(value);
            om.setColor(num);
            om.setName(listName);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            om.setDate(sdf.format(new Date(System.currentTimeMillis())));

            om.setWhen(System.currentTimeMillis() + 15 * 60 * 1000);
            dh.addRemind(om);
            return true;
        } else if (getString(R.string.r25m).equals(item.getTitle())) {
            String value = "ShopList/" + uniID;
            ObjectModel om = new ObjectModel();
            om.setBody(value);
            om.setColor(num);
            om.setName(listName);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            om.setDate(sdf.format(new Date(System.currentTimeMillis())));

            om.setWhen(System.currentTimeMillis() + 25 * 60 * 1000);
            dh.addRemind(om);
            return true;
        } else if (getString(R.string.r60m).equals(item.getTitle())) {
            String value = "ShopList/" + uniID;
            ObjectModel om = new ObjectModel();
            om.setBody(value);
            om.setColor(num);
            om.setName(listName);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            om.setDate(sdf.format(new Date(System.currentTimeMillis())));

            om.setWhen(System.currentTimeMillis() + 60 * 60 * 1000);
            dh.addRemind(om);
            return true;
        } else if (getString(R.string.rchoose).equals(item.getTitle())) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.settime);
            dialog.setTitle(R.string.rchoose);
            dialog.setCancelable(true);

            final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
            final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
            tp.setIs24HourView(true);
            Button save = (Button) dialog.findViewById(R.id.button1);
            Button cancel = (Button) dialog.findViewById(R.id.button2);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The calendar starts at the current moment, so its seconds and milliseconds
                    // stay while day, month, year, hour and minute come from the pickers.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                    c.set(Calendar.MONTH, dp.getMonth());
                    c.set(Calendar.YEAR, dp.getYear());
                    // The picker is in 24-hour mode, so its 0 to 23 hour matches HOUR_OF_DAY.
                    c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    c.set(Calendar.MINUTE, tp.getCurrentMinute());

                    String value = "ShopList/" + uniID;
                    ObjectModel om = new ObjectModel();
                    om.setBody(value);
                    om.setColor(num);
                    om.setName(listName);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                    om.setDate(sdf.format(new Date(System.currentTimeMillis())));

                    // The chosen time is stored as epoch milliseconds, and a time in the past is
                    // accepted as is.
                    om.setWhen(c.getTime().getTime());
                    dh.addRemind(om);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return true;
        }
        // An unrecognised title returns false so the item is not consumed.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches items by title, not by these numeric ids.
        menu.add(0, 100, 0, getString(R.string.home));
        if (!isnew) {
            menu.add(0, 102, 0, getString(R.string.delete));
            menu.add(0, 104, 0, getString(R.string.shortcut));
            menu.add(0, 105, 0, getString(R.string.remind));
            // The password flag is a boolean stored under the list name itself, so exactly one of
            // the two password items is shown.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false)) {
                menu.add(0, 106, 0, getString(R.string.setpass));
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false)) {
                menu.add(0, 107, 0, getString(R.string.rempass));
            }
        }
        menu.add(0, 103, 0, getString(R.string.mapps));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Пункты пароля пересоздаются по текущему состоянию
        menu.removeItem(106);
        menu.removeItem(107);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false)) {
            menu.add(0, 106, 0, getString(R.string.setpass));
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false)) {
            menu.add(0, 107, 0, getString(R.string.rempass));
        }
        return true;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Refreshes the main screen whenever this screen stops, whether or not anything was saved.
        MainActivity.update();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Обрабатываем выбор пользователя
        if (item.getTitle().equals(getString(R.string.save))) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            input.setText(listName);
            alert.setView(input);
            alert.setTitle(getString(R.string.entername));
            alert.setPositiveButton(getString(R.string.save),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            String value = input.getText().toString();

                            ObjectModel om = new ObjectModel();
                            om.setColor(color);
                            om.setName(value);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                            om.setDate(sdf.format(new Date(System.currentTimeMillis())));

                            dh.addObject(om);
                            finish();
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
        } else if (item.getTitle().equals(getString(R.string.delete))) {
            // Removes the object record by list name and finishes without the save done by the
            // back key.
            dh.removeObject(listName);
            delMode = true;
            finish();
        } else if (item.getTitle().equals(getString(R.string.remind))) {
            // openContextMenu only opens a menu on a view registered for one, so the focused view
            // is registered first.
            registerForContextMenu(getCurrentFocus());
            openContextMenu(getCurrentFocus());
        } else if (item.getTitle().equals(getString(R.string.mapps))) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Apps"));
            startActivity(browserIntent);
        } else if (item.getTitle().equals(getString(R.string.home))) {
            Intent in = new Intent(this, MainActivity.class);
            startActivity(in);
        } else if (item.getTitle().equals(getString(R.string.shortcut))) {
            // Carries the same extras onCreate reads for an existing list, so the shortcut reopens
            // this list with its name, ID and color.
            Intent shortcutIntent = new Intent(this, BuyActivity.class);
            shortcutIntent.putExtra("new", false);
            shortcutIntent.putExtra("name", listName);
            shortcutIntent.putExtra("body", "ShopList/" + uniID);
            shortcutIntent.putExtra("color", num);

            // NEW_TASK is needed because the launcher starts the intent outside any task;
            // CLEAR_TOP drops activities above an existing instance.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, listName);
            // getDrawable looks the icon up by name at runtime and gives 0 when no drawable has
            // that name.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this,
                            getDrawable(this, "icon64basket")));

            // Launcher broadcast that installs a home-screen shortcut from the extras set above.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(addIntent);
        } else if (item.getTitle().equals(getString(R.string.setpass))) {
            final Dialog codeDialog = new Dialog(this);
            codeDialog.setContentView(R.layout.code3);
            codeDialog.setTitle(R.string.setpass);
            // The dialog cannot be cancelled, so the button below is the only way to close it.
            codeDialog.setCancelable(false);

            final EditText value = (EditText) codeDialog.findViewById(R.id.editText1);
            final EditText value2 = (EditText) codeDialog.findViewById(R.id.editText2);
            Button button = (Button) codeDialog.findViewById(R.id.button1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two equal non-empty entries set the flag and store the password under
                    // listName + "pass". Non-empty but different entries leave the dialog open. If
                    // either field is empty, the flag is set false and the dialog closes.
                    if (value.getText().toString().length() > 0
                            && value2.getText().toString().length() > 0) {
                        if (value.getText().toString().equals(value2.getText().toString())) {
                            PreferenceManager.getDefaultSharedPreferences(BuyActivity.this)
                                    .edit()
                                    .putBoolean(listName, true)
                                    .commit();
                            PreferenceManager.getDefaultSharedPreferences(BuyActivity.this)
                                    .edit()
                                    .putString(listName + "pass", value.getText().toString())
                                    .commit();
                            codeDialog.dismiss();
                        }
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(BuyActivity.this)
                                .edit()
                                .putBoolean(listName, false)
                                .commit();
                        codeDialog.dismiss();
                    }

                }
            });

            codeDialog.show();

        } else if (getString(R.string.rempass).equals(item.getTitle())) {
            // Only the flag is cleared; the stored password string stays in preferences.
            PreferenceManager.getDefaultSharedPreferences(BuyActivity.this)
                    .edit()
                    .putBoolean(listName, false)
                    .commit();

        }
        return true;

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Asserts throw AssertionFailedError on a null argument; getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    public static int getDrawable(Context context, String name) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        if (id == EDIT_MENU_ID) {
            // The item at lastIndex is captured when the dialog is built, which is why the dialog
            // is removed after each use.
            final BuyModel bm = item.get(lastIndex);
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.additem));
            View v = getLayoutInflater().inflate(R.layout.itemdialog, null);

            final EditText name = (EditText) v.findViewById(R.id.editText1);
            name.setText(bm.getName());
            final EditText count = (EditText) v.findViewById(R.id.editText2);
            // -1 marks an unset quantity or price, and such fields are left blank.
            if (bm.getQuantity() != -1) {
                count.setText("" + bm.getQuantity());
            }
            final EditText price = (EditText) v.findViewById(R.id.editText3);
            if (bm.getPrice() != -1) {
                price.setText("" + bm.getPrice());
            }
            alert.setView(v);
            alert.setPositiveButton(getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // With a blank name nothing changes. Blank price or count fields
                            // become -1, and non-numeric text makes parseInt throw
                            // NumberFormatException.
                            if (name.getText().toString().length() >= 1) {
                                bm.setName(name.getText().toString());
                                if (price.getText().toString().length() >= 1) {
                                    bm.setPrice(Integer.parseInt(price.getText().toString()));
                                } else {
                                    bm.setPrice(-1);
                                }
                                if (count.getText().toString().length() >= 1) {
                                    bm.setQuantity(Integer.parseInt(count.getText().toString()));
                                } else {
                                    bm.setQuantity(-1);
                                }
                                arr.notifyDataSetChanged();
                            }
                            // Without removeDialog the cached dialog would reopen on the
                            // previously edited item.
                            removeDialog(EDIT_MENU_ID);
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            removeDialog(EDIT_MENU_ID);
                        }
                    });
            result = alert.create();
        } else {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    public void showSave() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.setname));
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        linear.addView(edit);
        alert.setView(linear);

        // A new list starts from the stored shop-list count and an existing one from num - 1. With
        // 3 stored lists the default name is "ShopList 4" and the saved color is 4.
        final int baseCount;
        if (isnew) {
            baseCount = dh.getShopCount();
        } else {
            baseCount = num - 1;
        }
        edit.setText("ShopList " + (baseCount + 1));

        alert.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        String value = "ShopList" + "/" + uniID;
                        ObjectModel om = new ObjectModel();
                        om.setBody(value);
                        om.setColor(baseCount + 1);
                        om.setName(edit.getText().toString());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                        om.setDate(sdf.format(new Date(System.currentTimeMillis())));

                        // Saving replaces everything for the ID: old rows go first, then every
                        // current item is added, then the list's object record.
                        dh.remove(uniID);
                        for (int a = 0; a < item.size(); a++) {
                            dh.addBuy(item.get(a));
                        }
                        dh.addObject(om);
                        // Clearing the static list keeps these items out of the next instance.
                        item.clear();
                        finish();
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Cancelling discards the items without storing anything.
                        item.clear();
                        finish();
                    }
                });
        alert.show();
    }

    public static void refresh() {
        // Static, so it can be called without a reference to the activity, through the adapter
        // last set in onCreate.
        arr.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity finishes only through the save
        // paths below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isnew) {
                // Save the existing list before leaving
                String value = "ShopList" + "/" + uniID;
                ObjectModel om = new ObjectModel();
                om.setBody(value);
                om.setColor(num);
                om.setName(listName);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                om.setDate(sdf.format(new Date(System.currentTimeMillis())));

                // Same replace-all save as in showSave, keeping the current name and color.
                dh.remove(uniID);
                for (int a = 0; a < item.size(); a++) {
                    dh.addBuy(item.get(a));
                }
                dh.addObject(om);
                item.clear();
                finish();
            } else {
                showSave();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
