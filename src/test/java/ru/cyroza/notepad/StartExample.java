/*
 * Resolves this package's launcher activities from the manifest and builds each one through setup
 * with a launch intent like the home screen's. Posted work is idled away, then each screen's decor
 * view is walked recursively to print visible buttons, fields, non-empty labels and list sizes.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the launcher's part: asks the PackageManager for the manifest's MAIN/LAUNCHER activities,
 * starts each as Android would, and prints what each screen shows. It asserts nothing; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            Intent launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // asSubclass throws ClassCastException if a resolved entry is not an Activity.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, launch).setup().get();
            // Idling runs work the screen posted during setup, such as list loading, before
            // anything is printed.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + info.activityInfo.name + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view also hides its whole subtree, because returning here skips its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button and EditText both extend TextView, so they are tested first; a plain TextView
        // prints only when its text is non-empty.
        if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "]");
        } else if (view instanceof EditText) {
            System.out.println(indent + "<" + ((EditText) view).getText() + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            System.out.println(indent + "list of " + ((AdapterView<?>) view).getCount() + " rows");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of an AdapterView get "  - " added to the indent so rows read as list
                // items. Other groups pass the indent unchanged, so nesting depth is not shown.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof AdapterView ? "  - " : ""));
            }
        }
    }
}
