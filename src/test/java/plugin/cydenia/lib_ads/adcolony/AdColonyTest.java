/*
 * Drives the AdColony plugin from Lua and checks it through the AdColonyEvent entries recorded by
 * listen. The tests cover which zone ids init configures, the load and show cycle of interstitials
 * and rewarded videos, and that test mode and init share one options object while debug mode
 * controls printing.
 */
package plugin.cydenia.lib_ads.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class AdColonyTest extends LuaHost {

    /**
     * Each test needs init, with the given zones and both trailing flags true, to return true
     * before it loads anything.
     */
    private void start(String zones) {
        lua("adcolony = require('plugin.cydenia.lib_ads.adcolony')");
        listen("AdColonyEvent");
        assertEquals("true", eval("adcolony.init('app', " + zones + ", true, true)"));
    }

    @Test
    public void init_configures_the_trimmed_string_zone_ids() {
        // ' zone_a ' must match 'zone_a' once trimmed. The number 7 is not configured, so loading
        // video '7' reports noads for a non valid zone.
        start("{ ' zone_a ', 7 }");
        lua("adcolony.load_interstitial('zone_a') adcolony.load_video('7')");
        assertEquals("rewardedVideo:noads:unable to configure non valid zone,interstitial:loaded", events());
        // A repeated init returns no values at all, not even nil, as select('#') shows.
        assertEquals("0", eval("select('#', adcolony.init('app', 'zone_a'))"));
    }

    @Test
    public void interstitial_loads_once_and_shows_once() {
        start("{ 'zone_i' }");
        assertEquals("false", eval("adcolony.is_interstitial_loaded()"));
        lua("adcolony.load_interstitial('zone_i')");
        lua("adcolony.load_interstitial('zone_i')");
        assertEquals("true", eval("adcolony.is_interstitial_loaded()"));
        assertEquals("true", eval("adcolony.show_interstitial()"));
        assertEquals("false", eval("adcolony.is_interstitial_loaded()"));
        assertEquals("false", eval("adcolony.show_interstitial()"));
        // The rewarded video's reward listener, when an earlier load set it, has its own type.
        String shown = events().replace(",rewardedVideo:show_video_finished", "");
        // The second load reports already_loaded as info rather than loading again. After one show
        // the interstitial is unloaded, so the second show returns false and sends no event.
        assertEquals("interstitial:loaded,interstitial:loaded:already_loaded,interstitial:opened,interstitial:closed", shown);

        // With the app id passed, an unknown zone fails; the same zone without it is expected to
        // load.
        lua("adcolony.load_interstitial('zone_unknown', 'app')");
        assertEquals("interstitial:noads:trying to configure non valid zone", events());
        lua("adcolony.load_interstitial('zone_unknown')");
        assertEquals("interstitial:loaded", events());
    }

    @Test
    public void rewarded_video_is_started_finished_and_closed() {
        start("{ 'zone_v' }");
        lua("adcolony.load_video('zone_v')");
        assertEquals("true", eval("adcolony.is_video_loaded()"));
        assertEquals("true", eval("adcolony.show_video()"));
        assertEquals("false", eval("adcolony.is_video_loaded()"));
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
    }

    @Test
    public void test_mode_and_init_keep_the_app_options_and_debug_mode_prints() {
        lua("adcolony = require('plugin.cydenia.lib_ads.adcolony') adcolony.set_test_mode(true)");
        AdColonyAppOptions options = AdColony.getAppOptions();
        start("{ 'zone_t' }");
        lua("adcolony.set_test_mode(false)");
        // Turning test mode off after init must modify the existing AdColonyAppOptions rather than
        // replace it.
        assertSame(options, AdColony.getAppOptions());
        assertEquals("", printed("adcolony.is_video_loaded()"));
        lua("adcolony.SetDebugMode(true)");
        assertTrue(printed("adcolony.is_video_loaded()").contains("plugin.adcolony 1.04: is_video_loaded"));
    }
}
