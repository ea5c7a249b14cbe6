/*
 * Callbacks through which SessionTracker reports session starts and ends, heartbeats, per-activity
 * usage durations and activity pause and resume events.
 */
package app.monitor;

import android.app.Activity;

public interface SessionListener {

	public void onSessionStart();

	/**
	 * heartbeatInterval receives the milliseconds elapsed since the previous heartbeat, not the
	 * configured period.
	 */
	public void onHeartbeat(String sessionId, long sessionStartTime, long lastHeartbeatTime, long heartbeatInterval);

	public void onSessionEnd(String sessionId, long sessionStartTime, long duration);

	public void onActivityUsage(String sessionId, long sessionStartTime, String activityName, long activityStartTime, long duration);

    public void onActivityPaused(Activity activity);
    
    public void onActivityResumed(Activity activity);
    
    public void onAfterActivityPaused();
    
}
