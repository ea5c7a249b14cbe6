// Stand-in for the ad SDK's rewarded ad, one per ad unit: the interstitial stand-in that, watched to
// its close, reports the video completed and the user rewarded.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        if (!instances.containsKey(adUnitId)) instances.put(adUnitId, new MaxRewardedAd(adUnitId, activity));
        return instances.get(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
        rewardedListener = listener;
    }

    public void showAd() {
        showAd(null);
    }

    @Override
    void onClosing(MaxAd shown) {
        // Every close counts as a completed video and grants a default reward, whereas the real
        // SDK rewards only a video watched to completion.
        rewardedListener.onRewardedVideoCompleted(shown);
        rewardedListener.onUserRewarded(shown, new MaxReward());
    }
}
