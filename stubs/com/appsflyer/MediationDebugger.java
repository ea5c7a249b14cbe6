// Stand-in for the ad SDK's mediation debugger (not rebuilt): records the activity it is shown on.
package com.appsflyer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MediationDebugger {

    public static final List<Activity> shownOn = new ArrayList<>();

    public static void show(Activity activity) {
        shownOn.add(activity);
    }
}
