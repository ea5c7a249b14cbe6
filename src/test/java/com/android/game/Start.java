/*
 * Runs app startup off-device and prints what happened. main runs the nested Run test through
 * JUnitCore, prints each failure's trace, and exits with 0 only on success. Run starts
 * MainActivity with Robolectric's log sent to standard output and calls GameSdkBridge.init. It
 * then advances the main looper by one second and reports the tracker and the Cocos bridge.
 */
package com.android.game;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ads.callback.ActivityTracker;
import ads.callback.GameSdkBridge;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host would (`mvn -B test-compile exec:java`) and prints what it did. */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() {
            // Set before the activity starts, so the log output of startup is printed as well.
            ShadowLog.stream = System.out;
            Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("ActivityTracker ready: " + ActivityTracker.getInstance().ready
                    + ", activity: " + ActivityTracker.getInstance().getActivity().getClass().getSimpleName());
            GameSdkBridge.init("");
            // idleFor also moves the looper clock forward, so tasks delayed by up to a second run
            // before the second print.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            System.out.println("GameSdkBridge.init run, sdk started: " + ActivityTracker.getInstance().sdkStarted
                    + ", scripts evaluated: " + Cocos2dxJavascriptJavaBridge.evaluated.size());
        }
    }
}
