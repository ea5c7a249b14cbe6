package com.appsflyer;

import android.content.Context;

import app.config.AppState;

/** The application context, and whether an activity is in the foreground (set by ActivityTracker). */
public class l_2 {

    public static boolean Me = false;

    public static Context gF() {
        return AppState.getApplication();
    }
}
