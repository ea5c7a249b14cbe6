// Stand-in for the ad SDK's banner view: loads at once on the main looper (and fails while the device
// reports no network), shows its ad while it is on screen, where a tap is a click, and loads again
// every so often while auto refresh is on, until it is destroyed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
    static final long REFRESH_MILLIS = 30000;
    private static final double REVENUE = 0.0002;
    private static int loads = 0;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    /**
     * Starts false, so this banner does not refresh until startAutoRefresh is called, whereas
     * AppLovin's banners refresh by default.
     */
    private boolean refreshing = false;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) startAutoRefresh();
                if (!MaxInterstitialAd.isOnline(getContext())) {
                    listener.onAdLoadFailed(adUnitId, new MaxError("no network"));
                    return;
                }
                // Every load fills at once with a fixed revenue, whereas AppLovin requests an ad
                // over the network and can get no fill.
                ad = new MaxAd(adUnitId, MaxInterstitialAd.NETWORK, adUnitId + "-" + (++loads), REVENUE);
                listener.onAdLoaded(ad);
                if (isAttachedToWindow()) displayed();
            }
        });
    }

    public void startAutoRefresh() {
        refreshing = true;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        refreshing = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) displayed();
    }

    private void displayed() {
        listener.onAdDisplayed(ad);
        revenueListener.onAdRevenuePaid(ad);
    }
}
