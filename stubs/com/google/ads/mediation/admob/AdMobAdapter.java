// Stand-in for Google Mobile Ads SDK 19.x: the AdMob adapter class, the key of AdMob's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
