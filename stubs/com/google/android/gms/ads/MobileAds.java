// Stand-in for Google Mobile Ads SDK 19.x (no registry here serves it): a plain, deterministic SDK with only
// the members the AdMob plug-in calls. No network; callbacks come through the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

public class MobileAds {
    private static RequestConfiguration request_configuration = new RequestConfiguration.Builder().build();
    private static final WeakHashMap<Context, RewardedVideoAd> rewarded_video_ads = new WeakHashMap<>();

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return request_configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        request_configuration = configuration;
    }

    /**
     * A fixed string in this stub; the SDK reports the version of its own build.
     */
    public static String getVersionString() {
        return "19.0.0";
    }

    /** The one rewarded video ad of the app. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context app = context.getApplicationContext();
        RewardedVideoAd ad = rewarded_video_ads.get(app);
        if (ad == null) {
            ad = new RewardedVideoAd();
            rewarded_video_ads.put(app, ad);
        }
        return ad;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
