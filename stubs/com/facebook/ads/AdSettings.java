// Stand-in for the Facebook Audience Network SDK's AdSettings: there is no ad service here.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
