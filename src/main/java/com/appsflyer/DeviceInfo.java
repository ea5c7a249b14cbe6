/*
 * Static access points: the application context comes from AppState. A single main-looper Handler
 * is created on first request under the class lock, so concurrent callers share one.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.AppState;

/**
 * The application context, the main-thread handler that the bridge posts its work to, and whether an
 * activity is in the foreground (set by ActivityTracker).
 */
public class DeviceInfo {

    public static boolean inForeground = false;

    private static Handler handler;

    public static Context getContext() {
        return AppState.getApplication();
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
