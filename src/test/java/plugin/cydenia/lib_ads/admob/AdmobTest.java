/*
 * Exercises the AdMob plugin from Lua inside the host and reads the results as AdmobEvent entries
 * and SDK state. The tests cover the request configuration set by init and by test devices, and
 * the interstitial and rewarded video cycles. They also cover banner placement in the activity's
 * overlay view with its computed size, and the release of loaded ads when the activity is
 * destroyed.
 */
package plugin.cydenia.lib_ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydenia.tailorkids.LuaHost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class AdmobTest extends LuaHost {

    private void start() {
        lua("admob = require('plugin.cydenia.lib_ads.admob')");
        listen("AdmobEvent");
    }

    @Test
    public void init_sets_child_settings_and_non_personalized_ads_without_consent() {
        start();
        // init('app', false, true) is expected to set the G content rating and tag child-directed
        // treatment.
        assertEquals("true", eval("admob.init('app', false, true)"));
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, configuration.getMaxAdContentRating());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        lua("admob.SetDebugMode(true)");
        assertTrue(printed("admob.load_interstitial('unit')").contains("set only non-personalized ads"));
        // Once init gets true as its second argument, the non-personalized note is no longer
        // printed when loading.
        lua("admob.init('app', true, true)");
        assertFalse(printed("admob.load_interstitial('unit')").contains("set only non-personalized ads"));
    }

    @Test
    public void interstitial_loads_reports_and_shows() {
        start();
        // An empty unit id fails with the info "Invalid request"; nothing is recorded as loaded.
        lua("admob.load_interstitial('')");
        assertEquals("interstitial:noads:Invalid request", events());
        lua("admob.load_interstitial('unit')");
        // is_interstitial_loaded reports through a callback, so the state is read back from a Lua
        // global.
        lua("admob.is_interstitial_loaded(function(loaded) state = loaded end)");
        assertEquals("true", eval("state"));
        lua("admob.show_interstitial()");
        lua("admob.is_interstitial_loaded(function(loaded) state = loaded end)");
        assertEquals("false", eval("state"));
        assertEquals("interstitial:loaded,interstitial:opened,interstitial:closed", events());
    }

    @Test
    public void banner_is_placed_sized_hidden_shown_and_destroyed() {
        start();
        lua("Runtime:addEventListener('AdmobEvent', function(e) banner = e end)");
        // For CALCULATED the test expects width = screen width in dp, truncated, and height =
        // floor(25 * screen_dp / 160). For example, 1080 px at density 2.625 gives screen_dp 411
        // and height floor(64.22) = 64, or 1079 x 168 pixels. The final 12 shows up as the top
        // margin.
        lua("admob.load_banner('unit', false, false, false, 'top', 'portrait', 'CALCULATED', 160, 25, 12)");
        FrameLayout overlay = activity.getOverlayView();
        assertEquals(1, overlay.getChildCount());
        AdView view = (AdView) overlay.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(12, params.topMargin);
        float density = activity.getResources().getDisplayMetrics().density;
        int screen_dp = (int) (activity.getResources().getDisplayMetrics().widthPixels / density);
        int height_dp = (int) Math.floor(25 * (screen_dp / 160f));
        // The event carries size as "WxH" together with dp and rounded pixel width and height.
        assertEquals("loaded " + screen_dp + "x" + height_dp + " " + screen_dp + " " + height_dp + " "
                        + Math.round(screen_dp * density) + " " + Math.round(height_dp * density),
                lua("return banner.status .. ' ' .. banner.size .. ' ' .. banner.width .. ' ' .. banner.height .. ' ' "
                        + ".. banner.pixel_width .. ' ' .. banner.pixel_height"));

        lua("admob.hide_banner()");
        assertEquals(View.GONE, view.getVisibility());
        lua("admob.show_banner()");
        assertEquals(View.VISIBLE, view.getVisibility());

        // Hidden while it loads, a new banner stays hidden; at the bottom it has no top margin.
        lua("admob.load_banner('unit', false, false, false, 'bottom', 'portrait', 'BANNER') admob.hide_banner()");
        // A second load must replace the first view in the overlay, not add another.
        assertEquals(1, overlay.getChildCount());
        view = (AdView) overlay.getChildAt(0);
        assertEquals(View.GONE, view.getVisibility());
        // BANNER has a fixed 320 x 50 dp size, whatever the screen width.
        assertEquals("BANNER 320 50", lua("return banner.size .. ' ' .. banner.width .. ' ' .. banner.height"));
        params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(0, params.topMargin);

        lua("admob.destroy_banner()");
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void rewarded_video_loads_and_plays_to_its_reward() {
        start();
        lua("admob.load_video('unit')");
        lua("admob.is_video_loaded(function(loaded) state = loaded end)");
        assertEquals("true", eval("state"));
        lua("admob.show_video()");
        assertEquals("rewardedVideo:loaded,rewardedVideo:displayed,rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
        lua("admob.is_video_loaded(function(loaded) state = loaded end)");
        assertEquals("false", eval("state"));
    }

    @Test
    public void test_devices_are_replaced_and_listed() {
        start();
        // The number 5 is dropped. Listing numbers the devices from 1, so device_b is [2].
        lua("admob.set_test_devices({ 'device_a', 'device_b', 5 })");
        assertEquals(new HashSet<>(Arrays.asList("device_a", "device_b")),
                new HashSet<>(MobileAds.getRequestConfiguration().getTestDeviceIds()));
        assertTrue(printed("admob.list_test_devices()").contains("test_device [2] = device_b"));
        // An empty table must clear every test device id, not keep the earlier ones.
        lua("admob.set_test_devices({})");
        assertEquals(0, MobileAds.getRequestConfiguration().getTestDeviceIds().size());
    }

    @Test
    public void exiting_the_runtime_destroys_the_ads() {
        start();
        lua("admob.load_video('unit') admob.load_banner('unit')");
        // Pausing and resuming must keep the loaded video. Only destroying the activity must
        // unload it.
        controller.pause().resume();
        assertTrue(MobileAds.getRewardedVideoAdInstance(activity).isLoaded());
        controller.pause().stop().destroy();
        assertFalse(MobileAds.getRewardedVideoAdInstance(activity).isLoaded());
    }
}
