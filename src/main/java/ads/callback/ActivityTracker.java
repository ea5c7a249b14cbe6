/*
 * Keeps one process-wide record of the host activity and turns activity lifecycle events into
 * calls on the ad and lifecycle layers. init must run first: it installs the delegate on
 * CallbackDispatcher, stores the activity and sets ready, which CallbackDispatcher.flushPending
 * checks before replaying anything. Resume and pause toggle DeviceInfo.inForeground, and they are
 * forwarded to LifecycleTracker along with create and destroy.
 */
package ads.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.AdManager;
import app.info.LaunchMask;
import lifecycle.LifecycleTracker;

import static strings.StringDecoder.decode;

public class ActivityTracker {

    /**
     * Set only by init; while it is false, flushPending reports an install failure instead of
     * replaying stored events.
     */
    public boolean ready = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityTracker INSTANCE = new ActivityTracker();
    public Activity activity = null;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean sdkStarted = false;

    public void init(Activity activity, AdCallback delegate, ViewGroup rootView) {
        CallbackDispatcher.getInstance().setDelegate(delegate);
        this.activity = activity;
        this.ready = true;
        AdManager.getInstance().attach(activity, rootView);
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        LifecycleTracker.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    private boolean resumeHandled = false;

    public void onActivityResumed(@NonNull Activity activity) {
        // The flag is cleared again in onActivityPaused, so it tracks whether some activity is
        // between resume and pause.
        com.appsflyer.DeviceInfo.inForeground = true;
        Log.v(decode(new byte[]{
        }, ""), decode(new byte[]{}, "") + activity.getClass().getSimpleName());

        // Only the first resumed activity gets the content view attached.
        if(!resumeHandled){

            try {
                LaunchMask.getInstance().attachTo(activity,
                        activity.getWindow()
                                .getDecorView()
                                .findViewById(android.R.id.content));
            } catch (Exception e){
                e.printStackTrace();
            }
            // Set after the try block, so an attach that throws is logged and not tried again on
            // later resumes.
            resumeHandled = true;
        }

        LifecycleTracker.getInstance().onActivityResumed(activity);
    }

    public void onActivityPaused(@NonNull Activity activity) {
        com.appsflyer.DeviceInfo.inForeground = false;
        LifecycleTracker.getInstance().onActivityPaused(activity);
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
        LifecycleTracker.getInstance().onActivityDestroyed(activity);
    }

    public void onActivityStarted(@NonNull Activity activity) {
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onActivityResult(@NonNull Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data) {
    }

    public interface ActionCallback {
        void onResult(String requestId, String status);
    }

}
