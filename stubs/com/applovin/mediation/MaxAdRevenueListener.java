// Stand-in for the ad SDK's listener of the revenue an ad has earned.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
