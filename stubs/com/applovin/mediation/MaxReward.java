// Stand-in for the ad SDK's reward given when a rewarded ad was watched.
package com.applovin.mediation;

/**
 * Empty here, whereas AppLovin's reward carries a label and an amount.
 */
public class MaxReward {
}
