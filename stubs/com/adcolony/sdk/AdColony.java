// Stand-in for the AdColony SDK (no registry here serves it): a plain, deterministic SDK with only the
// members the plug-in calls. No network; callbacks come through the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

public class AdColony {
    static String app_id;
    static AdColonyAppOptions app_options;
    static final HashSet<String> zone_ids = new HashSet<>();
    static AdColonyRewardListener reward_listener;

    public static boolean configure(Activity activity, String app_id, String... zone_ids) {
        AdColony.app_id = app_id;
        AdColony.zone_ids.addAll(Arrays.asList(zone_ids));
        return true;
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String app_id, String... zone_ids) {
        app_options = options;
        return configure(activity, app_id, zone_ids);
    }

    public static AdColonyAppOptions getAppOptions() {
        return app_options;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        app_options = options;
        return true;
    }

    /** A valid zone for a configured zone id, null for any other. */
    public static AdColonyZone getZone(String zone_id) {
        return zone_ids.contains(zone_id) ? new AdColonyZone(zone_id) : null;
    }

    public static AdColonyRewardListener getRewardListener() {
        return reward_listener;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        reward_listener = listener;
        return true;
    }

    /** Fills the request, or reports it not filled for an empty zone id. */
    public static boolean requestInterstitial(final String zone_id, final AdColonyInterstitialListener listener) {
        // Any non-empty zone fills here, with no network; the real SDK fetches an ad and may leave
        // it unfilled.
        post(new Runnable() {
            @Override
            public void run() {
                if (zone_id.isEmpty()) {
                    listener.onRequestNotFilled(new AdColonyZone(zone_id));
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                }
            }
        });
        return true;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
