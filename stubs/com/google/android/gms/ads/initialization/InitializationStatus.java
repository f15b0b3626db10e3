// Stand-in for Google Mobile Ads SDK 19.x: what MobileAds.initialize reports when it completes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "ready";
    }
}
