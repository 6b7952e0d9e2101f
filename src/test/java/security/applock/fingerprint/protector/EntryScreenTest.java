/*
 * Launches MainActivity as the launcher would and checks what its setup does: it starts
 * LockScreenService, connects the Google API client held in the private field client, and shows
 * both buttons. Clicking the check button must show false, and the ad button must fill the top
 * container. Pausing and stopping must disconnect the client.
 */
package security.applock.fingerprint.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import ru.cyroza.notepad.R;

/** The lock-screen entry screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {

    @Test
    public void entryScreenStartsTheServiceShowsTheAdAndTheCheckAndPairsIndexing() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // resolveActivity confirms the manifest maps this launcher intent to MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity screen = c.get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("a.a.a.a.a.services.LockScreenService", service.getComponent().getClassName());
        // client is private, so reflection reads it; renaming the field makes getDeclaredField
        // throw.
        Field field = MainActivity.class.getDeclaredField("client");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(screen);
        assertTrue(client.isConnected());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_wtf).getVisibility());
        screen.findViewById(R.id.btn_wtf).performClick();
        // wtf.iswtfok answers false, and that answer must appear here as text.
        assertEquals("false", ((TextView) screen.findViewById(R.id.tx_wtf_pkgName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_show_ad).getVisibility());
        screen.findViewById(R.id.btn_show_ad).performClick();
        FrameLayout top = (FrameLayout) screen.findViewById(R.id.fl_lockscreen_top_root_view);
        // MyLockScreenAdUtils replaces the container's children with one TextView reading Ad, so
        // child 0 is that view.
        assertEquals("Ad", ((TextView) top.getChildAt(0)).getText().toString());

        // Pausing and stopping must disconnect the client the screen connected during setup.
        c.pause().stop();
        assertFalse(client.isConnected());
    }
}
