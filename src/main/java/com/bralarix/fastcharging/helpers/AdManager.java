/*
 * Loads and shows full-screen interstitial ads and banner ads. getInstance lazily creates one
 * shared instance, and its constructor starts the first interstitial load. The listener reloads
 * after each close and 20 seconds after each failed load, so showInterstitial only shows an ad
 * that has finished loading. The interstitial path is gated by AppUtils.adsEnabled, while
 * loadBanner checks the flag on this class.
 */
package com.bralarix.fastcharging.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    private static AdManager instance;
    private Context context;
    private InterstitialAd interstitialAd;
    private int retryCount = 0;
    public static boolean adsEnabled = true;

    public AdManager(Context context) {
        this.context = context;
        if (AppUtils.adsEnabled) {
            loadInterstitial();
        }
    }

    /**
     * Not synchronized; the first caller's context is kept for the life of the instance, and later
     * contexts are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }


    private void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId(this.context.getResources().getString(R.string.ads_full));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("E212C6772CEAC2F8DA724C270175D072").build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The retry below uses new Handler(), which posts to the looper of the thread
                // running this callback; a load that keeps failing keeps scheduling another retry.
                super.onAdFailedToLoad(errorCode);
                // retry loading after 20 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("E212C6772CEAC2F8DA724C270175D072").build());
                    }
                }, 20000);
            }
        });
        this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("E212C6772CEAC2F8DA724C270175D072").build());
    }

    public void showInterstitial() {
        if (!AppUtils.adsEnabled) {
            return;
        }
        // interstitialAd stays null when ads were off at construction, and an ad that is still
        // loading is skipped rather than waited for.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void loadBanner(final AdView adView) {
        if (!AdManager.adsEnabled) {
            return;
        }
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("E212C6772CEAC2F8DA724C270175D072").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppUtils.logDebug("banner load successful");
                // The cast assumes the banner's direct parent is a FrameLayout, which stays hidden
                // until an ad loads and then slides in from the bottom.
                FrameLayout parent = (FrameLayout) adView.getParent();
                if (parent != null) {
                    parent.setVisibility(View.VISIBLE);
                    parent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    // Retries at once with the same request, with no delay or limit.
                    adView.loadAd(adRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        adView.loadAd(adRequest);
    }

}
