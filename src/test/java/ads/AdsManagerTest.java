/*
 * Starts MainActivity under Robolectric, calls GameSdkBridge as the script would, and advances the
 * main looper's clock so ad loads, retries, refreshes and closes can run. Results are read back
 * from static recorders: ExportJavaFunction.callbacks for callback answers,
 * Cocos2dxJavascriptJavaBridge.evaluated for script evaluations, MobclickAgent.events and
 * AttributionTracker.events for reporting, and the view tree for what is on screen. Those
 * recorders and AdManager keep their state from test to test, so each test clears the lists it
 * asserts on just before the step it checks.
 */
package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.game.MainActivity;
import com.android.game.R;
import com.appsflyer.AttributionTracker;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ads.callback.GameSdkBridge;
import app.ads.BannerAd;
import layaair.game.browser.ExportJavaFunction;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The script's ad calls on a running MainActivity, with the ad SDK stand-in behind them.
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Runs work due within 10 ms after init, so what start-up and init posted has run before the
     * test's first call.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameSdkBridge.init("");
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        return activity;
    }

    /**
     * Runs only tasks already due without moving the clock, so delayed work such as retries and
     * refreshes stays pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the ad view by a content description equal to the unit's string resource; get(0)
     * throws IndexOutOfBoundsException when no such view is attached.
     */
    private static View fullScreenAd(MainActivity activity, int unit) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(found, activity.getString(unit),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void rewardedVideoRewardsOnCloseAndLoadsTheNext() {
        start();
        // Cleared so that index 0 below is the answer to this test's query.
        ExportJavaFunction.callbacks.clear();
        GameSdkBridge.hasRewardedVideoAdCallback("cb", "level_end");
        // Element 2 of a recorded callback is the value handed to the script; true means a video
        // is loaded for the placement.
        assertEquals(true, ExportJavaFunction.callbacks.get(0)[2]);

        GameSdkBridge.showRewardedVideoAd("level_end");
        idle();
        // The show for level_end leaves nothing loaded for bonus either, so the loaded video is
        // not kept per placement.
        assertFalse(GameSdkBridge.hasRewardedVideoAd("bonus"));
        GameSdkBridge.showRewardedVideoAd("bonus"); // nothing loaded: shows nothing
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Five seconds of looper time let the shown video close, report its reward and load the
        // next video.
        ShadowLooper.idleMainLooper(5, SECONDS);

        // Exactly one "true" proves the show for bonus, made with nothing loaded, added no second
        // reward.
        assertEquals(1, Collections.frequency(Cocos2dxJavascriptJavaBridge.evaluated, "true"));
        assertTrue(GameSdkBridge.hasRewardedVideoAd("bonus"));
    }

    @Test
    public void interstitialClickReachesTheScriptAndCloseLoadsTheNext() {
        MainActivity activity = start();
        ExportJavaFunction.callbacks.clear();
        GameSdkBridge.hasInterstitialAdCallback("cb", "menu");
        assertEquals(true, ExportJavaFunction.callbacks.get(0)[2]);

        GameSdkBridge.showInterstitialAd("menu");
        idle();
        // Showing empties the slot until the close loads the next one.
        assertFalse(GameSdkBridge.hasInterstitialAd("menu"));
        View ad = fullScreenAd(activity, R.string.ad_unit_interstitial);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // The click is passed to the script with the placement name, found below among the
        // evaluated strings.
        ad.performClick();
        idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains("menu"));

        ShadowLooper.idleMainLooper(5, SECONDS);
        // A detached view has no parent, proving the close removed the ad from the content view.
        assertNull(ad.getParent());
        assertTrue(GameSdkBridge.hasInterstitialAd("menu"));
    }

    @Test
    public void failedLoadsRetryAfterOneThenTwoSeconds() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the loads made as the activity starts fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, SECONDS); // the first retry fails too
        // Back online after the first retry at 1 s; the next retry waits 2 s more and so falls at
        // 3 s.
        shadowOf(manager).setActiveNetworkInfo(online);

        // At 2 s the 3 s retry has not run yet, so nothing is loaded; the loads here run without
        // GameSdkBridge.init, started by the activity itself.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertFalse(AdManager.getInstance().hasInterstitialAd("menu"));
        assertFalse(AdManager.getInstance().hasRewardedVideo("bonus"));
        // At 3 s the second retry runs online and both ads load.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(AdManager.getInstance().hasInterstitialAd("menu"));
        assertTrue(AdManager.getInstance().hasRewardedVideo("bonus"));
    }

    @Test
    public void bannerShowsOnceAtTheBottomAndComesBackAfterDismiss() {
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Dismissing before counting gives a baseline without a banner, whatever an earlier test
        // left attached.
        GameSdkBridge.dismissBannerAd();
        idle();
        int before = content.getChildCount();

        GameSdkBridge.showBannerAd(0);
        // The second show adds nothing: the count below grows by exactly one.
        GameSdkBridge.showBannerAd(0);
        idle();
        assertEquals(before + 1, content.getChildCount());
        View banner = content.getChildAt(before);
        // The banner sits in a FrameLayout content view, pinned to the bottom.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        GameSdkBridge.dismissBannerAd();
        idle();
        assertNull(banner.getParent());
        GameSdkBridge.showBannerAd(0);
        idle();
        assertEquals(before + 1, content.getChildCount()); // the banner loaded anew at dismiss
    }

    @Test
    public void bannerThatFailedToLoadLoadsAnewWhenShown() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Offline at start, so the banner load made during start fails.
        shadowOf(manager).setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(BannerAd.class, "bannerView", null); // no banner left by another test
        start();
        shadowOf(manager).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(1, SECONDS); // the other ads load on their first retry
        // Cleared so only events from the shows below count.
        MobclickAgent.events.clear();

        GameSdkBridge.showBannerAd(0); // drops the failed banner and loads one
        idle();
        // The test passes once any event carries the banner unit id, which needs the banner loaded
        // anew by the first show to be displayed.
        GameSdkBridge.showBannerAd(0);
        idle();
        boolean shown = false;
        // |= keeps shown true once any event matches, and the null check skips events without a
        // map.
        for (MobclickAgent.Event event : MobclickAgent.events) {
            shown |= event.map != null && "banner-unit".equals(event.map.get("ad_unit_id"));
        }
        assertTrue(shown);
    }

    @Test
    public void adEventsReachAnalyticsAndAttributionWithUnitNetworkAndRevenue() {
        MainActivity activity = start();
        // The banner is shown before the recorders are cleared, so its first impression is not
        // counted; only the refresh within 30 s is.
        GameSdkBridge.dismissBannerAd();
        GameSdkBridge.showBannerAd(0);
        idle();
        MobclickAgent.events.clear();
        AttributionTracker.events.clear();

        GameSdkBridge.showInterstitialAd("menu");
        GameSdkBridge.showRewardedVideoAd("bonus");
        idle();
        fullScreenAd(activity, R.string.ad_unit_interstitial).performClick();
        ShadowLooper.idleMainLooper(30, SECONDS); // the banner refreshes once

        Map<String, Integer> perUnit = new HashMap<>();
        for (MobclickAgent.Event event : MobclickAgent.events) {
            if (event.map == null || !event.map.containsKey("ad_unit_id")) continue; // the session's events
            assertEquals("stand-in", event.map.get("ad_source"));
            // Keys join unit and value, e.g. "banner-unit 2.0E-4", since the value follows Java's
            // double formatting, which writes 0.0002 that way.
            String unit = event.map.get("ad_unit_id") + " " + event.map.get("value");
            perUnit.put(unit, perUnit.getOrDefault(unit, 0) + 1);
        }
        assertEquals(Integer.valueOf(3), perUnit.get("interstitial-unit 0.002")); // impression, revenue, click
        // The rewarded unit reports impression and revenue but no click, as no click was made on
        // it.
        assertEquals(Integer.valueOf(2), perUnit.get("rewarded-unit 0.002"));
        assertEquals(Integer.valueOf(2), perUnit.get("banner-unit 2.0E-4"));
        // Attribution receives as many events as the 3 + 2 + 2 analytics events counted above.
        assertEquals(7, AttributionTracker.events.size());
    }
}
