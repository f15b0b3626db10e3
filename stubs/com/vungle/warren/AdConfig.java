// Stand-in for the Vungle SDK 6.5: play settings, kept as set.
package com.vungle.warren;

public class AdConfig {
    boolean back_button_immediately_enabled = true;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        back_button_immediately_enabled = enabled;
    }
}
