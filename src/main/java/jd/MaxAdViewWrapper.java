/*
 * Wraps one MaxAdView and relays every view callback and the revenue callback to optional caller
 * listeners, reporting display, click and revenue through AdTracker. The internal listeners are
 * attached once in the constructor and read the listener fields only when a callback fires, so
 * setListener and setRevenueListener may be called before or after loading. A typical order is
 * construct, set the listeners, addToLayout, loadAd, then recycle to detach and clean to destroy.
 * Auto-refresh is paused whenever a load finishes while the view has no parent.
 */
package jd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import strings.StringDecoder;

public class MaxAdViewWrapper {
    private MaxAdView adView = null;
    private MaxAdViewAdListener adViewListener;
    private MaxAdRevenueListener revenueListener;
    /**
     * Records whether this wrapper last started or stopped refresh; it starts true, so the first
     * load on an attached view does not call startAutoRefresh.
     */
    private boolean autoRefreshEnabled = true;

    public MaxAdViewWrapper(String adUnit, Activity activity)
    {
        adView = new MaxAdView(adUnit, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                if (adViewListener != null)
                    adViewListener.onAdExpanded(maxAd);
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                if (adViewListener != null)
                    adViewListener.onAdCollapsed(maxAd);
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {

                // A detached view stops refreshing until it is attached and loads again. An
                // attached view whose refresh was stopped, for example after recycle and a later
                // addToLayout, has refresh restarted.
                if (!isVisible()) {
                    stopAutoRefresh();
                } else if (!autoRefreshEnabled) {
                    startAutoRefresh();
                }
                if (adViewListener != null)
                    adViewListener.onAdLoaded(maxAd);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (adViewListener != null)
                    adViewListener.onAdLoadFailed(adUnitId, maxError);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (adViewListener != null)
                    adViewListener.onAdDisplayed(maxAd);
                // The caller's listener runs before the display is reported.
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (adViewListener != null)
                    adViewListener.onAdHidden(maxAd);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (adViewListener != null)
                    adViewListener.onAdClicked(maxAd);
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (adViewListener != null)
                    adViewListener.onAdDisplayFailed(maxAd, maxError);
            }
        });

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (revenueListener != null)
                    revenueListener.onAdRevenuePaid(maxAd);
                AdTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), maxAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        adViewListener = listener;
    }
    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }
    public void addToLayout(FrameLayout layout, int width, int height)
    {
        layout.addView(adView, new FrameLayout.LayoutParams(width, height));
    }
    /**
     * Counts the view as visible whenever it has a parent; on-screen state is not checked, and any
     * exception yields false.
     */
    private boolean isVisible() {
        try {
            if (adView != null && adView.getParent() != null)
            {
                return true;
            }
        }
        catch(Exception ex)
        {
        }
        return false;
    }
    public void loadAd()
    {
        if (adView != null)
        {
            adView.loadAd();
        }
    }

    public void stopAutoRefresh(){
        if (adView != null)
        {
            adView.stopAutoRefresh();
            autoRefreshEnabled = false;
        }
    }
    public void startAutoRefresh()
    {
        if (adView != null)
        {
            adView.startAutoRefresh();
            autoRefreshEnabled = true;
        }
    }

    /**
     * Throws NullPointerException after clean, because adView is then null.
     */
    public ViewParent getParent() {
        return adView.getParent();
    }
    public View getView() {
        return adView;
    }

    /**
     * Stops refresh and detaches the view but keeps it alive, so addToLayout can attach it again;
     * a removal failure, such as a parent that is not a ViewGroup, is ignored.
     */
    public void recycle() {

        stopAutoRefresh();
        if (adView != null) {
            try {
                if (adView.getParent() != null)
                    ((ViewGroup)adView.getParent()).removeView(adView);
            }
            catch(Exception ex)
            {
            }
        }
    }
    /**
     * Destroys the view and drops the reference. Afterwards loadAd, the refresh calls and recycle
     * do nothing, and a second clean also does nothing.
     */
    public void clean()
    {
        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }
    }
}
