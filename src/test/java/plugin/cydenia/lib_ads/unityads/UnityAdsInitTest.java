/*
 * Checks from Lua the Unity Ads plugin's init and its debug flags. Consent is read from the
 * "unityads-metadata" preferences where init commits it.
 */
package plugin.cydenia.lib_ads.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class UnityAdsInitTest extends LuaHost {

    private String committed_consent() {
        return activity.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null);
    }

    @Test
    public void init_commits_the_consent_first_and_initializes_once() {
        lua("unityads = require('plugin.cydenia.lib_ads.unityads')");
        listen("UnityAdsEvent");
        // An empty game id still returns true, but no video loads. The later init with true flags
        // commits consent "true". A third init whose second flag is false leaves that consent
        // unchanged.
        assertEquals("true", eval("unityads.init('', false, true, false)"));
        assertEquals("false", eval("unityads.is_video_loaded('video')"));
        assertEquals("true", eval("unityads.init('game', true, true, true)"));
        assertEquals("true", committed_consent());
        assertEquals("true", eval("unityads.init('game', true, false, true)"));
        assertEquals("true", committed_consent());
        assertEquals("true", eval("unityads.is_video_loaded('video')"));
    }

    @Test
    public void api_mode_does_nothing_and_debug_mode_needs_both_flags_for_the_sdk() {
        lua("unityads = require('plugin.cydenia.lib_ads.unityads')");
        // set_api_mode returns nothing. The SDK's debug mode turns on only when both arguments are
        // true. With the first false, nothing is printed at all.
        assertEquals("0", eval("select('#', unityads.set_api_mode())"));
        assertTrue(printed("unityads.SetDebugMode(true)").contains("UnityAds debug mode: false"));
        assertTrue(printed("unityads.SetDebugMode(true, true)").contains("UnityAds debug mode: true"));
        assertEquals("", printed("unityads.SetDebugMode(false, true) unityads.is_video_loaded('video')"));
    }
}
