// Part of the ads stand-in (the ad service can't be had here): it never serves an ad. Each load
// fails with "no fill", reported once to the listener as soon as one is set.
package com.google.android.gms.ads;

final class NoFill {

    private AdListener listener;
    private boolean failed;

    void load() {
        failed = true;
        report();
    }

    void setListener(AdListener listener) {
        this.listener = listener;
        report();
    }

    private void report() {
        if (failed && listener != null) {
            failed = false;
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
