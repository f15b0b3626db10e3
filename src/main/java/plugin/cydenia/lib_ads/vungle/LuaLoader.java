/*
 * Exposes the Vungle ad SDK to Lua as a library of named functions that initialise the SDK and
 * load, check and play rewarded videos and interstitials. invoke registers the functions under the
 * name passed as Lua argument 1. Each function reads its Lua arguments, posts any SDK work to the
 * activity's UI thread and returns one boolean at once. Outcomes arrive later through the init,
 * load and play callback classes, which turn them into "VungleEvent" runtime events with provider,
 * type, status and sometimes info keys. The load and play callbacks emit events only for ids in
 * the placements map, which is filled by the load functions, and loads only reach the SDK after it
 * reports itself initialised.
 */
package plugin.cydenia.lib_ads.vungle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the Lua library loader and as a runtime listener; the constructor registers this
 * instance with the environment so the lifecycle methods below are called on it.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String TAG = "plugin.vungle 1.08";
    private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.vungle 1.08";
    /**
     * Gates print_debug; it stays false until Lua calls SetDebugMode, so logs from construction
     * and early lifecycle calls are silent.
     */
    private boolean debug_mode = false;
    /**
     * Maps placement id to "rewardedVideo" or "interstitial". Only load_video and
     * load_interstitial add entries, and none are removed. The first type stored for an id stays:
     * loading id P1 as a video and later as an interstitial keeps "rewardedVideo", and P1's
     * callbacks report that type.
     */
    private HashMap<String,String> placements = new HashMap<String,String>();
    /**
     * gdpr_consent and gdpr_request are set by init from Lua arguments 3 and 4 and read only in
     * set_consent after init succeeds; both default to false, in which case no consent status is
     * sent.
     */
    private boolean gdpr_consent = false;
    private boolean gdpr_request = false;
    /**
     * Lua registry reference; it starts as REFNIL and is released and reset in onExiting.
     */
    private int fListener;
    public LuaLoader() {
        fListener = CoronaLua.REFNIL;
        CoronaEnvironment.addRuntimeListener(this);
    }
    
    /**
     * Prints to standard output with the TAG prefix, only while debug_mode is true.
     */
    private void print_debug(String text){
        if (debug_mode){
            System.out.println(TAG + ": " + text);
        }
    }

    @Override
    public int invoke(LuaState L) {
        // Lua sees each entry under the string its getName returns, which is the only link between
        // these classes and the Lua-side names.
        NamedJavaFunction[] functions = {
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new SetDebugMode()
        };

        // The library table is registered under whatever name arrives in stack slot 1, so Lua code
        // uses the name it required the plugin with.
        String libName = L.toString(1);
        L.register(libName, functions);

        // Returns one value, the library table that register leaves on the Lua stack.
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
        print_debug("onExiting");
        // Releases the registry reference against the exiting runtime's Lua state and resets the
        // field to REFNIL.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }

    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {

            // checkBoolean raises a Lua error when argument 1 is not a boolean, and debug_mode is
            // then left unchanged.
            debug_mode = L.checkBoolean(1);

            return 0;
        }
    }

    /**
     * Sends a consent status only when init was asked to via gdpr_request. gdpr_consent then picks
     * OPTED_IN or OPTED_OUT, each sent with the same message-version string. It runs from
     * initCallback.onSuccess, so it follows a successful SDK init.
     */
    private void set_consent(){
        print_debug("is gdpr_request: " + gdpr_request);
        if (gdpr_request){
            if(gdpr_consent){
                print_debug("set gdpr consent to: OPTED_IN");
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                print_debug("set gdpr consent to: OPTED_OUT");
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        }
    }

    /**
     * Answers synchronously on the calling Lua thread by asking the SDK whether the placement can
     * play now; it does not consult the placements map.
     */
    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_video_loaded");

            String placement_id = L.checkString(1,"");
            boolean loaded = Vungle.canPlayAd(placement_id);
            print_debug("loaded: " + loaded);
            L.pushBoolean(loaded);
            return 1;
        }
    }

    /**
     * Checks playability on the Lua thread, then plays on the UI thread with the back button not
     * enabled at once. true only means the play request was posted, not that the ad started.
     * Start, end and error outcomes go to a new adPlayListener.
     */
    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_video");

            final String placement_id = L.checkString(1,"");
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            // Without an activity there is no UI thread to post to, so the call returns false and
            // nothing is played.
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            if(Vungle.canPlayAd(placement_id)){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AdConfig adConfig = new AdConfig();
                        adConfig.setBackButtonImmediatelyEnabled(false);
                        Vungle.playAd(placement_id, adConfig, new adPlayListener());
                    }
                });
                L.pushBoolean(true);
            } else {
                L.pushBoolean(false);
            }

            return 1;
        }
    }

    /**
     * Returns true whenever an activity exists; the real result arrives as a VungleEvent. That
     * event is "loaded" with info "already_loaded" when the video can already play, "noads" with
     * info "not initialized" before the SDK is ready, and otherwise whatever adLoadListener
     * reports.
     */
    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_video");

           final String placement_id = L.checkString(1,"");
            // The id is recorded before the activity check, so the entry exists even when this
            // call then returns false.
            if (!placements.containsKey(placement_id)) placements.put(placement_id, "rewardedVideo");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked on the UI thread at run time, so an ad that is already playable gets
                    // a direct "loaded" event and no second loadAd request.
                    boolean alreadyLoaded = Vungle.canPlayAd(placement_id);
                    if(alreadyLoaded){
                        //already loaded - send event to the user
                        print_debug("already loaded");
                        Map<String, String> event_params = new HashMap<>();
                        event_params.put("provider", "vungle");
                        event_params.put("type" , "rewardedVideo");
                        event_params.put("status", "loaded");
                        event_params.put("info" , "already_loaded");
                        BL_Events.sendRuntimeEvent("VungleEvent",event_params);
                    } else {
                        print_debug("load new rewarded video");
                        //load new video
                        boolean isInitialized = Vungle.isInitialized();
                        if (isInitialized){
                            Vungle.loadAd(placement_id, new adLoadListener());
                        } else {
                            print_debug("not initialized");
                            //not initialized - event to the user
                            Map<String, String> event_params = new HashMap<>();
                            event_params.put("provider", "vungle");
                            event_params.put("type" , "rewardedVideo");
                            event_params.put("status", "noads");
                            event_params.put("info" , "not initialized");
                            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
                        }
                    }
                }
            });

            L.pushBoolean(true);

           return 1;
        }
    }

    /**
     * Turns play callbacks into events whose status depends on the stored type. Rewarded videos
     * report show_video_started, show_video_finished or show_video_aborted, and show_video_error.
     * Interstitials report opened, closed and error. Callbacks for ids missing from placements
     * return without an event.
     */
    private class adPlayListener implements PlayAdCallback {
        
        @Override
        public void onAdStart(String placementId) {
            print_debug("onAdStart " + placementId);
            String placement_type = placements.get(placementId);
            if (placement_type == null) return;

            Map<String, String> event_params = new HashMap<>();
            event_params.put("provider", "vungle");
            event_params.put("type" , placement_type);
            if (placement_type.equals("rewardedVideo")){
                event_params.put("status", "show_video_started");
            } else if (placement_type.equals("interstitial")){
                event_params.put("status", "opened");
            }

            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            print_debug("onAdEnd " + placementId + " finished " + completed + " clicked: " + isCTAClicked);
            String placement_type = placements.get(placementId);
            if (placement_type == null) return;

            Map<String, String> event_params = new HashMap<>();
            event_params.put("provider", "vungle");
            event_params.put("type" , placement_type);
            // For rewarded videos the completed flag decides between finished and aborted;
            // interstitials report closed whether or not the ad completed.
            if (placement_type.equals("rewardedVideo")){
                if (completed){
                    event_params.put("status", "show_video_finished");
                } else {
                    event_params.put("status", "show_video_aborted");
                }
            } else if (placement_type.equals("interstitial")){
                event_params.put("status", "closed");
            }
            BL_Events.sendRuntimeEvent("VungleEvent",event_params);

            // A click becomes a separate second event without an info key, so a Lua listener
            // receives the finished, aborted or closed event first and then clicked.
            if (isCTAClicked){
                event_params = new HashMap<>();
                event_params.put("provider", "vungle");
                event_params.put("type" , placement_type);
                event_params.put("status", "clicked");
                BL_Events.sendRuntimeEvent("VungleEvent",event_params);
            }

        }

        @Override
        public void onError(String placementId, VungleException exception) {
            // The exception may be null, so both the log line and the info field use text without
            // an error code in that case.
            if(exception != null) {
                print_debug("onError " + placementId + " " + exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            } else {
                print_debug("onError " + placementId);
            }
            String placement_type = placements.get(placementId);
            if (placement_type == null) return;

            Map<String, String> event_params = new HashMap<>();
            event_params.put("provider", "vungle");
            event_params.put("type" , placement_type);
            if(exception != null) {
                event_params.put("info", exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            } else {
                event_params.put("info", "Exception is null");
            }
            if (placement_type.equals("rewardedVideo")){
                event_params.put("status", "show_video_error");
            } else if (placement_type.equals("interstitial")){
                event_params.put("status", "error");
            }

            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
        }
    }
    
    /**
     * Reports load results as "loaded" on success, or as "noads" with the SDK error code and
     * message on failure. The type lookup comes before logging, so ids missing from placements
     * produce neither a log line nor an event.
     */
    private class adLoadListener implements LoadAdCallback {

        @Override
        public void onAdLoad(String placementId) {
            String placement_type = placements.get(placementId);
            if(placement_type == null) return;
            print_debug(placement_type + " - onAdLoad");

            Map<String, String> event_params = new HashMap<>();
            event_params.put("provider", "vungle");
            event_params.put("type" , placement_type);
            event_params.put("status", "loaded");

            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            String placement_type = placements.get(placementId);
            if (placement_type == null) return;
            print_debug(placement_type + " - onError");

            Map<String, String> event_params = new HashMap<>();
            event_params.put("provider", "vungle");
            event_params.put("type" , placement_type);
            event_params.put("status", "noads");
            if (exception != null){
                event_params.put("info", exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            }else {
                event_params.put("info", "Exception is null");
            }
            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
        }
    }

    /**
     * Its body is identical to is_video_loaded's; the two differ only in the name Lua calls.
     */
    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_interstitial_loaded");

            String placement_id = L.checkString(1,"");
            boolean loaded = Vungle.canPlayAd(placement_id);
            print_debug("loaded: " + loaded);
            L.pushBoolean(loaded);
            return 1;
        }
    }

    /**
     * Follows the same flow as show_video but passes null instead of an AdConfig, so no
     * back-button setting is applied here.
     */
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_interstitial");

            final String placement_id = L.checkString(1,"");
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            if(Vungle.canPlayAd(placement_id)){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Vungle.playAd(placement_id, null, new adPlayListener());
                    }
                });
                L.pushBoolean(true);
            } else {
                L.pushBoolean(false);
            }

            return 1;
        }
    }

    /**
     * Mirrors load_video with the type "interstitial": a new id is stored with that type, and the
     * synthetic "already_loaded" and "not initialized" events carry type "interstitial".
     */
    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_interstitial");

           final String placement_id = L.checkString(1,"");
            // As in load_video, an id already stored keeps its first type, so an id first loaded
            // as a video still reports rewardedVideo events here.
            if (!placements.containsKey(placement_id)) placements.put(placement_id, "interstitial");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    boolean alreadyLoaded = Vungle.canPlayAd(placement_id);
                    if(alreadyLoaded){
                        //already loaded - send event to the user
                        print_debug("already loaded");
                        Map<String, String> event_params = new HashMap<>();
                        event_params.put("provider", "vungle");
                        event_params.put("type" , "interstitial");
                        event_params.put("status", "loaded");
                        event_params.put("info" , "already_loaded");
                        BL_Events.sendRuntimeEvent("VungleEvent",event_params);
                    } else {
                        print_debug("load new interstitial");
                        //load new interstitial

                        boolean isInitialized = Vungle.isInitialized();
                        if (isInitialized){
                            Vungle.loadAd(placement_id, new adLoadListener());
                        } else {
                            print_debug("not initialized");
                            //not initialized - event to the user
                            Map<String, String> event_params = new HashMap<>();
                            event_params.put("provider", "vungle");
                            event_params.put("type" , "interstitial");
                            event_params.put("status", "noads");
                            event_params.put("info" , "not initialized");
                            BL_Events.sendRuntimeEvent("VungleEvent",event_params);
                        }
                    }
                }
            });

            L.pushBoolean(true);
            
           return 1;
        }
    }

    /**
     * On success it applies the GDPR consent captured by init. A failure is only logged, and only
     * when an exception is supplied, so Lua gets no event for either result. Auto-cache notices
     * are only logged.
     */
    private class initCallback implements InitCallback{

        @Override
        public void onSuccess() {
            print_debug("init success");
            set_consent();
        }

        @Override
        public void onError(VungleException throwable) {
            if(throwable != null) {
                print_debug("init failed " + throwable.getExceptionCode() + ": " + throwable.getLocalizedMessage());
            }
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            print_debug("onAutoCacheAdAvailable: " + placementId);
        }
    }

    /**
     * Reads the app id from argument 1, consent from 3, the consent-request flag from 4 and the
     * device-id opt-out from 5, each boolean defaulting to false; argument 2 is not read. Returns
     * true once init is posted. Lua learns of a failed or pending init only when later loads send
     * "noads" with info "not initialized".
     */
    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("init");

           final String app_id = L.checkString(1,"");
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }
            print_debug("Init with ap_id: " + app_id + " (SDK: 6.5.3 60503)");

           // These values are stored on the shared instance before init is posted, so set_consent
           // in the success callback reads them. A second init call overwrites them before its own
           // callback runs.
           gdpr_consent = L.checkBoolean(3, false);
           gdpr_request = L.checkBoolean(4, false);
            // Held in a final local because the Runnable reads it later on the UI thread.
            final boolean restrict_device_id = L.checkBoolean(5, false);

           activity.runOnUiThread(new Runnable() {
                public void run() {
                    
                    initCallback cb = new initCallback();
                    // With restrict_device_id, init gets settings that opt out of Android ID use;
                    // otherwise the three-argument init is called without settings.
                    if (restrict_device_id) {
                        VungleSettings settings = new VungleSettings.Builder()
                                .setAndroidIdOptOut(true)
                                .build();
                        Vungle.init(app_id, CoronaEnvironment.getApplicationContext(), cb, settings);
                        print_debug("Restrict usage of device ID");
                    } else {
                        Vungle.init(app_id, CoronaEnvironment.getApplicationContext(), cb);
                    }
                }
            });

            L.pushBoolean(true);

           return 1;
        }
    }

}
