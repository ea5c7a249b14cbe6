/*
 * Holds one rewarded ad obtained from RewardedAdWrapper.getInstance and relays its events to the
 * AdListener under the placement of the latest show call. A granted reward is reported through
 * onAdRewarded. Failed loads and displays retry with exponential backoff, while loads, displays
 * and hides reset the counter, and each hide starts loading the next ad. A display timestamp lets
 * hasRewardedVideo detect an ad that was shown but never reported hidden, and force a reload.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import strings.StringDecoder;
import com.appsflyer.DeviceInfo;
import jd.RewardedAdWrapper;

public class RewardedAd {
    private static String TAG = "";
    private static final RewardedAd INSTANCE;
    private String adUnitId = "";
    private int retryAttempt = 0;
    /**
     * Set when an ad is displayed and cleared to 0 when it is hidden. A nonzero value means an ad
     * is showing or its hide event never arrived.
     */
    private long displayTime = 0L;
    public static String currentPlacement = "";
    private RewardedAdWrapper rewardedAd;

    private AdListener listener = null;

    private RewardedAd() {
    }

    public static RewardedAd getInstance() {
        return INSTANCE;
    }


    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        INSTANCE = new RewardedAd();
    }

    public RewardedAd load(Activity activity) {

        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        } else if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }

        // The wrapper comes from a factory given the ad unit id and activity; this call then
        // attaches a fresh listener and starts loading.
        rewardedAd = RewardedAdWrapper.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The reward is reported separately from hide, under the placement stored by
                // showRewardedVideo.
                if (listener != null) listener.onAdRewarded(currentPlacement);
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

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
                displayTime = System.currentTimeMillis();
                if (listener != null) listener.onAdDisplayed(currentPlacement);
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                displayTime = 0L;
                if (listener != null) listener.onAdHidden(currentPlacement);
                resetRetry();
                // Reloads only after the listener has been told that the ad closed.
                if (rewardedAd != null) rewardedAd.loadAd();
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
        rewardedAd.loadAd();

        return this;

    }


    public boolean hasRewardedVideo(String placement) {
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) return true;
        // An ad that is not ready with a display older than 45 s is treated as stuck. For example,
        // if it was shown at t and is polled at t + 50 s with no hide, displayTime is cleared and
        // a reload starts, yet this call still returns false.
        if (displayTime > 0 && System.currentTimeMillis() - displayTime > 45000) {
            displayTime = 0;
            rewardedAd.loadAd();
        }
        return false;
    }

    public void showRewardedVideo(String placement) {
        if (hasRewardedVideo(placement)) {
            // Stored before showAd so that the display, reward and hide callbacks report this
            // placement.
            currentPlacement = placement;
            rewardedAd.showAd(placement);
        }
    }

    public RewardedAd setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }


    /**
     * Reloads the current wrapper when a scheduled retry fires.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // did not received ad load, retry loading ad
            if (rewardedAd != null) rewardedAd.loadAd();
        }
    };

    // exponential backoff, capped at 2^9
    private void scheduleRetry() {
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        // Waits 2^attempt seconds, from 1 s up to 512 s. Once the counter passes 9 it is clamped
        // back to 9, so later retries stay at 512 s until the next reset.
        int delaySeconds = (int) Math.pow(2, retryAttempt);
        DeviceInfo.getHandler().postDelayed(retryRunnable, delaySeconds * 1000);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }
}
