/*
 * Exposes Unity Ads to Lua as nine registered functions that share one placement map and one debug
 * flag. init writes GDPR metadata, attaches a listener and starts the SDK once. The load functions
 * record each placement's ad type in the map and report through "UnityAdsEvent" runtime events
 * whether the SDK already has it ready. The show functions display a ready placement. The listener
 * then looks up the recorded type to turn start and finish callbacks into the same kind of events,
 * so a placement must pass through a load function before its playback produces any event.
 */
package plugin.cydenia.lib_ads.unityads;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua interface for the UnityAds plugin.
 * <p>
 * The method invoke() is called by Corona when the Lua method "require" loads this plugin,
 * and registers this loader's functions under the library name passed to it.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    // Plugin version
    private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.unityads 1.05";
    /**
     * Prefix for every debug line, so plugin output can be picked out of stdout.
     */
    private static final String TAG = "plugin.unityads 1.05";


    /**
     * Starts false, so nothing is logged until SetDebugMode turns it on; print_debug and the SDK
     * debug setting both depend on it.
     */
    private boolean debug_mode = false;
    /**
     * Maps a placement id to "interstitial" or "rewardedVideo". Only the load functions add
     * entries and never overwrite one, so the first type recorded for an id stays; the listener
     * reads it to label events.
     */
    private HashMap<String, String> placements;

    /**
     * Holds a Lua registry reference; REFNIL is the empty value, and onExiting returns it to
     * REFNIL after deleting it.
     */
    private int fListener = CoronaLua.REFNIL;

    /**
     * Creates a new Lua interface to this plugin.
     */
    @SuppressWarnings("unused")
    public LuaLoader() {
        // The map must exist before any Lua call, because the load functions and the listener use
        // it without a null check.
        placements = new HashMap<>();

        // Registers this object for runtime lifecycle callbacks; apart from onExiting they only
        // log.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Writes to standard output only while debug_mode is true, so calls cost nothing visible in
     * normal runs.
     */
    private void print_debug(String msg) {
        if (this.debug_mode) {
            System.out.println(TAG + ": " + msg);
        }
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Every name returned by getName below becomes a field of the Lua library table, so
        // renaming one changes the Lua API.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),
                new load_skippable_video(),
                new show_skippable_video(),
                new is_skippable_video_loaded(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new set_api_mode(),
                new SetDebugMode()
        };
        // The first stack argument is the library name that require passed in; register puts the
        // functions in a table under that name and pushes it, which is the single value returned.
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

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Called as the runtime shuts down, while its Lua state can still release the stored
        // reference.
        print_debug("onExiting");

        // Remove the Lua listener reference.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        // Resetting to REFNIL keeps a later exit from deleting the same reference again.
        fListener = CoronaLua.REFNIL;
    }

    /**
     * Writes "gdpr.consent" to SDK metadata only when an activity exists and is_gdpr_request is
     * true. For example, (false, true) writes nothing, while (true, false) commits a consent of
     * false.
     */
    private void set_gdpr_consent(boolean is_gdpr_request, boolean consent) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            print_debug("is gdpr_request: " + is_gdpr_request);
            if (is_gdpr_request) {
                print_debug("set gdpr consent to: " + consent);
                MetaData gdprMetaData = new MetaData(coronaActivity);
                gdprMetaData.set("gdpr.consent", consent);
                gdprMetaData.commit();
            }
        } else {
            print_debug("no activity");
        }
    }

    /**
     * Readiness comes straight from the SDK for that id; an omitted id arrives as the empty string
     * and is checked like any other.
     */
    private boolean is_placement_ready(String placement_id) {
        boolean isReady = UnityAds.isReady(placement_id);
        print_debug("UnityAds API placement ready: " + isReady + " " + placement_id);
        return isReady;
    }

    /**
     * An unknown placement (one never passed to a load function) is logged and dropped with no
     * event, in both start and finish callbacks.
     */
    private class unityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            print_debug("unityAdsListener onUnityAdsReady: " + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            print_debug("unityAdsListener onUnityAdsStart: " + placementId);

            // Only load_video and load_skippable_video fill the map, so a known type is always one
            // of the two strings tested below.
            String type = placements.get(placementId);
            if (type == null) {
                print_debug("unknown type for placement: " + placementId);
                return;
            }

            Map<String, String> event = new HashMap<>();
            event.put("provider", "unityads");
            event.put("type", type);
            event.put("api", "UnityAds");

            // A rewarded placement reports "show_video_started"; an interstitial reports
            // "displayed".
            if (type.equals("rewardedVideo")) {
                event.put("status", "show_video_started");
            } else if (type.equals("interstitial")) {
                event.put("status", "displayed");
            }

            BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            // The event carries the SDK finish state as text, next to the derived status.
            print_debug("unityAdsListener onUnityAdsFinish: " + placementId + " state: " + state);

            String type = placements.get(placementId);
            if (type == null) {
                print_debug("unknown type for placement: " + placementId);
                return;
            }

            Map<String, String> event = new HashMap<>();
            event.put("provider", "unityads");
            event.put("type", type);
            event.put("state", state.toString());
            event.put("api", "UnityAds");

            // Only a rewarded placement tells completion from abort. COMPLETED gives
            // "show_video_finished"; any other state, such as a skip, gives "show_video_aborted".
            // An interstitial always reports "finished".
            if (type.equals("rewardedVideo")) {
                if (state == UnityAds.FinishState.COMPLETED) {
                    event.put("status", "show_video_finished");
                } else {
                    event.put("status", "show_video_aborted");
                }
            } else if (type.equals("interstitial")) {
                event.put("status", "finished");
            }

            BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

        }

        /**
         * Errors are only logged; Lua receives no event for them.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            print_debug("unityAdsListener onUnityAdsError: " + message + ": " + error.toString());
        }

    }


    /**
     * Kept so existing Lua calls still resolve. It reads no arguments, only logs, and returns
     * nothing to Lua.
     */
    private class set_api_mode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_api_mode";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("UnityMonetization API was deprecated in SDK 3.4.0 (plugin_unityads 1.05)");

            return 0;
        }
    }

    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {

            // Argument one turns plugin logging on; argument two asks for SDK debug output, which
            // is enabled only when both are true. For example, (true, false) logs plugin lines
            // with SDK debug off, and (false, true) turns both off.
            debug_mode = L.checkBoolean(1, false);
            boolean ads_sdk_debug = L.checkBoolean(2, false);
            UnityAds.setDebugMode(debug_mode && ads_sdk_debug);
            // Logged after the flag is set, so this line appears whenever argument one was true.
            print_debug("UnityAds debug mode: " + UnityAds.getDebugMode());

            return 0;
        }
    }

    //----------------------------------- interstitial skippable video ------------------------------------

    private class is_skippable_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_skippable_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_skippable_video_loaded");

            // A missing argument becomes the empty string rather than raising a Lua error.
            String placement_id = L.checkString(1, "");

            boolean is_loaded = is_placement_ready(placement_id);

            print_debug("is_skippable_video_loaded: " + is_loaded);

            L.pushBoolean(is_loaded);

            return 1;
        }
    }

    private class show_skippable_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            // Returns false when there is no activity or the placement is not ready. A true result
            // only means show was requested; the listener reports the actual playback.
            String placement_id = L.checkString(1, "");
            print_debug("show_skippable_video for placement_id: " + placement_id);

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            boolean placement_ready = is_placement_ready(placement_id);

            if (!placement_ready) {
                print_debug("skippable_video not ready");
                L.pushBoolean(false);

                return 1;
            }

            UnityAds.show(coronaActivity, placement_id);

            L.pushBoolean(true);

            return 1;
        }
    }

    /**
     * Does not start a download. It records the type and reports the placement's current readiness
     * as a "loaded" or "noads" event and as the return value. These events carry no "api" field,
     * unlike the listener's.
     */
    private class load_skippable_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            String placement_id = L.checkString(1, "");
            print_debug("load_skippable_video for placement_id: " + placement_id);

            // Recording happens before the activity check, so the mapping stays even when this
            // call returns false. An id first loaded through load_video keeps "rewardedVideo"
            // here.
            if (!placements.containsKey(placement_id)) {
                placements.put(placement_id, "interstitial");
            }

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            boolean placement_ready = is_placement_ready(placement_id);

            if (placement_ready) {
                print_debug("already loaded");

                Map<String, String> event = new HashMap<>();
                event.put("provider", "unityads");
                event.put("type", "interstitial");
                event.put("status", "loaded");

                BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

                L.pushBoolean(true);
            } else {
                print_debug("no ads");
                Map<String, String> event = new HashMap<>();
                event.put("provider", "unityads");
                event.put("type", "interstitial");
                event.put("status", "noads");

                BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

                L.pushBoolean(false);
            }

            return 1;
        }
    }

    //-------------------------------------- rewarded video -----------------------------------------

    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_video_loaded");

            // Same readiness check as is_skippable_video_loaded; the ad type is not consulted.
            String placement_id = L.checkString(1, "");

            boolean is_loaded = is_placement_ready(placement_id);

            print_debug("is_video_loaded: " + is_loaded);

            L.pushBoolean(is_loaded);

            return 1;
        }
    }

    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            // Behaves like show_skippable_video; false means no activity or no ready ad.
            String placement_id = L.checkString(1, "");
            print_debug("show_video for placement_id: " + placement_id);

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            boolean placement_ready = is_placement_ready(placement_id);

            if (!placement_ready) {
                print_debug("rewardedVideo not ready");
                L.pushBoolean(false);

                return 1;
            }

            UnityAds.show(coronaActivity, placement_id);

            L.pushBoolean(true);

            return 1;
        }
    }

    /**
     * Mirror of load_skippable_video that records and reports the type "rewardedVideo".
     */
    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            String placement_id = L.checkString(1, "");
            print_debug("load_video for placement: " + placement_id);

            // The first load of an id decides its type, so later loads under the other type leave
            // the listener's labels unchanged.
            if (!placements.containsKey(placement_id)) {
                placements.put(placement_id, "rewardedVideo");
            }

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            boolean placement_ready = is_placement_ready(placement_id);

            if (placement_ready) {
                print_debug("rewardedVideo already loaded");

                Map<String, String> event = new HashMap<>();
                event.put("provider", "unityads");
                event.put("type", "rewardedVideo");
                event.put("status", "loaded");

                BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

                L.pushBoolean(true);
            } else {
                print_debug("rewardedVideo no ads");
                Map<String, String> event = new HashMap<>();
                event.put("provider", "unityads");
                event.put("type", "rewardedVideo");
                event.put("status", "noads");

                BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

                L.pushBoolean(false);
            }

            return 1;
        }
    }

    /**
     * Lua arguments in order: game id, test mode, GDPR consent value, and whether a GDPR request
     * applies. Each has a default when omitted.
     */
    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            int argIndex = 1;

            String game_id = L.checkString(argIndex++, "");
            boolean test_mode = L.checkBoolean(argIndex++, false);
            boolean gdpr_consent = L.checkBoolean(argIndex++, false);
            boolean is_gdpr_request = L.checkBoolean(argIndex++, false);

            print_debug("init with game_id: " + game_id);

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }
            // Any exception from the SDK is printed and swallowed, so the caller still gets true
            // below.
            try {

                print_debug("initialize Unity Ads " + UnityAds.getVersion());

                // Only the first successful init writes consent and adds a listener. Later calls
                // skip both, which avoids duplicate events, but they also ignore new consent
                // values or game ids.
                if (!UnityAds.isInitialized()) {

                    // Consent is written before initialize so the SDK starts with it in place.
                    set_gdpr_consent(is_gdpr_request, gdpr_consent);

                    print_debug("initialize UnityAds API");

                    UnityAds.addListener(new unityAdsListener());
                    UnityAds.initialize(coronaActivity, game_id, test_mode);
                } else {
                    print_debug("UnityAds already initialized");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is false only when no activity exists; it does not mean initialization
            // finished.
            L.pushBoolean(true);

            return 1;
        }
    }


}
