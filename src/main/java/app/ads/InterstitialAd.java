/*
 * Holds one interstitial ad whose wrapper is created and loaded by load, and reloads it after each
 * hide or failure. showInterstitialAd plays the ad only when the wrapper reports ready, and it
 * stores the placement first so that later callbacks report that placement to the AdListener.
 * Failed loads and failed displays schedule a retry with exponential backoff. A successful load,
 * display or hide resets the attempt counter.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;

import strings.StringDecoder;
import com.appsflyer.DeviceInfo;
import jd.MaxInterstitialWrapper;

public class InterstitialAd {
    private static String TAG = "";
    private static final InterstitialAd INSTANCE;
    /**
     * Static and overwritten on each successful show call, so callbacks report the placement of
     * the most recent show.
     */
    public static String currentPlacement = "";
    private MaxInterstitialWrapper interstitialAd;
    private long lastDisplayTime = 0L;

    private AdListener listener = null;
    private String adUnitId = "";
    private int retryAttempt = 0;

    private InterstitialAd() {
    }

    public static InterstitialAd getInstance() {
        return INSTANCE;
    }

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        INSTANCE = new InterstitialAd();
    }

    public InterstitialAd load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        } else if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }

        // Each call builds a new wrapper and listener, replacing any wrapper held here before.
        interstitialAd = new MaxInterstitialWrapper(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(currentPlacement);
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed(currentPlacement);
                scheduleRetry();

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed(currentPlacement);
                recordDisplayTime();
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetry();
                // Starts loading the next ad as soon as the current one closes, so one can be
                // ready for the next show.
                if (interstitialAd != null) interstitialAd.loadAd();
                if (listener != null) listener.onAdHidden(currentPlacement);
                // The time is recorded at both display and hide, so getLastDisplayTime ends up
                // holding when the last ad closed.
                recordDisplayTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(currentPlacement);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }


        });
        interstitialAd.loadAd();
        return this;
    }


    /**
     * True only when a wrapper exists and reports ready; false before load has run or while an ad
     * is still loading.
     */
    public boolean hasInterstitialAd(String placement) {
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isReady()) return true;
        return false;
    }

    public void showInterstitialAd(String placement) {
        if (hasInterstitialAd(placement)) {
            currentPlacement = placement;
            this.interstitialAd.showAd(placement);
        }
    }

    /**
     * Wall-clock milliseconds of the last display or hide, or 0 if neither has happened.
     */
    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void recordDisplayTime() {
        this.lastDisplayTime = new Date().getTime();
    }


    public InterstitialAd setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }


    public InterstitialAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }


    /**
     * Posted by scheduleRetry; when it runs, it reloads whichever wrapper is current at that
     * moment.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // did not received ad load, retry loading ad
            if (interstitialAd != null) interstitialAd.loadAd();
        }
    };

    // exponential backoff, capped at 2^9
    private void scheduleRetry() {
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        // The delay doubles per attempt: 1, 2, 4 and so on up to 512 s for attempts 0 to 9. Once
        // the counter passes 9 it is clamped back, so every later retry waits 512 s until a load,
        // display or hide resets it.
        int delaySeconds = (int) Math.pow(2, retryAttempt);
        // Posted on the handler from DeviceInfo.getHandler(). Earlier postings are not removed, so
        // each failure adds its own pending reload.
        DeviceInfo.getHandler().postDelayed(retryRunnable, delaySeconds * 1000);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }
}
