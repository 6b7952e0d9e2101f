// Stand-in for the Google Mobile Ads SDK's AdSize: there is no ad service here.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
