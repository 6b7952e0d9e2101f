// Stand-in for the lock-screen ad SDK's Umeng analytics setup: there is no analytics service here.
package a.a.a.a.a.umeng;

import android.content.Context;

public class MyUmengUtils {
    public static void initUmeng(Context context) {
    }
}
