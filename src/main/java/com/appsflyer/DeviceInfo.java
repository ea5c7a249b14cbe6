package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.AppState;

/** The application context and the main-thread handler that the bridge posts its work to. */
public class DeviceInfo {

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
