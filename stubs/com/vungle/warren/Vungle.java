// Stand-in for the Vungle SDK 6.5 (no registry here serves it): a plain, deterministic SDK with only the
// members the plug-in calls. No network; callbacks come through the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;

public class Vungle {
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private static boolean initialized = false;
    private static Consent consent;
    private static String consent_message_version;
    private static final HashSet<String> loaded_placements = new HashSet<>();

    /** Succeeds for a non-empty app id, fails with a VungleException otherwise. */
    public static void init(final String app_id, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (app_id.isEmpty()) {
                    callback.onError(new VungleException(VungleException.CONFIGURATION_ERROR));
                } else {
                    initialized = true;
                    callback.onSuccess();
                }
            }
        });
    }

    public static void init(String app_id, Context context, InitCallback callback, VungleSettings settings) {
        init(app_id, context, callback);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consent_message_version) {
        consent = status;
        Vungle.consent_message_version = consent_message_version;
    }

    /** Loads the ad of a non-empty placement; after it, canPlayAd is true for it. */
    public static void loadAd(final String placement_id, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (placement_id.isEmpty()) {
                    callback.onError(placement_id, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
                } else {
                    loaded_placements.add(placement_id);
                    callback.onAdLoad(placement_id);
                }
            }
        });
    }

    public static boolean canPlayAd(String placement_id) {
        return loaded_placements.contains(placement_id);
    }

    /** Plays the loaded ad to its end and uses it up. */
    public static void playAd(final String placement_id, AdConfig settings, final PlayAdCallback callback) {
        loaded_placements.remove(placement_id);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placement_id);
                callback.onAdEnd(placement_id, true, false);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
