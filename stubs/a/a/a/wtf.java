// Stand-in for the lock-screen ad SDK's integrity check: it always answers false.
package a.a.a;

import android.content.Context;

public class wtf {
    public static boolean iswtfok(Context context) {
        return false;
    }
}
