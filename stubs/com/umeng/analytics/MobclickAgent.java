// Stand-in for the Umeng analytics SDK (not rebuilt): records each event it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> map;
        public final int value;

        Event(String id, String label, Map<String, String> map, int value) {
            this.id = id;
            this.label = label;
            this.map = map;
            this.value = value;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    /** Each sign-in as {provider, user id}. */
    public static final List<String[]> signIns = new ArrayList<>();

    public static void onProfileSignIn(String provider, String userId) {
        signIns.add(new String[]{provider, userId});
    }

    /**
     * The context is ignored and the event only stays in this list, whereas the real agent uploads
     * events.
     */
    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Event(eventId, label, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, null, map, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        events.add(new Event(eventId, null, map, value));
    }
}
