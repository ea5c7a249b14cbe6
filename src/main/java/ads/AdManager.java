/*
 * Wraps the three ad singletons for the game's script. attach loads each one with an ad unit id
 * read from string resources, and the has and show methods pass a placement straight through. Two
 * listeners send results back through CallbackDispatcher: an interstitial click is forwarded with
 * its placement, and a rewarded video's close is forwarded as "true" or "false", depending on
 * whether onAdRewarded fired since that video was displayed. Only attach sets the unit ids and
 * listeners, so the other calls rely on it having run.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.game.R;

import ads.callback.CallbackDispatcher;
import app.ads.AdListener;
import app.ads.BannerAd;
import app.ads.InterstitialAd;
import app.ads.RewardedAd;

// The ads the script asks for: banner, interstitial and rewarded video, with the ad unit ids from the
// app's settings; a click on the interstitial and the close of the rewarded video (whether it rewarded)
// reach the script.
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    /**
     * Tracks whether the rewarded video now showing has granted its reward. The rewarded listener
     * resets it on display, sets it in onAdRewarded and reads it when the ad hides.
     */
    private boolean rewarded = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The banner is initialised into the given container. The interstitial and rewarded ads get
     * their listeners before load in each chain, so events from that first load already reach
     * them.
     */
    public void attach(Activity activity, ViewGroup container) {
        BannerAd.getInstance().setAdUnitId(activity.getString(R.string.ad_unit_banner)).init(activity, container);
        InterstitialAd.getInstance().setAdUnitId(activity.getString(R.string.ad_unit_interstitial))
                .setListener(interstitialListener).load(activity);
        RewardedAd.getInstance().setAdUnitId(activity.getString(R.string.ad_unit_rewarded))
                .setListener(rewardedListener).load(activity);
    }

    public boolean hasRewardedVideo(String placement) {
        return RewardedAd.getInstance().hasRewardedVideo(placement);
    }

    public void showRewardedVideo(String placement) {
        RewardedAd.getInstance().showRewardedVideo(placement);
    }

    public boolean hasInterstitialAd(String placement) {
        return InterstitialAd.getInstance().hasInterstitialAd(placement);
    }

    public void showInterstitialAd(String placement) {
        InterstitialAd.getInstance().showInterstitialAd(placement);
    }

    public void showBannerAd(int position) {
        BannerAd.getInstance().showBannerAd(position);
    }

    /**
     * Hides the banner by resetting the banner singleton; there is no separate hide call.
     */
    public void hideBanner() {
        BannerAd.getInstance().reset();
    }

    private final AdListener interstitialListener = new AdListener() {
        public void onAdLoadFailed(String placement) {
        }

        public void onAdDisplayed(String placement) {
        }

        public void onAdHidden(String placement) {
        }

        public void onAdClicked(String placement) {
            CallbackDispatcher.getInstance().onInterstitialAdClicked(placement);
        }

        public void onAdLoaded(String placement) {
        }

        public void onAdRewarded(String placement) {
        }
    };

    private final AdListener rewardedListener = new AdListener() {
        public void onAdLoadFailed(String placement) {
        }

        // Cleared on display so that a reward from an earlier video cannot carry over into this
        // video's close report.
        public void onAdDisplayed(String placement) {
            rewarded = false;
        }

        public void onAdHidden(String placement) {
            // Reports the close with the flag as text. A video closed before its reward arrived
            // gives "false".
            CallbackDispatcher.getInstance().onRewardedVideoAdClosed(String.valueOf(rewarded));
        }

        public void onAdClicked(String placement) {
        }

        public void onAdLoaded(String placement) {
        }

        public void onAdRewarded(String placement) {
            rewarded = true;
        }
    };
}
