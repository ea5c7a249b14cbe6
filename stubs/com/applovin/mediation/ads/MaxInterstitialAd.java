// Stand-in for the ad SDK's interstitial: loads at once on the main looper (and fails while the device
// reports no network); a show puts the ad over the activity, where a tap is a click, until it closes.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    static final String NETWORK = "stand-in";
    static final long SHOW_MILLIS = 5000;
    /**
     * Every ad reports this fixed revenue, unlike the real SDK, which reports what the network
     * actually paid.
     */
    private static final double REVENUE = 0.002;
    private static int loads = 0;

    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * An ad is made here without any request to a network and fails only while the device is
     * offline; the real SDK fetches an ad from its networks.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline(activity)) {
                    ad = null;
                    listener.onAdLoadFailed(adUnitId, new MaxError("no network"));
                    return;
                }
                ad = new MaxAd(adUnitId, NETWORK, adUnitId + "-" + (++loads), REVENUE);
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd(String placement) {
        final MaxAd shown = ad;
        if (shown == null) {
            listener.onAdDisplayFailed(null, new MaxError("no ad loaded"));
            return;
        }
        ad = null;
        final View view = new View(activity);
        view.setContentDescription(adUnitId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(shown);
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdDisplayed(shown);
        revenueListener.onAdRevenuePaid(shown);
        // The ad closes by itself after SHOW_MILLIS, whereas a real interstitial stays up until
        // the user dismisses it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
                onClosing(shown);
                listener.onAdHidden(shown);
            }
        }, SHOW_MILLIS);
    }

    void onClosing(MaxAd shown) {
    }
}
