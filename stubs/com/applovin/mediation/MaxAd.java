// Stand-in for the ad SDK's ad object: the ad unit it was loaded for, the network that filled it, its revenue.
package com.applovin.mediation;

/**
 * A plain class that tests construct, whereas AppLovin's MaxAd is an interface.
 */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String creativeId;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, String creativeId, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }
}
