// Stand-in for Google Mobile Ads SDK 19.x: a banner, a plain grey view of its size that loads through its
// listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize ad_size;
    private String ad_unit_id = "";
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdSize(AdSize size) {
        ad_size = size;
        setMinimumWidth(size.getWidthInPixels(getContext()));
        setMinimumHeight(size.getHeightInPixels(getContext()));
    }

    public AdSize getAdSize() {
        return ad_size;
    }

    public void setAdUnitId(String id) {
        ad_unit_id = id;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads through the listener set when the load completes; an empty ad unit id is an invalid request. */
    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                // Reported here; the real AdView throws IllegalStateException from loadAd without
                // an id set.
                if (ad_unit_id.isEmpty()) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Nothing plays in the stand-in, so pausing and resuming change nothing. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
