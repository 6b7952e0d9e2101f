// Stand-in for the lock-screen ad SDK: there is no ad service here, so the container gets a plain
// placeholder reading "Ad".
package a.a.a.a.a.ad;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyLockScreenAdUtils {
    public static void showLockScreenAdAtView(Activity activity, FrameLayout container) {
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        container.removeAllViews();
        container.addView(ad);
    }
}
