// Stand-in for the ads SDK's banner view (the ad service can't be had here): an empty view whose
// loads always fail with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final NoFill noFill = new NoFill();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Always fails with no fill; the real SDK requests an ad.
        noFill.load();
    }

    public void setAdListener(AdListener listener) {
        noFill.setListener(listener);
    }
}
