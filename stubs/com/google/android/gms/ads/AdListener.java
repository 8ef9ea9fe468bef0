/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves: only the callbacks
 * that the app overrides. It shows no ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
