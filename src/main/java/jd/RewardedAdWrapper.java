/*
 * Keeps one wrapper per ad unit id around a MaxRewardedAd. It relays every rewarded-ad callback
 * and the revenue callback to optional caller listeners and reports display, click and revenue
 * through AdTracker. getInstance is the only way to obtain a wrapper, and a cached instance keeps
 * receiving callbacks through the listeners it registered in its constructor. Callers set their
 * listeners, call loadAd, check isReady, then call showAd.
 */
package jd;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

public class RewardedAdWrapper {
    /**
     * Cache keyed by ad unit id; nothing in this class removes entries, and this plain HashMap is
     * used with no locking.
     */
    private static final Map<String, RewardedAdWrapper> instances = new HashMap<>();

    private MaxRewardedAd rewardedAd;
    private MaxRewardedAdListener rewardedListener;
    private MaxAdRevenueListener revenueListener;

    /**
     * On a cache hit the activity argument is ignored, so the wrapper stays bound to the activity
     * given on the first request for that ad unit.
     */
    public static RewardedAdWrapper getInstance(String adUnit, Activity activity)
    {
        RewardedAdWrapper rewardedAd = instances.get(adUnit);
        if (rewardedAd != null)
            return rewardedAd;
        rewardedAd = new RewardedAdWrapper(adUnit, activity);
        instances.put(adUnit, rewardedAd);
        return rewardedAd;
    }
    private RewardedAdWrapper(String adUnit, Activity activity)
    {
        // Runs only through getInstance, so this class registers listeners once per ad unit.
        rewardedAd = MaxRewardedAd.getInstance(adUnit, activity);
        // Each callback null-checks the caller's listener, so events that arrive before
        // setListener never reach the caller, although display and click are still reported.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (rewardedListener != null)
                    rewardedListener.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onAdDisplayed(ad);
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onAdClicked(ad);
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (rewardedListener != null)
                    rewardedListener.onAdDisplayFailed(ad, error);
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onRewardedVideoStarted(ad);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (rewardedListener != null)
                    rewardedListener.onRewardedVideoCompleted(ad);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (rewardedListener != null)
                    rewardedListener.onUserRewarded(ad, reward);
            }
        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (revenueListener != null)
                    revenueListener.onAdRevenuePaid(ad);
                // Revenue is reported after the caller's revenue listener has run, and also when
                // no listener is set.
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
    }

    public void setListener(MaxRewardedAdListener listener) {
        rewardedListener = listener;
    }
    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void showAd()
    {
        rewardedAd.showAd();
    }
    /**
     * Passes a placement name along with the show request.
     */
    public void showAd(String placement)
    {
        rewardedAd.showAd(placement);
    }

    /**
     * Load requests go to the one wrapped ad object, whichever caller obtained this cached
     * wrapper.
     */
    public void loadAd() {
        rewardedAd.loadAd();
    }
}
