/*
 * Wraps one MAX interstitial ad unit: load, readiness and show calls go straight to the SDK
 * object. Its callbacks are relayed to an optional caller listener, and the display, click and
 * paid-revenue events are also reported through AdTracker. The relay reads the listener field at
 * each callback, so setListener can come at any time, though a load result reaches only a listener
 * set before the load finishes.
 */
package jd;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class MaxInterstitialWrapper {
    private MaxInterstitialAd interstitialAd;
    private MaxAdListener adListener;

    public MaxInterstitialWrapper(String adUnit, Activity activity)
    {
        interstitialAd = new MaxInterstitialAd(adUnit, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // With no listener set, callbacks are dropped, but the tracking calls below still
                // run.
                if (adListener != null)
                    adListener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adListener != null)
                    adListener.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (adListener != null)
                    adListener.onAdDisplayed(ad);
                // The impression is tracked after the caller's listener has returned.
                AdTracker.trackAdEvent(EventType.INTERSTITIAL, EventType.IMPRESSION, ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adListener != null)
                    adListener.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (adListener != null)
                    adListener.onAdClicked(ad);
                AdTracker.trackAdEvent(EventType.INTERSTITIAL, EventType.CLICK, ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adListener != null)
                    adListener.onAdDisplayFailed(ad, error);
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is tracked through its own listener and never reaches the caller's
                // listener.
                AdTracker.trackAdEvent(EventType.INTERSTITIAL, EventType.REVENUE, ad);
            }
        });
    }

    public void setListener(MaxAdListener listener) {
        adListener = listener;
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void showAd(String placement)
    {
        interstitialAd.showAd(placement);
    }

    public void loadAd() {
        interstitialAd.loadAd();
    }
}
