/*
 * Follows session events from the game's init into the background and back, using GlueBridgeTest's
 * launch, idle and sent helpers. Each recorded event is a string that starts with the event name
 * and a space.
 */
package app.monitor;

import com.android.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ads.callback.GameSdkBridge;

import static ads.callback.GlueBridgeTest.idle;
import static ads.callback.GlueBridgeTest.launch;
import static ads.callback.GlueBridgeTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Session tracking as the game's init starts it: start, heartbeat, activity usage, end in the background.
@RunWith(RobolectricTestRunner.class)
public class GlueSessionTrackerTest {

    /**
     * Matching the name plus a space stops one event name from matching a longer one that begins
     * with it. The empty string on a miss makes the contains checks fail rather than throw.
     */
    private static String first(List<String> events, String id) {
        for (String e : events) {
            if (e.startsWith(id + " ")) return e;
        }
        return "";
    }

    @Test
    public void sessionRunsFromInitToTheBackground() {
        ActivityController<MainActivity> game = launch();
        GameSdkBridge.init("");
        idle(100);
        assertTrue(sent().contains("session_start null {} 1"));

        // Thirty seconds of idle time give the heartbeat time to fire at least once.
        idle(30_000);
        assertTrue(first(sent(), "session_heartbeat").contains("interval="));

        game.pause().stop(); // the stretch since init is reported; no activity started: the session ends
        List<String> events = sent();
        String end = first(events, "session_end");
        assertTrue(end.contains("duration="));
        String firstUsage = first(events, "activity_usage");
        assertTrue(firstUsage.contains("activity=" + MainActivity.class.getName()));
        // The text from "duration=" to the first comma in session_end must appear in the first
        // activity_usage, so both report the same length.
        assertTrue(firstUsage.contains(end.substring(end.indexOf("duration="), end.indexOf(','))));

        game.start().resume();
        assertTrue(sent().contains("session_start null {} 1"));
        idle(2_000);
        game.pause();
        String usage = first(sent(), "activity_usage");
        assertTrue(usage.contains("activity=" + MainActivity.class.getName()));
        // Robolectric's clock moves only with idle, so the 2,000 ms between resume and pause is
        // reported exactly.
        assertTrue(usage.contains("duration=2000"));
    }
}
