// Stand-in for the AdColony SDK: app options kept as set.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    boolean test_mode;
    String gdpr_consent_string;
    boolean gdpr_required;

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        test_mode = enabled;
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        gdpr_consent_string = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdpr_required = required;
        return this;
    }
}
