// Stand-in for Google Mobile Ads SDK 19.x: the reward a rewarded video grants.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
