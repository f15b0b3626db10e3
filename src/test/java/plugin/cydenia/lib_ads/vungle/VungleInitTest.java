/*
 * Checks, through what Vungle's init prints, that nothing prints until debug mode is on, that an
 * empty app id fails, sends no consent and leaves later loads not initialized, and that an app id
 * succeeds. After success the third argument picks opted in or opted out while the fourth is true;
 * a false fourth sends no consent at all.
 */
package plugin.cydenia.lib_ads.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.tailorkids.LuaHost;

import org.junit.Test;

public class VungleInitTest extends LuaHost {

    @Test
    public void init_succeeds_for_an_app_id_and_then_sends_the_consent() {
        lua("vungle = require('plugin.cydenia.lib_ads.vungle')");
        listen("VungleEvent");
        assertEquals("", printed("vungle.init('', nil, true, true)"));
        lua("vungle.SetDebugMode(true)");
        String failed = printed("vungle.init('', nil, true, true) vungle.load_interstitial('inter')");
        assertTrue(failed.contains("init failed"));
        assertFalse(failed.contains("set gdpr consent"));
        assertEquals("interstitial:noads:not initialized", events());

        String printed = printed("vungle.init('app', nil, true, true, true)");
        assertTrue(printed.contains("Restrict usage of device ID"));
        assertTrue(printed.contains("init success"));
        assertTrue(printed.contains("set gdpr consent to: OPTED_IN"));
        assertTrue(printed("vungle.init('app', nil, false, true)").contains("set gdpr consent to: OPTED_OUT"));
        assertFalse(printed("vungle.init('app', nil, true, false)").contains("set gdpr consent"));
    }
}
