/*
 * Bridges SessionTracker to EventTracker: start hands the tracker the application context and this
 * singleton as its listener. Each session callback becomes an analytics event, sent synchronously
 * on the callback's thread. Heartbeat, end and usage events share a base map of session id and
 * start time, to which each adds its own numbers, and EventTracker turns the long values into
 * strings.
 */
package info;

import android.app.Activity;

import com.appsflyer.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import app.connection2.EventTracker;
import app.monitor.SessionListener;
import app.monitor.SessionTracker;

/** Starts session tracking, reporting the session's start, heartbeats, activity usage and end as analytics events. */
public class SessionHelper implements SessionListener {

    private static final SessionHelper INSTANCE = new SessionHelper();
    private final SessionTracker tracker = new SessionTracker();

    public static SessionHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        tracker.start(DeviceInfo.getContext(), this);
    }

    @Override
    public void onSessionStart() {
        // A count of 1 makes EventTracker use its counted-event call, with an empty parameter map.
        EventTracker.logCountAsync("session_start", 1, false);
    }

    @Override
    public void onHeartbeat(String sessionId, long sessionStartTime, long lastHeartbeatTime, long heartbeatInterval) {
        // E.g. id "s1", start 5000 and interval 30000 are sent as session_id="s1",
        // session_start="5000" and interval="30000".
        Map<String, Object> params = session(sessionId, sessionStartTime);
        params.put("interval", heartbeatInterval);
        EventTracker.logMapAsync("session_heartbeat", params, false);
    }

    @Override
    public void onSessionEnd(String sessionId, long sessionStartTime, long duration) {
        Map<String, Object> params = session(sessionId, sessionStartTime);
        params.put("duration", duration);
        EventTracker.logMapAsync("session_end", params, false);
    }

    @Override
    public void onActivityUsage(String sessionId, long sessionStartTime, String activityName, long activityStartTime, long duration) {
        Map<String, Object> params = session(sessionId, sessionStartTime);
        params.put("activity", activityName);
        params.put("duration", duration);
        EventTracker.logMapAsync("activity_usage", params, false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onAfterActivityPaused() {
    }

    /**
     * Each call builds a fresh mutable map, so callers can add their own keys.
     */
    private static Map<String, Object> session(String sessionId, long sessionStartTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("session_start", sessionStartTime);
        return params;
    }
}
