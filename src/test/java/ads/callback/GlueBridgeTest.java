/*
 * Launches MainActivity with the app's singletons reset, then calls GameSdkBridge and
 * CallbackDispatcher as the script and SDKs would, and checks what reaches the recorders:
 * evaluated script strings, ExportJavaFunction callbacks, MobclickAgent events, logs and started
 * intents. CallbackDispatcher keeps callbacks the script side refused and hands them over later,
 * so the tests check both that queue and the bridges per engine. Many bridge calls post to the
 * main handler, so tests idle the looper a few milliseconds before reading results.
 */
package ads.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.game.MainActivity;
import com.appsflyer.ErrorReporter;
import com.appsflyer.MediationDebugger;
import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.ServerClock;
import app.jsbridge.CocosScriptBridge;
import app.monitor.SessionTracker;
import app.info.NetworkUtils;
import layaair.game.browser.ExportJavaFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The script's non-ad, non-billing calls on a running MainActivity, and the callbacks to the script.
@RunWith(RobolectricTestRunner.class)
public class GlueBridgeTest {

    /**
     * Set anew before every test by setUp.
     */
    private MainActivity activity;

    /** MainActivity up as on a fresh launch: the app's singletons keep state between tests, so they start anew. */
    public static ActivityController<MainActivity> launch() {
        // The singletons are replaced before the activity is built, so start-up registers with the
        // new instances rather than with those of an earlier test.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "INSTANCE", ReflectionHelpers.callConstructor(ActivityTracker.class));
        ReflectionHelpers.setStaticField(CallbackDispatcher.class, "INSTANCE", ReflectionHelpers.callConstructor(CallbackDispatcher.class));
        // Clearing isInit lets the next init start a session again, checked in the first test
        // through session_start.
        ReflectionHelpers.setStaticField(SessionTracker.class, "isInit", false);
        MobclickAgent.events.clear();
        ExportJavaFunction.callbacks.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void idle(long ms) {
        // Moves the looper clock forward by ms and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The analytics events sent, as "id label map value". */
    public static List<String> sent() {
        // A null label or map prints as "null", e.g. "tutorial done null 0".
        List<String> out = new ArrayList<>();
        for (MobclickAgent.Event e : MobclickAgent.events) {
            out.add(e.id + " " + e.label + " " + e.map + " " + e.value);
        }
        // Clearing after copying makes each call return only events sent since the previous call.
        MobclickAgent.events.clear();
        return out;
    }

    @Before
    public void setUp() {
        activity = launch().get();
    }

    @Test
    public void initStartsSessionAndDeliversWhatTheScriptRefusedBefore() {
        ProductItem product = new ProductItem();
        product.id = "gem_pack";
        // Before init the script cannot take callbacks, so the dispatcher answers false, keeps
        // them, and evaluates nothing.
        assertFalse(CallbackDispatcher.getInstance().onInstallsReceived(Collections.singletonList(product)));
        assertFalse(CallbackDispatcher.getInstance().onCustomEvent("level_up"));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

        GameSdkBridge.init("");
        assertTrue(ActivityTracker.getInstance().sdkStarted);
        // 100 ms lets the callbacks kept before init be delivered and the session event be sent.
        idle(100);

        List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated;
        assertTrue(scripts.contains("true")); // collection enabled: the game is in front
        assertTrue(scripts.contains("[{\\\"id\\\":\\\"gem_pack\\\"}]")); // quotes escaped for the script's string
        assertTrue(scripts.contains("level_up"));
        // session_start goes with an empty map and value 1.
        assertTrue(sent().contains("session_start null {} 1"));
    }

    @Test
    public void dispatcherKeepsRefusedCallbacksAndBridgesRefuseOutsideTheirEngine() {
        final List<String> got = new ArrayList<>();
        final boolean[] accept = {false};
        // The delegate records every message it is offered and answers accept[0] as whether it
        // took it.
        CallbackDispatcher.getInstance().setDelegate(new BaseCallback() {
            @Override
            protected boolean dispatch(String eventName, String message) {
                got.add(message);
                return accept[0];
            }
        });
        OwnedProduct owned = new OwnedProduct();
        owned.id = "vip";
        owned.expireTime = 5000L;
        assertFalse(CallbackDispatcher.getInstance().onSessionsReceived(Collections.singletonList(owned)));
        CallbackDispatcher.getInstance().setCustomerUserId("ref-7");
        CallbackDispatcher.getInstance().onPurchaseFailed("sku_1");
        accept[0] = true;
        CallbackDispatcher.getInstance().flushPending();
        // The first three entries are the refused direct calls; the flush then delivers the kept
        // ones in its own order, and sku_1 is not among them, so a refused purchase failure is not
        // kept.
        assertEquals(Arrays.asList("[{\"id\":\"vip\",\"expireTime\":5000}]", "ref-7", "sku_1",
                "", "true", "ref-7", "[{\"id\":\"vip\",\"expireTime\":5000}]"), got);

        got.clear();
        ActivityTracker.getInstance().ready = false;
        // With ready false the flush still offers onInstallFailed's message and nothing else.
        CallbackDispatcher.getInstance().flushPending();
        assertEquals(Collections.singletonList("" /* onInstallFailed's message */), got);

        // the Cocos Creator bridge runs only on its engine's activity
        ActivityTracker.getInstance().sdkStarted = true;
        CocosScriptBridge cocos = new CocosScriptBridge();
        // Refused while the tracked activity is MainActivity, even with sdkStarted true.
        assertFalse(cocos.onCustomEvent("on_cocos2dx"));
        ActivityTracker.getInstance().activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        CocosJavascriptJavaBridge.evaluated.clear();
        // Quotes and the newline are escaped before evaluation: on_'cocos' plus a newline becomes
        // on_\'cocos\' followed by a literal backslash-n.
        assertTrue(cocos.onCustomEvent("on_'cocos'\n"));
        // The evaluation is posted, so the looper runs first.
        idle(10);
        assertEquals(Collections.singletonList("on_\\'cocos\\'\\n"), CocosJavascriptJavaBridge.evaluated);
        // LogCallback takes any event.
        assertTrue(new LogCallback().onCustomEvent("any"));
    }

    @Test
    public void analyticsReachTheAnalyticsSdkWithTheirParams() {
        GameSdkBridge.logEvent("level_start");
        GameSdkBridge.logEventStatus("tutorial", "done");
        GameSdkBridge.logEventNormal("shop", "{\"item\":\"sword\",\"gold\":30}");
        Map<String, Object> params = new HashMap<>();
        params.put("stage", 4);
        GameSdkBridge.logEventNormal("boss", params, true);
        // logEvent, logEventStatus and the string form of logEventNormal send at once, and JSON
        // numbers arrive as doubles, so gold 30 prints as 30.0.
        assertEquals(Arrays.asList("level_start null {} 1", "tutorial done null 0",
                "shop null {gold=30.0, item=sword} 0"), sent());
        idle(10);
        // The map form called with true is posted and appears only after idling.
        assertEquals(Collections.singletonList("boss null {stage=4} 0"), sent());

        ShadowLog.clear();
        GameSdkBridge.logEventNormal("shop", "");
        // Empty params log an error rather than send.
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
        GameSdkBridge.logEventNormal("shop", "{broken");
        idle(10);
        // Unparsable params send nothing, even after the posted work runs.
        assertTrue(sent().isEmpty());

        GameSdkBridge.onLoginSuccess("google", "player-1");
        // Each signIns entry holds the user id at index 1.
        assertEquals("player-1", MobclickAgent.signIns.get(MobclickAgent.signIns.size() - 1)[1]);
        GameSdkBridge.reportError("stack trace");
        assertEquals("stack trace", ErrorReporter.reported.get(ErrorReporter.reported.size() - 1));
    }

    @Test
    public void umengEventsReachTheSdkOnTheMainHandler() {
        GameSdkBridge.onEvent("open_bag");
        GameSdkBridge.onEvent("open_bag", "slot2");
        GameSdkBridge.onEventMap("craft", "{\"tool\":\"axe\"}");
        GameSdkBridge.onEventMap("craft", Collections.singletonMap("tool", "pick"));
        GameSdkBridge.onEventMap("craft", "not json");
        GameSdkBridge.onEventValue("spend", "{\"shop\":\"main\"}", 120);
        GameSdkBridge.onEventValue("spend", Collections.singletonMap("shop", "event"), 15);
        GameSdkBridge.onEventValue("spend", "not json", 9);
        // Nothing is sent until the main handler runs.
        assertTrue(MobclickAgent.events.isEmpty());
        idle(10);
        // onEventMap drops text that is not JSON, so only two craft events appear, while
        // onEventValue still sends it with an empty map and value 9.
        assertEquals(Arrays.asList("open_bag null null 0", "open_bag slot2 null 0", "craft null {tool=axe} 0",
                "craft null {tool=pick} 0", "spend null {shop=main} 120", "spend null {shop=event} 15",
                "spend null {} 9"), sent());
    }

    @Test
    public void deviceQueriesAnswerTheCallbacksWithTheirPlainValue() {
        // The network country "de" comes back upper-cased as "DE".
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        // The server clock is set one hour ahead of the device clock.
        ServerClock.getInstance().setServerTime(System.currentTimeMillis() + 3_600_000L);

        assertEquals("DE", GameSdkBridge.ipCountryCode());
        long serverTime = GameSdkBridge.serverTimeMillisLong();
        // One second of tolerance covers the time between setting and reading.
        assertEquals(System.currentTimeMillis() + 3_600_000L, serverTime, 1000);
        GameSdkBridge.isNetworkAvailableCallback("cb");
        GameSdkBridge.countryCodeCallback("cb");
        GameSdkBridge.countryLanguageCodeCallback("cb");
        GameSdkBridge.ipCountryCodeCallback("cb");
        GameSdkBridge.serverTimeMillisCallback("cb");
        // call[2] of each recorded callback is the value returned, in the order the five callbacks
        // were made.
        List<Object> values = new ArrayList<>();
        for (Object[] call : ExportJavaFunction.callbacks) {
            values.add(call[2]);
        }
        assertEquals(Arrays.asList(GameSdkBridge.isNetworkAvailable(), GameSdkBridge.countryCode(),
                GameSdkBridge.countryLanguageCode(), "DE"), values.subList(0, 4));
        // The server time comes back as a long, again within one second.
        assertEquals(serverTime, (long) values.get(4), 1000);
    }

    @Test
    public void storePageAndMediationDebuggerOpenOnTheGame() {
        GameSdkBridge.openAppInPlay("com.studio.other");
        // The second call, given no package name, opens the game's own store page.
        GameSdkBridge.openAppInPlay("");
        idle(10);
        // Both store links end with the referrer built from NetworkUtils.getUtdid().
        String referrer = "&referrer=" + NetworkUtils.getUtdid();
        Intent own = shadowOf(activity).getNextStartedActivity(); // the latest first
        assertEquals(Intent.ACTION_VIEW, own.getAction());
        assertEquals("market://details?id=" + activity.getPackageName() + referrer, own.getDataString());
        assertEquals("market://details?id=com.studio.other" + referrer,
                shadowOf(activity).getNextStartedActivity().getDataString());

        GameSdkBridge.showMediationDebugger();
        // The debugger is recorded on the running activity at once, without idling.
        assertEquals(activity, MediationDebugger.shownOn.get(MediationDebugger.shownOn.size() - 1));
    }
}
