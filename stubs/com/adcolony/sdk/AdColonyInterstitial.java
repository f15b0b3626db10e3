// Stand-in for the AdColony SDK: a filled ad, shown once.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean expired = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    /** Plays opened, the reward (when a reward listener is set) and closed; the ad is used up. */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        final AdColonyInterstitial ad = this;
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                if (AdColony.reward_listener != null) {
                    AdColony.reward_listener.onReward(new AdColonyReward());
                }
                listener.onClosed(ad);
            }
        });
        return true;
    }
}
