// Stand-in for the attribution SDK (not rebuilt): records each event and user field it is given;
// its install id is made once per install.
package com.appsflyer;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttributionTracker {

    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, String>> userInfo = new ArrayList<>();

    public static void logPurchase(String event, double price, String currency, String orderId) {
        events.add(event + " " + price + " " + currency + " " + orderId);
    }

    public static void logEvent(String event) {
        events.add(event);
    }

    public static void setUserInfo(Map<String, String> info) {
        userInfo.add(info);
    }

    public static String getInstallId() {
        SharedPreferences prefs = DeviceInfo.getContext().getSharedPreferences("attribution-stand-in", 0);
        String id = prefs.getString("uid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uid", id).commit();
        }
        return id;
    }
}
