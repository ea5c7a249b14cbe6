/*
 * Process-wide static holder for the Application, a map of extra strings and a set of tracked
 * keys. The application field starts null until init runs. The getters return the live
 * collections, so a caller's changes are seen by every other user.
 */
package app.config;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import strings.StringDecoder;

public class AppState {
    /** Приложение */
    private static Application application;

    private static Map<String,String> extras = new HashMap<>();

    private static Set<String> trackedKeys = new HashSet<>();

    public static String removeMarker(String eventName) {
        return eventName.replace(StringDecoder.decode(new byte[]{}, ""), "");
    }

    public static void init(Application application) {
        AppState.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setExtras(Map<String, String> extras) {
        // A null argument is ignored and the previous map is kept.
        if(extras != null) {
            AppState.extras = extras;
        }
    }

    public static Map<String,String> getExtras() {
        return extras;
    }

    public static Set<String> getTrackedKeys() {
        return trackedKeys;
    }
}
