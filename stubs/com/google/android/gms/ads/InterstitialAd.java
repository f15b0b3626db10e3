// Stand-in for Google Mobile Ads SDK 19.x: a full-screen ad that loads through its listener and is shown
// once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String ad_unit_id = "";
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        ad_unit_id = id;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** An empty ad unit id is an invalid request; any other fills. */
    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                // Reported here; the real ad throws IllegalStateException from loadAd without an
                // id.
                if (ad_unit_id.isEmpty()) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays opened and closed; the ad is used up. */
    public void show() {
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
