/*
 * Starts MainActivity through the full Robolectric lifecycle, then drains the main looper so work
 * posted during startup has run. It then checks the tracker, the "start" ads in AdManager, and the
 * mask drawn over the content.
 */
package com.android.game;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdManager;
import ads.callback.ActivityTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startReadiesTrackerAttachesAdsAndShowsMask() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this idle, tasks that startup posted to the main looper would not have run yet
        // when the checks below execute.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ActivityTracker.getInstance().ready);
        assertSame(activity, ActivityTracker.getInstance().getActivity());
        assertTrue(AdManager.getInstance().hasRewardedVideo("start"));
        assertTrue(AdManager.getInstance().hasInterstitialAd("start"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The mask is expected as the last child of the content view, which is drawn above
        // everything added before it.
        View mask = content.getChildAt(content.getChildCount() - 1);
        assertEquals(R.drawable.launcher_mask, shadowOf(mask.getBackground()).getCreatedFromResId());
    }
}
