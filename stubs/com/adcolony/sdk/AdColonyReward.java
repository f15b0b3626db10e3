// Stand-in for the AdColony SDK: the reward handed to AdColonyRewardListener.onReward.
package com.adcolony.sdk;

public class AdColonyReward {
}
