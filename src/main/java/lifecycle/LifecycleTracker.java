/*
 * Forwards activity create, resume and pause calls to the PurchaseManager singleton, and reads the
 * foreground flag kept in DeviceInfo.
 */
package lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.DeviceInfo;

import app.billing.PurchaseManager;

/** Hands the activity lifecycle to the parts that follow it (billing). */
public class LifecycleTracker {

    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Attaching on create gives PurchaseManager the activity before any resume or pause call
        // for it.
        PurchaseManager.getInstance().attach(activity);
    }

    public void onActivityResumed(Activity activity) {
        PurchaseManager.getInstance().onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        PurchaseManager.getInstance().onPause(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        // billing keeps nothing per activity
    }

    // Whether an activity is in the foreground (ActivityTracker sets the flag on resume and pause).
    public boolean isActive() {
        // The flag is read, not computed, so it is only as current as the last resume or pause
        // that set it.
        return DeviceInfo.inForeground;
    }
}
