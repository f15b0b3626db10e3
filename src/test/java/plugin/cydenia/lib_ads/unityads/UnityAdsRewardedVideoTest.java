/*
 * Checks through Lua that the Unity Ads plug-in, once initialised, loads, reports and shows a
 * rewarded video, sending loaded, started and finished events to a UnityAdsEvent listener. It then
 * checks that a placement first used as a rewarded video keeps that type when later shown as
 * skippable.
 */
package plugin.cydenia.lib_ads.unityads;

import static org.junit.Assert.assertEquals;

import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class UnityAdsRewardedVideoTest extends LuaHost {

    @Test
    public void rewarded_video_shows_and_a_placement_keeps_its_first_type() {
        lua("unityads = require('plugin.cydenia.lib_ads.unityads') unityads.init('game')");
        listen("UnityAdsEvent");
        assertEquals("true", eval("unityads.load_video('reward')"));
        assertEquals("true", eval("unityads.is_video_loaded('reward')"));
        assertEquals("true", eval("unityads.show_video('reward')"));
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());

        // The skippable load on the same placement still reports as interstitial, but its show
        // plays as a rewarded video.
        lua("unityads.load_skippable_video('reward') unityads.show_skippable_video('reward')");
        assertEquals("interstitial:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
    }
}
