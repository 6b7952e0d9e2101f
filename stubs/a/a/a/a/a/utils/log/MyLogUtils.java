// Stand-in for the lock-screen ad SDK's logger: writes to the Android log.
package a.a.a.a.a.utils.log;

import android.util.Log;

public class MyLogUtils {
    public static void log(String className, String funName, String message) {
        Log.d(className, funName + ": " + message);
    }
}
