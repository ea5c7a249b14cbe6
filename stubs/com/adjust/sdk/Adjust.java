// Stand-in for the Adjust SDK (not rebuilt): its ad id is made once per install.
package com.adjust.sdk;

import android.content.SharedPreferences;

import java.util.UUID;

import app.config.AppState;

public class Adjust {

    /**
     * Never null here, whereas Adjust's getAdid can return null.
     */
    public static String getAdid() {
        SharedPreferences prefs = AppState.getApplication().getSharedPreferences("adjust-stand-in", 0);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", id).commit();
        }
        return id;
    }
}
