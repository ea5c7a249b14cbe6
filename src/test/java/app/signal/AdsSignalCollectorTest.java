/*
 * Checks SignalCollector. It makes one query per placement id through QueryStore, interstitial and
 * rewarded, and once all have arrived it reports them to SignalCallback as a single JSON object
 * keyed by id. With no placements it reports an empty string, and when the queries fail it reports
 * only the error text.
 */
package app.signal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.SignalCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsSignalCollectorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the signals and slot 1 the error. An array lets the anonymous callback write
     * results that the test reads.
     */
    private final String[] answer = new String[2];
    private final SignalCallback callback = new SignalCallback() {
        public void onSignalsCollected(String signals) {
            answer[0] = signals;
        }

        public void onSignalsCollectionFailed(String error) {
            answer[1] = error;
        }
    };

    @Test
    public void answersOneQueryPerPlacementOnceAllHaveCome() throws Exception {
        new SignalCollector(new QueryStore()).collectSignals(app,
                new String[]{"inter-1", "inter-2"}, new String[]{"reward-1"}, callback);
        // The result is delivered on the main looper, so nothing arrives until the looper is
        // idled.
        assertNull(answer[0]);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject signals = new JSONObject(answer[0]);
        // Three keys: two interstitial ids and one rewarded id.
        assertEquals(3, signals.length());
        assertTrue(signals.getString("inter-2").contains("interstitial"));
        assertTrue(signals.getString("reward-1").contains("rewarded"));

        new SignalCollector(new QueryStore()).collectSignals(app, new String[0], new String[0], callback);
        // With no placements the callback gets "" at once, with no idle needed.
        assertEquals("", answer[0]);
    }

    @Test
    public void answersTheErrorWhenTheQueriesFail() {
        // A null active network makes the queries fail, so only the error slot is filled.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new SignalCollector(new QueryStore()).collectSignals(app, new String[]{"inter-1"}, new String[]{"reward-1"}, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(answer[0]);
        assertEquals("no network", answer[1]);
    }
}
