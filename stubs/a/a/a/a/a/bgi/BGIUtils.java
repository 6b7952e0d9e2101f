// Stand-in for the lock-screen ad SDK's BGIUtils: there is no ad service here.
package a.a.a.a.a.bgi;

import android.content.Context;

public class BGIUtils {
    public static void init(Context context) {
    }
}
