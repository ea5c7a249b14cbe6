/*
 * Turns app events into analytics SDK calls: each public method shapes its arguments into a label,
 * a string map or a count and hands them to send. send picks one SDK call and runs it on the
 * caller's thread, or posts it to the main handler when async is true. Maps of objects become maps
 * of strings first. logMapChecked can limit an event to its first time through a key set shared in
 * AppState.
 */
package app.connection2;

import com.appsflyer.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.config.AppState;

/** The analytics sender: hands each event, with its parameters, to the analytics SDK, now or on the main handler. */
public class EventTracker {

    /**
     * The empty map is never null, so a count of 0 or less still goes out as a plain event with an
     * empty parameter map rather than as a counted one.
     */
    public static void logCountAsync(String eventName, int count, boolean async) {
        send(eventName, null, new HashMap<String, String>(), count, async);
    }

    public static void logPairAsync(String eventName, String value, boolean async) {
        send(eventName, value, null, 0, async);
    }

    public static void logMapAsync(String eventName, Map<String, Object> params, boolean async) {
        send(eventName, null, toStrings(params), 0, async);
    }

    // once: the event is sent only the first time in this run.
    public static void logMapChecked(String eventName, Map<String, Object> params, boolean async, boolean once) {
        // Set.add returns false for a name already recorded, which ends the call. With once false
        // the set is neither read nor changed, so a later call with once true still sends.
        if (once && !AppState.getTrackedKeys().add(eventName)) {
            return;
        }
        send(eventName, null, toStrings(params), 0, async);
    }

    public static void logValueWithParams(String eventName, String action, String adUnitName, String adPlatform,
                                          String adFormat, double value, String currency, String adUnitId,
                                          String adSource, String creativeId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("ad_unit_name", adUnitName);
        params.put("ad_platform", adPlatform);
        params.put("ad_format", adFormat);
        // A double becomes Java's own text, e.g. 0.0125 as "0.0125"; null strings above are kept
        // as null values in the map.
        params.put("value", String.valueOf(value));
        params.put("currency", currency);
        params.put("ad_unit_id", adUnitId);
        params.put("ad_source", adSource);
        params.put("creative_id", creativeId);
        send(eventName, null, params, 0, true);
    }

    public static void onLoginSuccess(String provider, String userId) {
        MobclickAgent.onProfileSignIn(provider, userId);
    }

    private static Map<String, String> toStrings(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf keeps every entry, e.g. {level=3, name=null} becomes {level="3",
            // name="null"}; a null map gives null, which send treats as a bare event.
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return map;
    }

    private static void send(final String eventName, final String label, final Map<String, String> params,
                             final int count, boolean async) {
        Runnable task = new Runnable() {
            public void run() {
                // The branches give a count precedence over a label, a label over a map and a map
                // over nothing, so logPairAsync with a null value falls through to the bare event.
                if (count > 0) {
                    MobclickAgent.onEventValue(DeviceInfo.getContext(), eventName, params, count);
                } else if (label != null) {
                    MobclickAgent.onEvent(DeviceInfo.getContext(), eventName, label);
                } else if (params != null) {
                    MobclickAgent.onEvent(DeviceInfo.getContext(), eventName, params);
                } else {
                    MobclickAgent.onEvent(DeviceInfo.getContext(), eventName);
                }
            }
        };
        if (async) {
            DeviceInfo.getHandler().post(task);
        } else {
            task.run();
        }
    }
}
