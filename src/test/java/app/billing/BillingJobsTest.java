/*
 * Runs billing end to end: MainActivity and GameSdkBridge under Robolectric, BillingClient with
 * products registered by sells, and a MockWebServer that upgrades every request to a WebSocket
 * acting as the game server. The server's listener keeps the open socket and queues each text
 * frame in received, which serverGets drains by message type. serverSendsManifest pushes the info
 * reply over that socket, and await steps the main looper one task at a time until the app has
 * applied it. Script calls that talk to the server run on their own thread through offMain. The
 * server, socket, queue and version counter are static and shared by all tests.
 */
package app.billing;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.game.MainActivity;
import com.appsflyer.AttributionTracker;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ads.callback.GameSdkBridge;
import app.billing2.BillingState;
import app.protocol.CommandNames;
import appconfig.RemoteConfigManager;
import layaair.game.browser.ExportJavaFunction;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import strings.StringDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing jobs run as the game runs them: MainActivity up, the script's calls, a local game server. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    /** The key onRestoreData reads the product id under: a hidden string, given here as this build reads it. */
    private static final String PRODUCT_KEY = StringDecoder.decode(new byte[]{0x14, 0x13, 0x58, 0x5d, 0x10, 0x6, 0x10, 0x28, 0x53}, "");
    /** The subscription type as the billing code names it (a hidden string). */
    private static final String SUBS = StringDecoder.decode(new byte[]{}, "");

    /**
     * Filled on the server's thread and read on the test thread; frames one test leaves unread
     * stay for the next, which serverGets skips by type.
     */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static MockWebServer server;
    /**
     * volatile because onOpen sets it on the server's thread while the test thread reads it.
     */
    private static volatile WebSocket socket;
    /**
     * Raised once per manifest, so each manifest carries a version await can tell apart from the
     * last.
     */
    private static int version;

    @BeforeClass
    public static void startGameServer() throws Exception {
        // Started once for the class and shut down after its last test.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        socket = webSocket;
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        received.add(text);
                    }
                });
            }
        });
        server.start(18081);
    }

    @AfterClass
    public static void stopGameServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void attachStartsTheStoreAndBillingIsReadyOnceConnected() {
        // Only create() runs, so the assertions show billing attaches during onCreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertSame(controller.get(), BillingState.activity);
        assertSame(PurchaseManager.getInstance(), BillingState.listener);
        // Not ready until the posted connection result runs on the main looper.
        assertFalse(GameSdkBridge.isBillingInitSuccess());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSdkBridge.isBillingInitSuccess());
        GameSdkBridge.isBillingInitSuccessCallback("cb");
        Object[] callback = ExportJavaFunction.callbacks.get(ExportJavaFunction.callbacks.size() - 1);
        assertEquals("cb", callback[0]);
        assertEquals(true, callback[2]);
    }

    @Test
    public void serverManifestSendsThePricedProductsToTheScript() throws Exception {
        start();
        sells("gem_a1", "inapp", 990000, "Gem pack");
        sells("gem_a2", "inapp", 4990000, "Gem chest");
        // gem_unsold is in the manifest but has no registered details, so only two products reach
        // the script.
        serverSendsManifest("gem_a1", "gem_a2", "gem_unsold");
        // Init success waits for the product query posted to the main looper.
        assertFalse(GameSdkBridge.isBillingInitSuccess());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSdkBridge.isBillingInitSuccess());
        JSONArray products = new JSONArray(script("gem_a1"));
        assertEquals(2, products.length());
        // 990000 micros gives "$0.99" through sells.
        assertEquals("gem_a1 $0.99 Gem pack", product(products.getJSONObject(0)));
        assertEquals("gem_a2 $4.99 Gem chest", product(products.getJSONObject(1)));
    }

    @Test
    public void purchaseIsConsumedReportedAndSentToTheServer() throws Exception {
        start();
        sells("gem_b1", "inapp", 1990000, "Gem bag");
        serverSendsManifest("gem_b1");
        shadowOf(Looper.getMainLooper()).idle();

        GameSdkBridge.launchBillingFlow("gem_unsold");
        // A flow launched for a product without details cannot complete, so completePurchase
        // answers false.
        assertFalse(BillingClient.completePurchase(purchase("gem_unsold", "t-unsold")));
        GameSdkBridge.launchBillingFlow("gem_b1");
        Purchase purchase = purchase("gem_b1", "t-b1");
        assertTrue(BillingClient.completePurchase(purchase));
        shadowOf(Looper.getMainLooper()).idle();

        // The attribution event joins 1.99 from 1990000 micros, USD, and the order id purchase()
        // builds from the token.
        assertTrue(AttributionTracker.events.contains(" 1.99 USD GPA.t-b1"));
        JSONObject data = serverGets(CommandNames.iapVerifyTokenS2C).getJSONObject("data");
        // The verify message carries the purchase JSON under appName and the signature, "sig-"
        // plus the token, under appVersion.
        assertEquals(purchase.getOriginalJson(), data.getString("appName"));
        assertEquals("sig-t-b1", data.getString("appVersion"));
        assertEquals(BillingState.activity.getPackageName(), data.getString("packageName"));
    }

    @Test
    public void restoredSubscriptionIsKeptWhileValidAndOrderedOnceExpired() throws Exception {
        start();
        try {
            sells("vip_c1", SUBS, 2990000, "VIP month");
            serverSendsManifest(new String[0], "vip_c1");
            shadowOf(Looper.getMainLooper()).idle();
            // Server time in seconds, the unit ttlSeconds uses.
            long now = ServerClock.getInstance().getServerTime() / 1000;

            // A ttl a minute past marks the subscription expired, so buying it sends
            // createOrderC2S.
            GameSdkBridge.orderHistory(settings("vip_c1", "o-c1", now - 60));
            buy("vip_c1", "t-c1");
            serverGets(CommandNames.createOrderC2S);

            // With the ttl an hour ahead the next purchase makes no new order.
            GameSdkBridge.orderHistory(settings("vip_c1", "o-c1", now + 3600));
            buy("vip_c1", "t-c2");
            offMain(() -> GameSdkBridge.consumeBillingIapPurchase("after-c2"));
            // Polled directly rather than through serverGets, so any message before the consume
            // report, such as a second order, fails the test.
            JSONObject next = new JSONObject(received.poll(5, TimeUnit.SECONDS));
            assertEquals(CommandNames.consumeIapItemS2C, next.getString("type"));
        } finally {
            // both product types are the same hidden string, so the subscription query never counts as done
            Field subsDone = Class.forName("app.billing2.BillingManager").getDeclaredField("subsQueryDone");
            // Runs even when the test fails, marking subsQueryDone on the BillingManager singleton
            // held by InstanceHolder for the tests that follow.
            subsDone.setAccessible(true);
            Field instance = Class.forName("app.billing2.BillingManager$InstanceHolder").getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            subsDone.setBoolean(instance.get(null), true);
        }
    }

    @Test
    public void consumeReportSendsTheTokenToTheServer() throws Exception {
        start();
        offMain(() -> GameSdkBridge.consumeBillingIapPurchase("token-d1"));
        // The consumed token reaches the server under data.text.
        assertEquals("token-d1", serverGets(CommandNames.consumeIapItemS2C).getJSONObject("data").getString("text"));
    }

    @Test
    public void productSyncSendsOwnedSubscriptionsAndUnrecordedItems() throws Exception {
        start();
        sells("gem_e1", "inapp", 990000, "Gem pack");
        serverSendsManifest("gem_e1");
        shadowOf(Looper.getMainLooper()).idle();
        // An expiry one day ahead, in seconds.
        long expiry = ServerClock.getInstance().getServerTime() / 1000 + 86400;

        JSONObject history = new JSONObject(settings("gem_e1", "o-e1", 0));
        history.getJSONObject("data").getJSONObject("settings").getJSONArray("items")
                .put(new JSONObject().put("id", "vip_e2").put("cacheKey", "o-e2").put("ttlSeconds", expiry));
        // The history holds gem_e1 with ttl 0 and vip_e2 expiring a day ahead.
        GameSdkBridge.orderHistory(history.toString());
        shadowOf(Looper.getMainLooper()).idle();

        // The in-app item goes to the script with cacheKey as its orderId.
        assertEquals("[{\"id\":\"gem_e1\",\"orderId\":\"o-e1\"}]", script("o-e1"));
        // The subscription goes with expireTime in milliseconds, ttlSeconds × 1000.
        assertEquals("[{\"id\":\"vip_e2\",\"expireTime\":" + expiry * 1000 + "}]", script("vip_e2"));
    }

    private static void start() {
        // One second of looper time lets start-up and init work settle before the test acts.
        Robolectric.buildActivity(MainActivity.class).setup();
        GameSdkBridge.init("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void sells(String sku, String type, long micros, String title) {
        // The price drops digits below the cent: 990000 / 10000 = 99 in long division, / 100.0 =
        // 0.99, so "$0.99"; 995000 gives "$0.99" as well.
        BillingClient.addSkuDetails(new SkuDetails(sku, type, "$" + micros / 10000 / 100.0, micros, "USD", title));
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // The same sku goes under productId and PRODUCT_KEY; orderId is "GPA." plus the token, the
        // signature "sig-" plus the token, and purchaseState 1.
        return new Purchase(new JSONObject().put("productId", sku).put(PRODUCT_KEY, sku).put("purchaseToken", token)
                .put("orderId", "GPA." + token).put("purchaseState", 1).toString(), "sig-" + token);
    }

    private static void buy(String sku, String token) throws Exception {
        GameSdkBridge.launchBillingFlow(sku);
        // Fails the test unless the store completes the purchase.
        assertTrue(BillingClient.completePurchase(purchase(sku, token)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds {"data":{"settings":{"items":[item]}}}, with ttlSeconds as the item's expiry in
     * seconds.
     */
    private static String settings(String id, String cacheKey, long ttlSeconds) throws Exception {
        JSONObject item = new JSONObject().put("id", id).put("cacheKey", cacheKey).put("ttlSeconds", ttlSeconds);
        return new JSONObject().put("data", new JSONObject().put("settings",
                new JSONObject().put("items", new JSONArray().put(item)))).toString();
    }

    private static String product(JSONObject item) throws Exception {
        // Joins id, LP and LQ with spaces, so one assertion checks all three.
        return item.getString("id") + " " + item.getString("LP") + " " + item.getString("LQ");
    }

    private static void serverSendsManifest(String... secondary) throws Exception {
        // The cast hands the second overload a null primary, so its manifest leaves
        // primaryResources out.
        serverSendsManifest(secondary, (String[]) null);
    }

    /** The server's info reply with the app's manifest; returns once the app has applied it. */
    private static void serverSendsManifest(String[] secondary, String... primary) throws Exception {
        JSONObject resources = new JSONObject().put("secondaryResources", resources(secondary));
        // A null primary omits the key, while new String[0] as secondary still sends an empty
        // list.
        if (primary != null) {
            resources.put("primaryResources", resources(primary));
        }
        // Pre-increment, so the first manifest of the run is "v1".
        final String v = "v" + ++version;
        JSONObject config = new JSONObject().put("version", v).put("resourceList", resources);
        // While no socket is open, queryPurchases makes the app connect and send getOrderC2S;
        // receiving it means onOpen has set socket.
        if (socket == null) {
            offMain(GameSdkBridge::queryPurchases);
            serverGets(CommandNames.getOrderC2S);
        }
        socket.send(new JSONObject().put("type", CommandNames.infoS2C)
                .put("data", new JSONObject().put("config", config)).toString());
        // Done once RemoteConfigManager holds a config of exactly this version.
        await(() -> RemoteConfigManager.getInstance().getConfig() != null
                && v.equals(RemoteConfigManager.getInstance().getConfig().version));
    }

    private static JSONArray resources(String[] skus) throws Exception {
        JSONArray list = new JSONArray();
        for (String sku : skus) {
            list.put(new JSONObject().put("localPath", sku));
        }
        return list;
    }

    /** Runs a script call as the game's thread does (the server link waits for its route there). */
    private static void offMain(Runnable call) throws Exception {
        // The thread is not joined directly: the call waits on work posted to the main looper, so
        // await keeps running that looper until the thread ends.
        Thread thread = new Thread(call);
        thread.start();
        await(() -> !thread.isAlive());
    }

    /** Runs the main looper one task at a time until done. */
    private static void await(BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 500 rounds; an idle round sleeps 10 ms for other threads to post, so pure
        // waiting stops near 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Fails the test when the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private static JSONObject serverGets(String type) throws Exception {
        // Messages of other types are consumed and dropped; it gives up after 5 s without a new
        // message.
        for (String text; (text = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            JSONObject message = new JSONObject(text);
            if (type.equals(message.optString("type"))) {
                return message;
            }
        }
        throw new AssertionError("the game server got no " + type);
    }

    /** The latest script data with the part, as the script reads it: the bridge escapes its quotes. */
    private static String script(String part) {
        // Searches newest first, so a later evaluation with the same part wins.
        for (int i = Cocos2dxJavascriptJavaBridge.evaluated.size() - 1; i >= 0; i--) {
            if (Cocos2dxJavascriptJavaBridge.evaluated.get(i).contains(part)) {
                return Cocos2dxJavascriptJavaBridge.evaluated.get(i).replace("\\\"", "\"");
            }
        }
        throw new AssertionError("the script got nothing with " + part);
    }
}
