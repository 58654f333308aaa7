// Stand-in for the ads SDK's interstitial (the ad service can't be had here): it never loads, so
// isLoaded() stays false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final NoFill noFill = new NoFill();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        noFill.load();
    }

    public void setAdListener(AdListener listener) {
        noFill.setListener(listener);
    }

    public boolean isLoaded() {
        // Always false here; the real one turns true after a load.
        return false;
    }

    public void show() {
    }
}
