/*
 * Checks through Lua the Vungle plug-in's interstitial and rewarded video flows, each test first
 * requiring the plug-in, initialising it with an app id and listening for VungleEvent. An
 * interstitial loaded twice reports already_loaded and is used up by one show, and an empty
 * placement gets error 13 as a noads event; a rewarded video loads, shows and reports start and
 * finish.
 */
package plugin.cydenia.lib_ads.vungle;

import static org.junit.Assert.assertEquals;

import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class VungleAdsTest extends LuaHost {

    private void start() {
        lua("vungle = require('plugin.cydenia.lib_ads.vungle') vungle.init('app')");
        listen("VungleEvent");
    }

    @Test
    public void interstitial_loads_once_and_shows_once() {
        start();
        lua("vungle.load_interstitial('inter')");
        lua("vungle.load_interstitial('inter')");
        assertEquals("true", eval("vungle.is_interstitial_loaded('inter')"));
        assertEquals("true", eval("vungle.show_interstitial('inter')"));
        // One show uses up the ad, so it is no longer loaded and a second show returns false.
        assertEquals("false", eval("vungle.is_interstitial_loaded('inter')"));
        assertEquals("false", eval("vungle.show_interstitial('inter')"));
        assertEquals("interstitial:loaded,interstitial:loaded:already_loaded,interstitial:opened,interstitial:closed", events());
        // An empty placement id fails to load, and the event carries the error code and its
        // message.
        lua("vungle.load_interstitial('')");
        assertEquals("interstitial:noads:13: Vungle error 13", events());
    }

    @Test
    public void rewarded_video_is_started_and_finished() {
        start();
        lua("vungle.load_video('reward')");
        assertEquals("true", eval("vungle.is_video_loaded('reward')"));
        assertEquals("true", eval("vungle.show_video('reward')"));
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
    }
}
