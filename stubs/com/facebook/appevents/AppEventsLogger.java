// Stand-in for the Facebook SDK's AppEventsLogger: there is no analytics service here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
