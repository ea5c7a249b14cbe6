/*
 * Tracks app usage sessions from activity lifecycle callbacks and reports them to a
 * SessionListener. start registers a broadcast receiver and lifecycle callbacks only once, guarded
 * by the static isInit, and then opens a session. Resumes and pauses record per-activity
 * durations, and stopping the last started activity ends the session. While the session is active,
 * heartbeats are posted every heartbeatIntervalSeconds on the handler from DeviceInfo. All times
 * come from currentTime, and sessionActive, newSession, sessionId and lastHeartbeatTime are shared
 * across these paths to decide whether a resume reuses the session id or starts a new one.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.appsflyer.DeviceInfo;
import ads.callback.ActivityTracker;
import app.connection2.EventTracker;
import app.config.PrefsStore;
import strings.StringDecoder;

public class SessionTracker {

	/**
	 * True while a session is open; once it turns false, heartbeats stop rescheduling and activity
	 * usage is dropped.
	 */
	private boolean sessionActive = true;
	/**
	 * Decides in initSession whether a fresh sessionId is generated; a resume that does not pass
	 * the 30-second check clears it, so a restarted session keeps the old id.
	 */
	private boolean newSession = true;
	private boolean pendingFlag = false;
	private boolean disabledFlag = false;
	private IntentReceiver intentReceiver;

	private long sessionStartTime = 0L;

	/**
	 * Together with bootWallTime, this forms the anchor pair used by currentTime; resetClock
	 * recaptures both.
	 */
	private long bootElapsedTime = SystemClock.elapsedRealtime();
	private long bootWallTime = System.currentTimeMillis();
	private final String TAG = StringDecoder.decode(new byte[]{}, "");
	private boolean DEBUG = false;

	/**
	 * Counts the visible activity only if DeviceInfo.inForeground is already true when this runs;
	 * a second call only logs an error and returns.
	 */
	public void start(Context context, SessionListener sessionListener) {

		if (isInit) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}
		// Reset the clock first so every timestamp taken below shares the new anchor.
		resetClock();
		intentReceiver = new IntentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));
		context.getApplicationContext().registerReceiver(intentReceiver, filter);
		Application app=(Application)context.getApplicationContext();

		DEBUG=isDebug(context);
		if(activityStack!=null){
			activityStack.clear();
		}
		activityStack=new LinkedList<Activity>();

		this.listener = sessionListener;
		// the game starts this after its activity was started: count that one
		startedActivityCount = DeviceInfo.inForeground ? 1 : 0;
		// Seed a start time for the visible activity, since its resume already happened and its
		// first pause would otherwise have nothing to measure from.
		if (DeviceInfo.inForeground) activityStartTimes.put(ActivityTracker.getInstance().getActivity().getComponentName().getClassName(), currentTime());

		startSession();

		registerLifecycleCallbacks(app);

		DeviceInfo.getHandler().postDelayed(heartbeatRunnable, heartbeatIntervalSeconds * 1000L);
		isInit = true;
	}

	private void registerLifecycleCallbacks(Application app) {
		Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				logDebug(StringDecoder.decode(new byte[]{}, "")+activity.getComponentName().getClassName());
			}

			@Override
			public void onActivityStarted(Activity activity) {
				logDebug(StringDecoder.decode(new byte[]{}, "")+activity.getComponentName().getClassName());
				startedActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// sinceLastActive is the gap from a timestamp stored in PrefsStore, which reads as
				// 0 when absent, so a first run always passes the 30000 ms threshold; e.g. stored
				// 100000 and now 131000 gives 31000, so the event is logged, the stored time is
				// refreshed and newSession becomes true.
				try {
					if(listener!=null) {
						listener.onActivityResumed(activity);
					}
					Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));
					long lastActiveTime = PrefsStore.getLong(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""),0L);
					long sinceLastActive=System.currentTimeMillis()-lastActiveTime;
					Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, "")+sinceLastActive);
					newSession=false;
					if(sinceLastActive>30000l) {//检测是否需要发送活跃度事件,如果超过30秒就记录为新的活跃用户
						EventTracker.logMapChecked(StringDecoder.decode(new byte[]{}, ""), null, true, false);
						PrefsStore.setLong(DeviceInfo.getContext(),StringDecoder.decode(new byte[]{}, ""),System.currentTimeMillis());
						try {
							MobclickAgent.onEvent(DeviceInfo.getContext(),StringDecoder.decode(new byte[]{}, ""));
							Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));
						}catch (Exception e){
							e.printStackTrace();
						}
						newSession=true;
					}
				}catch (Exception e){e.printStackTrace();}
				String activityName = activity.getComponentName().getClassName();
				logDebug(StringDecoder.decode(new byte[]{}, "")+activityName);
				// Record the resume time so onActivityLeft can compute how long this activity was
				// shown.
				activityStartTimes.put(activityName, currentTime());
				// A session closed by the last stop or by the broadcast receiver is reopened here,
				// and newSession, set just above, decides whether it gets a new id.
				if (!sessionActive)
					startSession();
				// Even an active session is replaced when the last heartbeat is older than the
				// interval plus 10 seconds.
				checkSessionTimeout();
				if(startedActivityCount<0)startedActivityCount=0;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				try {
					if(listener!=null) {
						listener.onActivityPaused(activity);
					}
					Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));
					PrefsStore.setLong(DeviceInfo.getContext(),StringDecoder.decode(new byte[]{}, ""),System.currentTimeMillis());
				}catch (Exception e){}
				String activityName=activity.getComponentName().getClassName();
				logDebug(StringDecoder.decode(new byte[]{}, "")+activityName);
				// Reports this activity's usage and sends a heartbeat before the listener's
				// after-pause hook runs.
				onActivityLeft(activityName);

				if(listener!=null) {
					listener.onAfterActivityPaused();
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				logDebug(StringDecoder.decode(new byte[]{}, "")+activity.getComponentName().getClassName());
				// The counter starts at 1 if start saw the app in the foreground, so the matching
				// stop brings it to zero.
				startedActivityCount--;
				// No started activity left: the app went to the background
				if (startedActivityCount == 0) {
					endSession(StringDecoder.decode(new byte[]{}, ""));
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				logDebug(StringDecoder.decode(new byte[]{}, "")+activity.getComponentName().getClassName());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		};

		app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	private void attachApplication(Application app) {

	}

	/**
	 * True when the app is built debuggable; it gates every logDebug message.
	 */
	private boolean isDebug(Context context){
		return (context.getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE) != 0 ;
	}

	private void logDebug(String message) {
		if (!DEBUG) return;
		Log.v(TAG, message);
	}

	private void clearState() {

	}

	private Activity currentActivity;
	private List<Activity> activityStack;

	/**
	 * Returns the last element of activityStack, or null when the stack is null or empty.
	 */
	private Activity getTopActivity(){
		if (activityStack != null && activityStack.size() > 0) {
			return activityStack.get(activityStack.size()-1);
		}
		return null;
	}

	private boolean removeActivity(Activity act) {
		if (activityStack != null && activityStack.size() > 0) {
			return activityStack.remove(act);
		}
		return false;
	}

	private class IntentReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			
			action = intent.getAction();

			if (StringDecoder.decode(new byte[]{}, "").equals(action)) {

				Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));

			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {

				Log.v(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));

				// Sends one final heartbeat and closes the session so heartbeatRunnable stops
				// rescheduling; endSession is not called, so this path reports no onSessionEnd.
				if(sessionActive)
					sendHeartbeat();
				sessionActive = false;

			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
			}
		}
	}

	// Start time of the session the current session id belongs to
	private long sessionIdTime = 0;

	private SessionListener listener;

	/**
	 * Heartbeat period in seconds; checkSessionTimeout allows 10 seconds beyond it before treating
	 * the session as expired.
	 */
	private long heartbeatIntervalSeconds = 30;
	private long lastHeartbeatTime = 0;
	private String sessionId = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Each run sends a heartbeat, and sendHeartbeat posts this runnable again, so it repeats until
	 * sessionActive is false.
	 */
	private final Runnable heartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (!sessionActive)
				return;//don't reschedule

			sendHeartbeat();
		}
	};

	// Resume time of each activity, keyed by class name
	private final Map<String, Long> activityStartTimes = new LinkedHashMap<String, Long>();

	// The number of started activities
	private int startedActivityCount = 0;

	/**
	 * Opens a session at the current time and restarts heartbeat timing from it.
	 */
	private void initSession() {
		sessionStartTime = currentTime();
		random.setSeed(System.currentTimeMillis() + android.os.SystemClock.elapsedRealtime());
		// Generate a session ID based on session start time; only a new session gets a new id
		if(newSession) {
			// The id is the start time followed by an unpadded random 0-999, e.g. start 1000000
			// with a draw of 42 gives "100000042".
			sessionId = sessionStartTime + "" + random.nextInt(1000);
			sessionIdTime = sessionStartTime;
		}

		// Resetting lastHeartbeatTime keeps checkSessionTimeout from immediately expiring the new
		// session.
		lastHeartbeatTime = sessionStartTime;
		sessionActive = true;

		scheduleHeartbeat();
	}
	//check session timeout
	private void checkSessionTimeout() {
		long now = currentTime();
		// E.g. last heartbeat at 100000 and now 141000: 41000 > 40000, so a session with a new id
		// starts.
		if (now - lastHeartbeatTime > (heartbeatIntervalSeconds + 10) * 1000) {
			newSession=true;
			initSession();
		}
	}

	private void startSession() {
		logDebug(StringDecoder.decode(new byte[]{}, "")+sessionStartTime);
		// The listener hears of the start before initSession assigns the new id and start time.
		if(listener!=null)
		listener.onSessionStart();
		initSession();
	}

	/**
	 * Does nothing when the session is already closed, so repeated stops report only once.
	 * Duration is measured from sessionStartTime, but the reported start is sessionIdTime, which
	 * is earlier when a restarted session kept its old id.
	 */
	private void endSession(String reason) {
		if (!sessionActive)
			return;

		long now = currentTime();
		long deltaTime = now - sessionStartTime;

		if(listener!=null) {
			logDebug(StringDecoder.decode(new byte[]{}, "")+reason+StringDecoder.decode(new byte[]{}, "")+deltaTime);
			listener.onSessionEnd(sessionId, sessionIdTime, deltaTime);
		}
		sessionActive = false;
	}

	/**
	 * Removing the start time means a later pause of the same name cannot report again; if none
	 * was recorded, unboxing throws inside the try and nothing is reported. A heartbeat follows in
	 * every case.
	 */
	private void onActivityLeft(String activityName) {
		try {
			if(!TextUtils.isEmpty(activityName)) {
				Long startTime=activityStartTimes.remove(activityName);
				long endTime=currentTime();
				long deltaTime = endTime - startTime;
				if (listener!= null) {
					reportActivityUsage(sessionId, sessionIdTime, activityName, startTime, deltaTime);
				}
			}
		} catch (Exception e) {}
		sendHeartbeat();
	}

	/**
	 * Reports the gap since the previous heartbeat, e.g. last at 100000 and now 130500 gives
	 * 30500. lastHeartbeatTime advances only when a listener exists, and the next heartbeat is
	 * scheduled even if the listener throws.
	 */
	private void sendHeartbeat() {
		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
		try {
			long now = currentTime();

			if(listener!=null) {
				long deltaTime = now - lastHeartbeatTime;
				listener.onHeartbeat(sessionId, sessionIdTime, lastHeartbeatTime, deltaTime);
				lastHeartbeatTime = now;
				Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+deltaTime);
			}
		} catch (Exception e) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			e.printStackTrace();
		}
		scheduleHeartbeat();
	}

	private void scheduleHeartbeat() {
		try {
			// Removing first leaves at most one pending heartbeat from this method, however often
			// it is called.
			DeviceInfo.getHandler().removeCallbacks(heartbeatRunnable);
		}catch (Exception e){}
		try {
			DeviceInfo.getHandler().postDelayed(heartbeatRunnable, heartbeatIntervalSeconds * 1000);
		}catch (Exception e){}
	}

	/**
	 * Drops usage reported after the session has closed.
	 */
	private void reportActivityUsage(String appSessionId, long appSessionIdTime, String activityName, long activityStartTime, long duration) {
		if (!sessionActive)
			return;

		listener.onActivityUsage(appSessionId, appSessionIdTime, activityName, activityStartTime, duration);
	}

	private void resetClock() {
		// Get elapsed time since boot, including sleep time
		bootElapsedTime = SystemClock.elapsedRealtime();
		// Now record the time since Unix epoch
		bootWallTime = System.currentTimeMillis();
	}

	/**
	 * Wall time advanced by the boot clock, so later wall-clock changes do not shift it: an anchor
	 * of 1000000 taken at elapsed 5000 gives 1060000 at elapsed 65000.
	 */
	private long currentTime() {
		return bootWallTime + (SystemClock.elapsedRealtime() - bootElapsedTime);
	}

	private final Random random = new Random();
	/**
	 * Static, so the start guard holds across all SessionTracker instances in the process.
	 */
	private static boolean isInit = false;
}
