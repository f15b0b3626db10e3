/*
 * Exposes Mobile Ads interstitial, banner and rewarded-video ads to Lua as a Corona plugin
 * library. invoke registers a table of named Lua functions. Most of them read their arguments on
 * the Lua thread, push an immediate boolean saying whether a Corona activity exists, and post the
 * real ad work to the UI thread with runOnUiThread. Ad outcomes come back as "AdmobEvent" runtime
 * events, built as string maps by the listener classes. The two is_*_loaded calls instead answer
 * through a Lua callback sent back by a runtime task dispatcher, and the lifecycle callbacks
 * pause, resume and destroy the banner and rewarded ad using the same shared fields.
 */
package plugin.cydenia.lib_ads.admob;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.cydenia.utils.BL_Events;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the Lua library loader and as a Corona runtime listener, so the fields below are
 * the state that every registered function, ad listener and lifecycle callback reads and writes.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /**
     * Prefix for every line written by print_debug and list_test_devices.
     */
    private static final String TAG = "plugin.admob 1.11";
    private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.admob 1.11";
    /**
     * Gates print_debug output and the extra configuration logging in newRequest and init; only
     * SetDebugMode changes it.
     */
    private boolean debug_mode = false;
    /**
     * Maps a Lua table key (a string, or an integer turned into a string) to a test device id.
     * set_test_devices rebuilds it on each call, and only its values are passed on to the request
     * configuration.
     */
    private HashMap<String, String> test_devices = new HashMap<>();
    /**
     * The single current banner. load_banner replaces it, while destroy_banner_view and onExiting
     * set it back to null so later UI-thread null checks skip it.
     */
    private AdView adView;
    /**
     * Each load_interstitial call replaces this reference with a fresh ad object.
     */
    private InterstitialAd interstitial;
    /**
     * Set by load_video from the SDK's rewarded video instance; onExiting destroys it and clears
     * the reference.
     */
    private RewardedVideoAd rewarded_video;
    /**
     * Set by onRewarded and read then cleared by onRewardedVideoAdClosed, so a close with no
     * reward since the last close is reported as an aborted show.
     */
    private boolean give_reward = false;
    /**
     * True from the moment loadAd is issued for an interstitial until its loaded or failed
     * callback runs.
     */
    private boolean loading_ad = false;
    /**
     * Remembers the last show or hide request, so a banner that finishes loading later honours it;
     * load_banner resets it to true.
     */
    private boolean banner_visibility = true;
    /**
     * When true, newRequest looks at gdpr_consent to decide on non-personalized ads; both flags
     * are written only by init.
     */
    private boolean gdpr_request = false;
    private boolean gdpr_consent = false;

    /**
     * REFNIL marks that no listener reference is held. onExiting resets the field to this value.
     */
    private int fListener = CoronaLua.REFNIL;

    /**
     * Registering here is what makes onLoaded, onSuspended, onResumed and onExiting reach this
     * instance.
     */
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Writes to standard output with the TAG prefix, and only while debug_mode is true.
     */
    private void print_debug(String msg) {
        if (debug_mode) {
            System.out.println(TAG + ": " + msg);
        }
    }

    /**
     * Runs when Lua requires the plugin; argument 1 is the library name. register creates a table
     * under that name holding the functions and leaves it on the stack, so returning 1 hands that
     * table back to require.
     */
    @Override
    public int invoke(LuaState L) {
        // The Lua name of each function comes from its getName, so a new Lua call needs both a new
        // class and an entry in this array.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                // Init
                new init(),
                // Interstitial
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                // Banner
                new load_banner(),
                new show_banner(),
                new hide_banner(),
                new destroy_banner(),
                // Rewarded Video
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                // Testing
                new SetDebugMode(),
                new set_test_devices(),
                new list_test_devices()
        };

        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        return 1;
    }


    @Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    /**
     * Ad views are UI objects, so pausing is posted to the UI thread. When no activity exists
     * nothing is paused and only a debug line is written.
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
            print_debug("No activity");

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    // Pause all ads that exist
                    if (rewarded_video != null) { rewarded_video.pause(activity); }
                    if (adView != null) { adView.pause(); }
                }
            });
        }
    }

    /**
     * Mirrors onSuspended: resumes whichever ads still exist, on the UI thread.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
            print_debug("No activity");

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    // Resume all ads that exist
                    if (rewarded_video != null) {
                        rewarded_video.resume(activity);
                    }
                    if (adView != null) { adView.resume(); }
                }
            });
        }
    }

    /**
     * Destroys the rewarded ad and banner on the UI thread and nulls the fields, so any runnable
     * that runs afterwards sees null and skips them. The registry reference is released right away
     * on the calling thread.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
            print_debug("No activity");

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    // Destroy all ads that exist
                    if (rewarded_video != null) {
                        rewarded_video.destroy(activity);
                        rewarded_video = null;
                    }
                    // Unlike destroy_banner_view, this does not detach the banner from its parent;
                    // it only pauses it, destroys it and drops the reference.
                    if (adView != null) {
                        adView.pause();
                        adView.destroy();
                        adView = null;
                    }
                }
            });
        }

        // After deleting the reference, the field goes back to REFNIL so it never points at a
        // released registry slot.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }

    /**
     * Builds a request carrying only the network extras bundle. Content rating, the child-directed
     * tag and test device ids come from the global RequestConfiguration that init and
     * set_test_devices set, not from this builder.
     */
    private AdRequest.Builder newRequest(boolean test_mode, boolean child_directed, boolean dff) {
        final AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();

        // Non-personalized ads are requested only when init asked for consent handling and consent
        // was false. Otherwise the bundle stays empty.
        if (gdpr_request) {
            print_debug("gdpr_consent: " + gdpr_consent);

            if (! gdpr_consent) {
                print_debug("set only non-personalized ads");
                // The "npa" extra with value "1" tells the AdMob adapter to serve only
                // non-personalized ads.
                extras.putString("npa", "1");
            }
        }

        print_debug("add request extras");
        // The bundle is attached even when it is empty.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // Logs the global configuration that will apply to this request, which shows what init and
        // set_test_devices left in effect.
        if (debug_mode) {
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
            print_debug("RequestConfiguration.getMaxAdContentRating: " + requestConfiguration.getMaxAdContentRating());
            print_debug("RequestConfiguration.getTagForChildDirectedTreatment: "
                    + requestConfiguration.getTagForChildDirectedTreatment());
            print_debug("RequestConfiguration.getTestDeviceIds: "
                    + requestConfiguration.getTestDeviceIds().toString());
        }

        return builder;
    }

    /**
     * Detaches the banner from its parent view, repaints the parent, then pauses and destroys the
     * ad and clears the field. It does nothing when no banner exists, and it touches the view
     * hierarchy, so callers run it on the UI thread.
     */
    private void destroy_banner_view() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup)adView.getParent();
            parent.removeView(adView);
            parent.invalidate();
            adView.pause();
            adView.destroy();
            adView = null;
        }
    }


    /**
     * Turns the four SDK error codes into short text for an event's "info" field. Any other code
     * gives an empty string, so "info" can be present but empty.
     */
    private String getErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            default:
                return "";
        }
    }


    /**
     * Init ---------------------------------------------------------------------------------------------------------------------------
     */
    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        /**
         * Lua arguments are the app id, the consent flag and the request-consent flag. Both flags
         * are stored at once on the Lua thread; the global configuration and SDK start-up run on
         * the UI thread, and only when the app id is not empty. Returns true once the work is
         * posted, before initialization completes, and false when there is no activity.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("init");

            // A missing argument falls back to the empty string, which skips the whole
            // initialization branch in the runnable.
            final String app_id = L.checkString(1, "");
            gdpr_consent = L.checkBoolean(2, false);
            gdpr_request = L.checkBoolean(3, false);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {

                        if (! app_id.equals("")) {
                            // toBuilder keeps settings already in the global configuration, such
                            // as test device ids from set_test_devices, and adds rating G and
                            // child-directed treatment. Because the configuration is global, these
                            // apply to every later request of all three ad types.
                            RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
                            builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
                            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                            MobileAds.setRequestConfiguration(builder.build());

                            // Initialization runs asynchronously; its completion callback only
                            // writes debug output, and nothing here waits for it.
                            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(InitializationStatus initializationStatus) {
                                    print_debug("AdMob init complete: " + initializationStatus.toString());

                                    if (debug_mode) {
                                        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
                                        print_debug("RequestConfiguration.getMaxAdContentRating: " + requestConfiguration.getMaxAdContentRating());
                                        print_debug("RequestConfiguration.getTagForChildDirectedTreatment: "
                                                + requestConfiguration.getTagForChildDirectedTreatment());
                                    }
                                }
                            });
                            print_debug("initialize with app_id: " + app_id);
                            print_debug("AdMob SDK versionString: " + MobileAds.getVersionString());

                            print_debug("gdpr request: " + gdpr_request + " - consent: " + gdpr_consent);

                        } else {
                            print_debug("No app_id passed to init");
                        }
                    }
                });

                L.pushBoolean(true);
            }
            return 1;
        }
    }


    /**
     * Interstitial -------------------------------------------------------------------------------------------------------------------
     */
    private class InterstitialListener extends AdListener {
        /**
         * Emits status "loaded" and ends the loading window marked by loading_ad.
         */
        @Override
        public void onAdLoaded() {
            Map<String, String> event = new HashMap<String, String>();
            
            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "loaded");
            
            // The same event name is used for all three ad types; receivers tell them apart by the
            // "type" and "status" entries.
            BL_Events.sendRuntimeEvent("AdmobEvent", event);

            loading_ad = false;
        }

        /**
         * Emits status "noads" with the reason text, and also ends the loading window.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "noads");
            // The reason text may be empty for codes that getErrorReason does not list.
            event.put("info", getErrorReason(errorCode));

            BL_Events.sendRuntimeEvent("AdmobEvent", event);

            loading_ad = false;
        }

        @Override
        public void onAdOpened() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "opened");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdClosed() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "closed");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdLeftApplication() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "left_app");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdClicked() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "interstitial");
            event.put("status", "clicked");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

    }

    /**
     * Load an interstitial.
     */
    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        /**
         * Lua arguments are the ad unit id and three boolean flags, each defaulting to false. The
         * boolean pushed back only says whether an activity existed; whether the ad loads is
         * reported later through the listener's events.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("load_interstitial");
            final String admob_id = L.checkString(1, "");

            final boolean test_mode = L.checkBoolean(2, false);

            final boolean child_directed = L.checkBoolean(3, false);

            final boolean dff = L.checkBoolean(4, false);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A new ad object each time means a previously loaded interstitial is no
                        // longer reachable through this field.
                        interstitial = new InterstitialAd(activity);
                        interstitial.setAdUnitId(admob_id);

                        final InterstitialListener interstitialListener = new InterstitialListener();
                        // The listener is attached before loadAd, so the load outcome reaches
                        // InterstitialListener.
                        interstitial.setAdListener(interstitialListener);

                        final AdRequest.Builder builder = newRequest(test_mode, child_directed, dff);

                        // Start the process of loading the interstitial from the request
                        interstitial.loadAd(builder.build());

                        // Marked after loadAd is issued; the listener clears it once loading
                        // succeeds or fails.
                        loading_ad = true;
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     *
     * Display the interstitial to the screen.
     */
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        /**
         * The loaded check happens later on the UI thread, so Lua gets true even when nothing is
         * shown; a show that does happen is reported through the "opened" event.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("show_interstitial");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Check for an ad
                        if(interstitial != null) {
                            if(interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * check if the interstitial is loaded
     */
    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        /**
         * Argument 1 must be a Lua function. It is stored in the registry, the UI thread reads
         * isLoaded, and a runtime task then calls the function on the Lua thread with that
         * boolean. The call itself returns no values to Lua.
         */
        @Override
        public int invoke(final LuaState L) {
            print_debug("is_interstitial_loaded");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {

                int listenerIndex;
                CoronaRuntimeTaskDispatcher dispatcher = null;

                // If argument 1 is not a function, checkType throws; the exception is printed, no
                // reference is taken and the callback never runs.
                try {
                    L.checkType(1, LuaType.FUNCTION);

                    // Save the Lua listener inside the registry and
                    // save its index so we can deference it later
                    L.pushValue(1);
                    // ref pops the copy pushed just above and returns the integer key that the
                    // runtime task later uses to find the function.
                    listenerIndex = L.ref(LuaState.REGISTRYINDEX);
                    // The dispatcher is built from the Lua state on the Lua thread; it is what
                    // lets the UI-thread runnable hand work back to the Corona runtime.
                    dispatcher = new CoronaRuntimeTaskDispatcher(L);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 0;
                }

                // Copied into final locals because the anonymous runnable and task can only
                // capture effectively final values.
                final int luaFunctionReferenceKey = listenerIndex;
                final CoronaRuntimeTaskDispatcher dispatcher2 = dispatcher;

                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Stays false when no interstitial was ever loaded, so the callback still
                        // runs and receives false.
                        boolean has_loaded = false;

                        // Check for an ad
                        if(interstitial != null) {
                            has_loaded = interstitial.isLoaded();
                        }

                        if( dispatcher2 != null) {
                            final boolean loaded = has_loaded;

                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    try {
                                        LuaState L = runtime.getLuaState();
                                        // get the listener function from the registry by its ref key
                                        L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                        // unregister the reference key
                                        L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                        // call the listener with the loaded state
                                        L.pushBoolean(loaded);
                                        // Calls the listener with one argument, the loaded flag,
                                        // and discards any results.
                                        L.call(1, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            dispatcher2.send(task);
                        }
                    }
                });
            }

            return 0;
        }
    }



    /**
     * Banner -------------------------------------------------------------------------------------------------------------------------
     */
    private class BannerListener extends AdListener {
        /**
         * Emits "loaded" plus the ad size in dp and, when an activity exists, in pixels. For
         * BANNER (320x50) at density 2, pixel_width is 640 and pixel_height is 100.
         */
        @Override
        public void onAdLoaded() {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "loaded");

            // The banner is first set to GONE and shown again only if banner_visibility is still
            // true. A hide_banner issued while the ad was loading therefore keeps it hidden.
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (banner_visibility) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            if (adView != null) {
                final AdSize adSize = adView.getAdSize();
                event.put("size", adSize.toString() );
                event.put("width", String.valueOf(adSize.getWidth()) );
                event.put("height", String.valueOf(adSize.getHeight()) );
                
                final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity != null) {
                    event.put("pixel_width",  String.valueOf(adSize.getWidthInPixels(activity)) );
                    event.put("pixel_height", String.valueOf(adSize.getHeightInPixels(activity)) );
                }
            }
            
            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "noads");
            event.put("info", getErrorReason(errorCode));

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdOpened() {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "opened");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdClosed() {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "closed");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdLeftApplication() {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "left_app");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        @Override
        public void onAdClicked() {
            Map<String, String> event = new HashMap<String,String>();

            event.put("provider", "admob");
            event.put("type", "banner");
            event.put("status", "clicked");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }
    }

    private class load_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_banner";
        }

        /**
         * Lua arguments: 1 ad unit id, 2-4 request flags, 5 position ("bottom" or otherwise top),
         * 6 ignored, 7 size name, 8-9 width and height in dp (used only by CUSTOM and CALCULATED),
         * 10 top margin, used only for top placement. Returns true once the work is posted to the
         * UI thread.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("load_banner");
            final String admob_id = L.checkString(1, "");
            final boolean test_mode = L.checkBoolean(2, false);
            final boolean child_directed = L.checkBoolean(3, false);
            final boolean dff = L.checkBoolean(4, false);
            final String banner_position = L.checkString(5, "top"); // top / bottom
            L.checkString(6, "portrait"); // orientation, not used
            final String banner_size = L.checkString(7, "SMART_BANNER");
            final int banner_width = L.checkInteger(8, 320); // only for CALCULATED & Custom
            final int banner_height = L.checkInteger(9, 50);
            final int margin_top = L.checkInteger(10, 0);

            print_debug("banner_size: " + banner_size);
            if (banner_size.equals("CUSTOM") || banner_size.equals("CALCULATED")) {
                print_debug("banner_width:  " + banner_width);
                print_debug("banner_height: " + banner_height);
            }

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A new load always starts visible, which overrides any earlier
                        // hide_banner.
                        banner_visibility = true;

                        // check for an old banner and clean up ...
                        if (adView != null) {
                            // Removes the previous banner from the overlay so only one banner view
                            // exists at a time.
                            destroy_banner_view();
                        }

                        adView = new AdView(activity);

                        AdSize adSize;
                        // An unknown size name falls through to the default branch and gets
                        // SMART_BANNER, the same as the argument's default.
                        switch (banner_size) {
                            case "BANNER":
                                adSize = AdSize.BANNER;
                                break;
                            case "LARGE_BANNER":
                                adSize = AdSize.LARGE_BANNER;
                                break;
                            case "MEDIUM_RECTANGLE":
                                adSize = AdSize.MEDIUM_RECTANGLE;
                                break;
                            case "FULL_BANNER":
                                adSize = AdSize.FULL_BANNER;
                                break;
                            case "LEADERBOARD":
                                adSize = AdSize.LEADERBOARD;
                                break;
                            case "SMART_BANNER":
                                adSize = AdSize.SMART_BANNER;
                                break;
                            case "CUSTOM":
                                // Uses the Lua width and height directly, in dp.
                                adSize = new AdSize(banner_width, banner_height);
                                break;
                            // Scales the given size so its width matches the screen width in dp,
                            // keeping the aspect ratio. Example: 1080 px wide at density 3 is 360
                            // dp; for 320x50 the ratio is 1.125, giving 360 x 56 (56.25 rounded
                            // down).
                            case "CALCULATED": {
                                int width = banner_width;
                                int height = banner_height;

                                final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                                float density = displayMetrics.density;
                                float screen_width_dp = displayMetrics.widthPixels / density;
                                // The division is done in float because screen_width_dp is a
                                // float, so the ratio keeps its fraction.
                                float ratio = screen_width_dp / width;

                                // floor and the int cast both drop the fractional part, so the
                                // result never exceeds the screen width.
                                width = (int) Math.floor(width * ratio);
                                height = (int) Math.floor(height * ratio);
                                print_debug("calculated size: " + width + " x " + height + " ratio = " + ratio);
                                adSize = new AdSize(width, height);
                                break;
                            }
                            case "FLUID":
                                adSize = AdSize.FLUID;
                                break;
                            default:
                                adSize = AdSize.SMART_BANNER;
                                break;
                        }

                        adView.setAdSize(adSize);
                        adView.setAdUnitId(admob_id);

                        // Position the banner inside the Corona overlay view,
                        // which is used as its parent.
                        FrameLayout.LayoutParams layoutParams;
                        // The banner is placed in the Corona overlay view, which draws above the
                        // app's content.
                        FrameLayout overlayView = activity.getOverlayView();

                        // Only the exact string "bottom" gives bottom placement; any other value,
                        // including the default "top", centres the banner at the top.
                        if (banner_position.equals("bottom")) {
                            layoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        }
                        else {
                            layoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                            print_debug("banner margin top: " + margin_top);
                            // The margin value is applied as-is as a layout margin, in pixels; 0
                            // keeps the default of no margin.
                            if (margin_top != 0) { layoutParams.topMargin = margin_top; }
                        }

                        overlayView.addView(adView, layoutParams);
                        // The view is added to the overlay before the request is built and the
                        // load starts.
                        final AdRequest.Builder builder = newRequest(test_mode, child_directed, dff);
                        final AdRequest adRequest = builder.build();

                        // Start loading the ad.
                        adView.loadAd(adRequest);

                        final BannerListener bannerListener = new BannerListener();
                        // The banner listener is set within the same UI-thread run that started
                        // the load.
                        adView.setAdListener(bannerListener);
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class hide_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide_banner";
        }

        /**
         * Clears banner_visibility and hides any existing banner. If the banner is still loading,
         * BannerListener.onAdLoaded reads the flag and keeps it hidden; a later load_banner resets
         * the flag.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("hide_banner");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner_visibility = false;
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }

    }

    private class destroy_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "destroy_banner";
        }

        /**
         * Posts destroy_banner_view to the UI thread; calling it with no banner is a no-op that
         * still returns true.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("destroy_banner");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroy_banner_view();
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }

    }

    private class show_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_banner";
        }

        /**
         * Sets banner_visibility and shows any existing banner; a banner still loading is shown
         * when its load completes.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("show_banner");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner_visibility = true;
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }

    }





    /**
     * Rewarded Video Ads ---------------------------------------------------------------------------------------------------------
     */
    private class MyRewardedListener implements RewardedVideoAdListener {
        /**
         * Emits "left_app" for the rewarded ad.
         */
        public void onRewardedVideoAdLeftApplication() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "left_app");
            
            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        /**
         * A full watch runs onRewarded first, which emits "show_video_finished" and sets
         * give_reward, so the close emits nothing. A close without a reward emits
         * "show_video_aborted". Either way the flag is cleared for the next show.
         */
        public void onRewardedVideoAdClosed() {
            if (! give_reward) {

                Map<String, String> event = new HashMap<String, String>();

                event.put("provider", "admob");
                event.put("type", "rewardedVideo");
                event.put("status", "show_video_aborted");

                BL_Events.sendRuntimeEvent("AdmobEvent", event);
            }

            give_reward = false;
        }

        /**
         * Same "noads" shape as the other ad types, with type "rewardedVideo".
         */
        public void onRewardedVideoAdFailedToLoad(int i) {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "noads");
            event.put("info", getErrorReason(i));

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        /**
         * Emits "loaded"; load_video emits the same event itself when the ad was already loaded.
         */
        public void onRewardedVideoAdLoaded() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "loaded");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        /**
         * The open callback is reported with status "displayed".
         */
        public void onRewardedVideoAdOpened() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "displayed");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        /**
         * Sets give_reward before sending the event so that the close callback that follows does
         * not also report an abort. The RewardItem's type and amount are not added to the event.
         */
        public void onRewarded(RewardItem rewardItem) {
            give_reward = true;

            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "show_video_finished");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        public void onRewardedVideoStarted() {
            Map<String, String> event = new HashMap<String, String>();

            event.put("provider", "admob");
            event.put("type", "rewardedVideo");
            event.put("status", "show_video_started");

            BL_Events.sendRuntimeEvent("AdmobEvent", event);
        }

        /**
         * Only logs; completion is reported to Lua through onRewarded's "show_video_finished"
         * event.
         */
        public void onRewardedVideoCompleted() {
            print_debug("onRewardedVideoCompleted");
        }
    }

    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        /**
         * Same first four arguments as load_interstitial. Each call fetches the SDK's rewarded
         * video instance and attaches a new listener. A request is sent only if no ad is loaded
         * yet; otherwise a "loaded" event is sent right away, so Lua sees the same event either
         * way.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("load_video");

            final String admob_id = L.checkString(1, "");
            final boolean test_mode = L.checkBoolean(2, false);
            final boolean child_directed = L.checkBoolean(3, false);
            final boolean dff = L.checkBoolean(4, false);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {

                       // Get the rewarded video ad instance
                       rewarded_video = MobileAds.getRewardedVideoAdInstance(activity);

                       // Set the ad's listener.
                       // This is how we will know when it is ready to show.
                       MyRewardedListener video_listener = new MyRewardedListener();
                       // Setting a new listener each call leaves exactly one MyRewardedListener
                       // attached to the instance.
                       rewarded_video.setRewardedVideoAdListener(video_listener);

                       // If the ad hasn't been loaded yet, send a request to load it,
                       // otherwise report it as loaded.
                       if(rewarded_video.isLoaded() == false) {
                           final AdRequest.Builder builder = newRequest(test_mode, child_directed, dff);
                           final AdRequest adRequest = builder.build();

                           rewarded_video.loadAd(admob_id, adRequest);
                       }
                       else {
                           Map<String, String> event = new HashMap<String, String>();

                           event.put("provider", "admob");
                           event.put("type", "rewardedVideo");
                           event.put("status", "loaded");

                           BL_Events.sendRuntimeEvent("AdmobEvent", event);
                       }
                   }
               });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        /**
         * As with show_interstitial, the loaded check happens later on the UI thread, so the
         * returned true does not mean an ad was shown; "displayed" and "show_video_started" events
         * report that.
         */
        @Override
        public int invoke(LuaState L) {
            print_debug("show_video");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {

                       // Check if the ad is already loaded.
                       if(rewarded_video != null && rewarded_video.isLoaded()) {
                           // Show the ad
                           rewarded_video.show();
                       }
                   }
               });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        /**
         * Same callback mechanism as is_interstitial_loaded, applied to the rewarded video
         * instance. The answer reaches Lua only through the function passed as argument 1.
         */
        @Override
        public int invoke(final LuaState L) {
            print_debug("is_video_loaded");

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {

                int listenerIndex;
                CoronaRuntimeTaskDispatcher dispatcher = null;

                try {
                    // A non-function argument throws here; it is printed and the call returns with
                    // no callback.
                    L.checkType(1, LuaType.FUNCTION);

                    // Save the Lua listener inside the registry and
                    // save its index so we can deference it later
                    L.pushValue(1);
                    listenerIndex = L.ref(LuaState.REGISTRYINDEX);
                    dispatcher = new CoronaRuntimeTaskDispatcher(L);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 0;
                }

                final int luaFunctionReferenceKey = listenerIndex;
                final CoronaRuntimeTaskDispatcher dispatcher2 = dispatcher;

                // Run on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        boolean has_loaded = false;

                        // Check if the ad is already loaded.
                        if(rewarded_video != null) {
                            // Stays false until load_video has run at least once, since the field
                            // is null before then.
                            has_loaded = rewarded_video.isLoaded();
                        }

                        if( dispatcher2 != null) {
                            final boolean loaded = has_loaded;

                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    try {
                                        LuaState L = runtime.getLuaState();
                                        // get the listener function from the registry by its ref key
                                        L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                                        // unregister the reference key
                                        L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

                                        // call the listener with the loaded state
                                        L.pushBoolean(loaded);
                                        L.call(1, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            dispatcher2.send(task);
                        }
                    }
                });
            }

            return 0;
        }
    }



    /**
     * Testing stuff -----------------------------------------------------------------------------------------------------------
     */
    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        /**
         * Sets debug_mode for all later print_debug calls and request logging; returns nothing to
         * Lua.
         */
        @Override
        public int invoke(LuaState L) {

            debug_mode = L.checkBoolean(1);

            return 0;
        }
    }

    private class set_test_devices implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_test_devices";
        }

        /**
         * Replaces the whole test device list. String keys and number keys (as integer text) are
         * kept, and only non-empty string values are stored. Example: {"a", "", x=5, dev="id"}
         * keeps "1"="a" and "dev"="id". Any exception is printed and leaves the global
         * configuration unchanged.
         */
        @Override
        public int invoke(LuaState L) {

            try {
                print_debug("set_test_devices");
                // Clearing first means each call replaces the list rather than adding to it.
                test_devices.clear();

                L.checkType(1, LuaType.TABLE);
                // A nil key starts the table walk; each next call pops the previous key and pushes
                // the next key and value.
                L.pushNil();
                while (L.next(1)) {
                    String key = null;
                    String val = "";

                    LuaType keyType = L.type(-2);
                    switch (keyType) {
                        case STRING:
                            key = L.toString(-2);
                            break;

                        case NUMBER:
                            // A number key becomes the text of its integer value, so key 1 becomes
                            // "1".
                            key = Integer.toString(L.toInteger(-2));
                            break;

                        default:
                            break;
                    }

                    if (key != null) {
                        switch (L.type(-1)) {
                            case STRING:
                                val = L.toString(-1);
                                break;

                            default:
                                val = "";
                                break;
                        }

                        // Guards against toString returning null, so the empty check below never
                        // sees null.
                        if (val == null) { val = ""; }

                        if (!val.equals("")) {
                            print_debug("add_test_device [" + key + "] = " + val);
                            test_devices.put(key, val);
                        }
                    }

                    // Pops only the value and leaves the key on the stack, because next needs the
                    // previous key to find the following entry.
                    L.pop(1);
                }

                // toBuilder keeps the rating and child-directed settings from init, so only the
                // test device ids change.
                RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

                if (!test_devices.isEmpty()) {
                    List<String> testDevices = new ArrayList<>(test_devices.values());
                    builder.setTestDeviceIds(testDevices);

                } else {
                    // An empty list passes null, which leaves no test devices in the global
                    // configuration.
                    builder.setTestDeviceIds(null);
                }

                MobileAds.setRequestConfiguration(builder.build());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }
    }

    private class list_test_devices implements NamedJavaFunction {
        @Override
        public String getName() {
            return "list_test_devices";
        }

        /**
         * Prints the current map whether or not debug_mode is on. The line order follows HashMap
         * iteration order, not the order in the Lua table.
         */
        @Override
        public int invoke(LuaState L) {

            System.out.println(TAG + ">>> TEST DEVICES >>>");

            if (test_devices != null) {
                Iterator<Map.Entry<String, String>> iterator = test_devices.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    System.out.println(TAG + ": test_device [" + entry.getKey() + "] = " + entry.getValue());
                }
            }

            System.out.println(TAG + "<<< TEST DEVICES <<<");

            return 0;
        }
    }

}
