// Stand-in for the Google Mobile Ads SDK's InterstitialAd: there is no ad service here, so no ad
// ever loads and the listener's onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
