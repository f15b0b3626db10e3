/*
 * Checks through Lua that the Unity Ads plug-in refuses to load or show a skippable video before
 * init, and after init loads, reports and shows it, with the interstitial events collected by a
 * UnityAdsEvent listener.
 */
package plugin.cydenia.lib_ads.unityads;

import static org.junit.Assert.assertEquals;

import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class UnityAdsSkippableVideoTest extends LuaHost {

    @Test
    public void skippable_video_is_ready_after_init_and_shows() {
        lua("unityads = require('plugin.cydenia.lib_ads.unityads')");
        listen("UnityAdsEvent");
        assertEquals("false", eval("unityads.load_skippable_video('skip')"));
        assertEquals("false", eval("unityads.show_skippable_video('skip')"));
        lua("unityads.init('game')");
        assertEquals("true", eval("unityads.load_skippable_video('skip')"));
        assertEquals("true", eval("unityads.is_skippable_video_loaded('skip')"));
        assertEquals("true", eval("unityads.show_skippable_video('skip')"));
        // The two refused calls before init yield a single noads event between them.
        assertEquals("interstitial:noads,interstitial:loaded,interstitial:displayed,interstitial:finished", events());
    }
}
