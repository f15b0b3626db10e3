/*
 * Bridges the AdColony ad SDK into Corona's Lua runtime: invoke() registers nine Lua functions
 * under the name given to require, and those functions configure the SDK, request, check and show
 * one interstitial and one rewarded video. Ads arrive asynchronously through listener callbacks,
 * which store them in the interstitial and rewarded_video fields that the is_*_loaded and show_*
 * functions read. Most outcomes are reported as an "AdColonyEvent" map with provider, type, status
 * and sometimes info keys, rather than as return values. init is meant to be called first so zones
 * are valid; a load_* call then fills its field, and show_* only plays an ad that is present and
 * not expired.
 */
package plugin.cydenia.lib_ads.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loaded by Corona through require("plugin.cydenia.lib_ads.adcolony"); exposes AdColony
 * interstitial and rewarded video calls to Lua and reports results as "AdColonyEvent" runtime
 * events.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    
    /**
     * Read by every print_debug call, including those inside listener callbacks; Lua changes it
     * through SetDebugMode.
     */
    private boolean debug_mode = false;
    @SuppressWarnings("FieldCanBeLocal")
    private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.adcolony 1.04";

    /**
     * Prefix printed before each trace line.
     */
    private static final String TAG = "plugin.adcolony 1.04";
    /**
     * Lua registry reference; REFNIL means no reference is held.
     */
    private int fListener;
    /**
     * Set only by interstitialAdListener.onRequestFilled and never reset to null, so readers also
     * check isExpired() before trusting it.
     */
    private AdColonyInterstitial interstitial;
    /**
     * Set only by rewardedVideoAdListener.onRequestFilled and never reset to null;
     * is_video_loaded, show_video and load_video all pair the null check with isExpired().
     */
    private AdColonyInterstitial rewarded_video;

    private void print_debug(String msg)
    {
        if(debug_mode)
        {
            System.out.println(TAG + ": " + msg);
        }
    }
    
    /**
     * Lua function taking one boolean that turns the SDK's test mode on or off.
     */
    private class set_test_mode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_test_mode";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            boolean is_test_mode = luaState.checkBoolean(1);
            print_debug("set_test_mode to " + is_test_mode);
            // The current options are reused rather than replaced, so options set earlier, such as
            // GDPR consent from init, survive a later test mode change; new options are built only
            // when the SDK has none.
            AdColonyAppOptions opts = AdColony.getAppOptions();
            if(opts == null) {
                opts = new AdColonyAppOptions();
            }
            opts.setTestModeEnabled(is_test_mode);
            AdColony.setAppOptions(opts);
            return 0;
        }
    }
    
    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            // Argument 1 is required; the new value takes effect for all later trace calls in this
            // loader.
            debug_mode = luaState.checkBoolean(1);
            return 0;
        }
    }
    
    /**
     * Registered with the SDK once by load_video and shared by all rewarded requests; it fires
     * when a rewarded view completes, in addition to the opened and closed events sent by
     * rewardedVideoAdListener.
     */
    private class rewardedVideoAdRewardListener implements AdColonyRewardListener {
        // Listener for rewarded ads - Video completed.
        @Override
        public void onReward(AdColonyReward reward) {
            print_debug("onReward");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "show_video_finished");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
    }
    
    /**
     * A new instance is created for each rewarded request in load_video, and each callback maps an
     * SDK event to a status string for Lua, for example onOpened becomes show_video_started.
     */
    private class rewardedVideoAdListener extends AdColonyInterstitialListener {
        @Override
        public void onRequestFilled(AdColonyInterstitial adc) {
            print_debug("onReceiveAd");
            // Stored so is_video_loaded and show_video can find it; a later fill replaces the
            // earlier ad.
            rewarded_video = adc;
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "loaded");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onRequestNotFilled(AdColonyZone adc) {
            print_debug("onRequestNotFilled");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "noads");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onOpened(AdColonyInterstitial adc) {
            print_debug("onOpened");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "show_video_started");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onClosed(AdColonyInterstitial adc) {
            print_debug("onClosed");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "closed");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onClicked(AdColonyInterstitial adc) {
            print_debug("onClicked");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "rewardedVideo");
            map.put("status", "clicked");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        /**
         * Only logged, with no event to Lua, so an ad that expires is noticed through
         * is_video_loaded returning false.
         */
        @Override
        public void onExpiring(AdColonyInterstitial adc) {
            print_debug("onExpiring");
        }
    }
    
    /**
     * Returns true only when an ad has been filled and the SDK does not report it expired; before
     * the first fill it returns false.
     */
    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("is_video_loaded");
            boolean loaded = false;
            if(rewarded_video != null) {
                loaded = !rewarded_video.isExpired();
                if(!loaded) {
                    print_debug("rewarded_video expired");
                }
            }
            print_debug("loaded: " + loaded);
            luaState.pushBoolean(loaded);
            return 1;
        }
    }
    
    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("show_video");
            // The pushed boolean tells Lua whether show() was called, not whether the ad played;
            // playback results arrive as opened, closed and finished events.
            if((rewarded_video != null) && !rewarded_video.isExpired()) {
                rewarded_video.show();
                luaState.pushBoolean(true);
            } else {
                luaState.pushBoolean(false);
            }
            return 1;
        }
    }
    
    /**
     * Requests a rewarded video for a zone id and returns false only when there is no Corona
     * activity; every other path returns true and reports the result as an event.
     */
    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("load_video");
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                // Argument 1 is the zone id; when it is absent the empty string is used.
                final String zone_id = luaState.checkString(1, "");
                AdColonyZone zone = AdColony.getZone(zone_id);
                if((zone != null) && zone.isValid()) {
                    // The reward listener is global to the SDK, so it is only set when none
                    // exists; an already registered listener is left in place.
                    if(AdColony.getRewardListener() == null) {
                        print_debug("Setting reward listener");
                        AdColony.setRewardListener(new rewardedVideoAdRewardListener());
                    }
                    // A still-valid ad is not requested again; Lua still receives a loaded event,
                    // tagged already_loaded, so its handling matches a fresh fill.
                    if((rewarded_video != null) && !rewarded_video.isExpired()) {
                        print_debug("already_loaded");
                        Map<String, String> map = new HashMap<>();
                        map.put("provider", "adcolony");
                        map.put("type", "rewardedVideo");
                        map.put("status", "loaded");
                        map.put("info", "already_loaded");
                        BL_Events.sendRuntimeEvent("AdColonyEvent", map);
                    } else {
                        // Each request gets its own listener, whose onRequestFilled later stores
                        // the ad in rewarded_video.
                        AdColony.requestInterstitial(zone_id, new rewardedVideoAdListener());
                    }
                } else {
                    print_debug("invalid zone " + zone_id);
                    Map<String, String> map = new HashMap<>();
                    map.put("provider", "adcolony");
                    map.put("type", "rewardedVideo");
                    map.put("status", "noads");
                    // Argument 2 is an optional app id; with it the zone is configured now, but no
                    // ad is requested in this branch and the event still says noads, so Lua has to
                    // call load_video again afterwards.
                    String app_id = luaState.checkString(2, "");
                    if(!app_id.equals("")) {
                        print_debug("Configuring non valid zone: " + zone_id);
                        AdColony.configure(activity, app_id, zone_id);
                        map.put("info", "trying to configure non valid zone");
                        
                    } else {
                        print_debug("(no app_id supplied) Unable to configure non valid zone: " + zone_id);
                        map.put("info", "unable to configure non valid zone");
                    }
                    BL_Events.sendRuntimeEvent("AdColonyEvent", map);
                }
                // True here means the call was handled, not that an ad is ready.
                luaState.pushBoolean(true);
            }
            return 1;
        }
    }
    
    /**
     * Same event mapping as rewardedVideoAdListener, but with type interstitial and status opened
     * on display; no reward event exists for this kind of ad.
     */
    private class interstitialAdListener extends AdColonyInterstitialListener {
        @Override
        public void onRequestFilled(AdColonyInterstitial adc) {
            print_debug("onReceiveAd");
            // Stored so is_interstitial_loaded and show_interstitial can use it; a later fill
            // replaces it.
            interstitial = adc;
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "interstitial");
            map.put("status", "loaded");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onRequestNotFilled(AdColonyZone adc) {
            print_debug("onRequestNotFilled");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "interstitial");
            map.put("status", "noads");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onOpened(AdColonyInterstitial adc) {
            print_debug("onOpened");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "interstitial");
            map.put("status", "opened");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onClosed(AdColonyInterstitial adc) {
            print_debug("onClosed");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "interstitial");
            map.put("status", "closed");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        @Override
        public void onClicked(AdColonyInterstitial adc) {
            print_debug("onClicked");
            Map<String, String> map = new HashMap<>();
            map.put("provider", "adcolony");
            map.put("type", "interstitial");
            map.put("status", "clicked");
            BL_Events.sendRuntimeEvent("AdColonyEvent", map);
        }
        
        /**
         * Only logged; expiry shows up in Lua as is_interstitial_loaded returning false.
         */
        @Override
        public void onExpiring(AdColonyInterstitial adc) {
            print_debug("onExpiring");
        }
    }
    
    /**
     * Returns true only when a filled interstitial exists and has not expired.
     */
    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("is_interstitial_loaded");
            boolean loaded = false;
            if(interstitial != null) {
                loaded = !interstitial.isExpired();
                if(!loaded) {
                    print_debug("interstitial expired");
                }
            }
            print_debug("loaded: " + loaded);
            luaState.pushBoolean(loaded);
            return 1;
        }
    }
    
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("show_interstitial");
            // As with show_video, true only means show() was called; the display result comes
            // through listener events.
            if((interstitial != null) && !interstitial.isExpired()) {
                interstitial.show();
                luaState.pushBoolean(true);
            } else {
                luaState.pushBoolean(false);
            }
            return 1;
        }
    }
    
    /**
     * Mirrors load_video for interstitials but sets no reward listener; returns false only when
     * there is no Corona activity.
     */
    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }
        
        @Override
        public int invoke(LuaState luaState) {
            print_debug("load_interstitial");
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                final String zone_id = luaState.checkString(1, "");
                AdColonyZone zone = AdColony.getZone(zone_id);
                if((zone != null) && zone.isValid()) {
                    // An unexpired interstitial is reported as loaded with info already_loaded
                    // instead of being requested again.
                    if((interstitial != null) && !interstitial.isExpired()) {
                        print_debug("already_loaded");
                        Map<String, String> map = new HashMap<>();
                        map.put("provider", "adcolony");
                        map.put("type", "interstitial");
                        map.put("status", "loaded");
                        map.put("info", "already_loaded");
                        BL_Events.sendRuntimeEvent("AdColonyEvent", map);
                    } else {
                        AdColony.requestInterstitial(zone_id, new interstitialAdListener());
                    }
                } else {
                    print_debug("invalid zone " + zone_id);
                    Map<String, String> map = new HashMap<>();
                    map.put("provider", "adcolony");
                    map.put("type", "interstitial");
                    map.put("status", "noads");
                    // When an app id is passed as argument 2 the zone is configured, but no
                    // request is made here, so a second load_interstitial call is needed to get an
                    // ad.
                    String app_id = luaState.checkString(2, "");
                    if(!app_id.equals("")) {
                        print_debug("Configuring non valid zone: " + zone_id);
                        AdColony.configure(activity, app_id, zone_id);
                        map.put("info", "trying to configure non valid zone");
                        
                    } else {
                        print_debug("(no app_id supplied) Unable to configure non valid zone: " + zone_id);
                        map.put("info", "unable to configure non valid zone");
                    }
                    BL_Events.sendRuntimeEvent("AdColonyEvent", map);
                }
                luaState.pushBoolean(true);
            }
            return 1;
        }
    }
    
    /**
     * Lua signature is init(app_id, zones, consent, gdpr_required); it returns true after
     * configuring, false when there is no activity, and no value at all when the zones argument
     * fails to parse.
     */
    private class init implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the
         * Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }
        
        /**
         * This method executes the Lua function.
         *
         * @param luaState Reference to the Lua state.
         *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState luaState) {
            print_debug("init");
            // A missing app id becomes the empty string and is passed on to configure as is.
            String app_id = luaState.checkString(1, "");
            ArrayList<String> zones = new ArrayList<>();
            // If argument 2 is not a table, checkType throws, the catch below prints the trace and
            // the function returns 0 values, so Lua gets nil and the SDK is not configured.
            try {
                luaState.checkType(2, LuaType.TABLE);
                // Pushing nil starts the table walk; each next(2) pops the previous key and pushes
                // the next key and its value, and returns false when the table is exhausted.
                luaState.pushNil();
                while(luaState.next(2)) {
                    String key = null;
                    // Only string and number keys are accepted; entries with any other key type
                    // are skipped. Keys serve just for the trace line, so array and map style
                    // tables both work.
                    LuaType t = luaState.type(-2);
                    switch(t) {
                        case STRING: {
                            key = luaState.toString(-2);
                            break;
                        }
                        case NUMBER: {
                            key = Integer.toString(luaState.toInteger(-2));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if(key != null) {
                        String val;
                        // Only string values count; any other value type becomes the empty string
                        // and is dropped. Example: the table {"z1", " z2 ", 5} yields zones ["z1",
                        // "z2"], since " z2 " is trimmed and the number 5 is dropped.
                        t = luaState.type(-1);
                        switch(t) {
                            case STRING: {
                                val = luaState.toString(-1);
                                break;
                            }
                            default:
                                val = "";
                                break;
                        }
                        if(val == null) {
                            val = "";
                        }
                        if(!val.equals("")) {
                            print_debug("add_zone [" + key + "] = " + val);
                            zones.add(val.trim());
                        }
                    }
                    // Pops only the value, leaving the key on top for the next call to next().
                    luaState.pop(1);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            // Consent and the GDPR flag are optional and default to false, so a call with only app
            // id and zones configures without consent options.
            boolean consent = luaState.checkBoolean(3, false);
            boolean gdpr_required = luaState.checkBoolean(4, false);
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                print_debug("Init with ap_id: " + app_id);
                // The array keeps the order in which next() visited the table, which Lua does not
                // define for non-array keys.
                String[] zone_array = new String[zones.size()];
                zones.toArray(zone_array);
                print_debug("is gdpr_request: " + gdpr_required);
                if(gdpr_required) {
                    // The consent flag is turned into the SDK's string form: true gives "1", false
                    // gives "0".
                    String sconsent = "0";
                    if(consent) {
                        sconsent = "1";
                    }
                    print_debug("set gdpr consent to: " + consent + " (" + sconsent + ")");
                    // Consent options are only sent when GDPR is required; otherwise configure
                    // uses the SDK's current options. Options set earlier, such as test mode, are kept.
                    AdColonyAppOptions opts = AdColony.getAppOptions();
                    if(opts == null) {
                        opts = new AdColonyAppOptions();
                    }
                    // Both setters return the options object, so the chain hands the updated
                    // options straight to configure together with the app id and zones.
                    AdColony.configure(activity,
                            opts.setGDPRConsentString(sconsent).setGDPRRequired(true),
                            app_id,
                            zone_array);
                } else {
                    // Without GDPR the call passes only the activity, app id and zones.
                    AdColony.configure(activity, app_id, zone_array);
                }
                // True means configure was called; whether the zones became valid is seen later
                // through load_* results.
                luaState.pushBoolean(true);
            }
            return 1;
        }
    }
    
    
    /**
     * Creates a new Lua interface to this plugin.
     */
    @SuppressWarnings("unused")
    public LuaLoader() {
        // Initialize member variables.
        fListener = CoronaLua.REFNIL;
        
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }
    
    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param luaState Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int invoke(LuaState luaState) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new SetDebugMode(),
                new set_test_mode(),
        };

        // Argument 1 of require is the module name, so the library table takes the name of the
        // require path.
        String libName = luaState.toString(1);
        // register leaves the new library table on the stack, which is the single value that the
        // return 1 below hands back to require.
        luaState.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }
    
    // Corona runtime callback methods.
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // These lifecycle callbacks only print trace lines and hold no ad state, so ads stay
        // loaded across suspend and resume.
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
        // Releases the registry reference on shutdown and resets it to REFNIL.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }
}
