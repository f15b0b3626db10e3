// Stand-in for the Unity Ads SDK 3.x (no registry here serves it): a plain, deterministic SDK with only the
// members the plug-in calls. No network; once initialized every non-empty placement is ready, and show's
// callbacks come through the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    private static final ArrayList<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized = false;
    private static boolean debug_mode = false;

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /** Initializes for a non-empty game id; an empty one is reported to the listeners as an error. */
    public static void initialize(Activity activity, String game_id, boolean test_mode) {
        if (game_id == null || game_id.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                        listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
                    }
                }
            });
            return;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placement_id) {
        return initialized && !placement_id.isEmpty();
    }

    /**
     * This stub always reports a completed play, even before initialize or for a placement that is
     * not ready, unlike Unity Ads, which reports an error there.
     */
    public static void show(Activity activity, final String placement_id) {
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsStart(placement_id);
                }
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsFinish(placement_id, FinishState.COMPLETED);
                }
            }
        });
    }

    public static void setDebugMode(boolean debug) {
        debug_mode = debug;
    }

    public static boolean getDebugMode() {
        return debug_mode;
    }

    public static String getVersion() {
        return "3.4.0";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
