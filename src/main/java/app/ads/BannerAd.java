/*
 * Keeps one process-wide banner that is loaded through a MaxAdViewWrapper and later attached at
 * the bottom of the screen. Callers set the ad unit id and an optional listener first. They then
 * call init to store the activity and container and start the load, and later call showBannerAd to
 * attach the view and start auto-refresh. A failed load sets a flag, so the next show call
 * discards the wrapper and loads a fresh one instead of showing it.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import strings.StringDecoder;
import jd.MaxAdViewWrapper;

public class BannerAd {
    private static String TAG = "";
    private static final BannerAd INSTANCE;
    /**
     * Static, so it is shared across the class; only reset sets it back to null.
     */
    private static MaxAdViewWrapper bannerView;

    private Activity activity = null;
    private ViewGroup container = null;
    private AdListener listener = null;
    private String adUnitId = "";
    /**
     * Set by the load-failure callback and cleared at the start of each loadAd; showBannerAd reads
     * it to decide whether to reload.
     */
    private boolean loadFailed = false;
    private int width;
    private int height;


    private BannerAd() {
    }

    public static BannerAd getInstance() {
        return INSTANCE;
    }

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        INSTANCE = new BannerAd();
    }

    public void init(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        loadAd();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // Keeps a 6.4:1 width-to-height ratio. For example, 1080 px wide gives 1080 / 6.4 =
        // 168.75, truncated to 168 px. These sizes are only read by showBannerAd.
        height = (int) (width / 6.4f);

    }

    private void loadAd() {
        // An empty id, or one equal to the decoded value below, only logs and returns, so
        // setAdUnitId must be called before init.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        } else if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        loadFailed = false;
        // The flag is cleared before this guard, so a call with a live wrapper only clears the
        // failure state and starts no new load.
        if (bannerView != null) return;
        bannerView = new MaxAdViewWrapper(adUnitId, activity);
        bannerView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Banner events are reported with an empty placement string.
                if (listener != null) listener.onAdLoaded("");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed("");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) listener.onAdHidden("");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked("");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Makes the next showBannerAd discard this wrapper through reset instead of
                // attaching it.
                loadFailed = true;
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed("");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        bannerView.loadAd();

    }

    private boolean isAvailable() {
        // True once init has stored a non-null activity; reset reloads only in that case.
        return activity != null;
    }

    public void showBannerAd(int gravity) {

        // A failed banner is never attached; reset builds and loads a replacement, so a later call
        // can show it.
        if (loadFailed) {
            reset();
            return;
        }
        if (bannerView == null) {
            return;
        }
        if (!isAvailable()) return;
        // A view that already has a parent is skipped, so repeated calls do not add it twice,
        // which Android rejects.
        if (bannerView.getView().getParent() != null) return;

        if (container != null) {
            // FrameLayout and RelativeLayout containers get bottom-anchored params of the computed
            // size. Any other container type, and a null container, fall back to adding the view
            // over the activity content, at the bottom and centred.
            if (container instanceof FrameLayout) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);

                container.addView(bannerView.getView(), params);

            } else if (container instanceof RelativeLayout) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                container.addView(bannerView.getView(), params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

                params.bottomMargin = 0;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // 将横幅添加到当前窗口
                activity.addContentView(bannerView.getView(), params);

            }


        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

            params.bottomMargin = 0;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // 将横幅添加到当前窗口
            activity.addContentView(bannerView.getView(), params);
        }


        bannerView.startAutoRefresh();

    }

    public void reset() {
        // Recycles and cleans the view before dropping the reference. Nulling it lets loadAd pass
        // its existing-wrapper guard and build a new one.
        if (bannerView != null) {
            bannerView.recycle();
            bannerView.clean();
            bannerView = null;
        }
        if (isAvailable()) loadAd();
    }


    public BannerAd setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
