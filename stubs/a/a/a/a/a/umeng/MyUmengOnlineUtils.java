// Stand-in for the lock-screen ad SDK's Umeng remote config: there is no config service here.
package a.a.a.a.a.umeng;

import android.content.Context;

public class MyUmengOnlineUtils {
    public static void init(Context context) {
    }
}
