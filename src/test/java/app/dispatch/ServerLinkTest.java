/*
 * Drives the game-server link end to end under Robolectric. setUp launches MainActivity, runs the
 * bridge's init and starts a MockWebServer whose WebSocket upgrades hand the server side to Peer.
 * Messages are dispatched from a worker thread through offMain while the main looper is pumped,
 * and Peer queues each frame that arrives. Frames sent back through Peer's socket come out as
 * SERVER_RESPONSE or SYNC_PRODUCTS events, which recorder appends to posted. The tests read
 * Dispatcher, EventBus, PrivacyManager, TokenManager and ConfigStore through their shared
 * instances, so state set in one step is seen by the next.
 */
package app.dispatch;

import android.os.Looper;

import com.android.game.MainActivity;
import com.google.gson.Gson;
import com.appsflyer.AttributionTracker;
import com.appsflyer.DeviceInfo;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.callback.GameSdkBridge;
import app.billing.FeatureFlags;
import app.config.ConfigStore;
import app.config.PrefsStore;
import app.event.EventBus;
import app.event.EventListener;
import app.event.EventType;
import app.protocol.CommandNames;
import app.protocol.Envelope;
import app.protocol.TypedMessage;
import appconfig.PrivacyManager;
import appconfig.RemoteConfigManager;
import appconfig.TokenManager;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import strings.StringDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game-server link with the app running: local servers on the settings' ports (18081 up, 18082 down). */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh server, peer and
     * empty posted list.
     */
    private final MockWebServer server = new MockWebServer();
    private final Peer peer = new Peer();
    /**
     * A copy-on-write list lets the test read its size and elements while the recorder may still
     * be adding to it.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    /**
     * Server responses are stored as their payload so tests can read type and variant, and every
     * other event, here SYNC_PRODUCTS, is stored as the type itself.
     */
    private final EventListener recorder = (type, data) -> posted.add(type == EventType.SERVER_RESPONSE ? data : type);

    /** The server's side of the socket: what it received, and a way to answer. */
    static class Peer extends WebSocketListener {
        /**
         * Filled on the server's socket thread and drained on the test thread, so a blocking queue
         * is used.
         */
        final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        /**
         * Written in onOpen on the server's thread and read by the test thread, so it is volatile.
         * It stays null until the client has connected.
         */
        volatile WebSocket socket;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            texts.add(text);
        }

        /**
         * Waits at most five seconds, and null means no frame came. Gson turns untyped JSON
         * numbers inside data into Double, which is why later checks compare against 7.0 and
         * "[3.0, 5.0]".
         */
        TypedMessage next() throws InterruptedException {
            String text = texts.poll(5, TimeUnit.SECONDS);
            return text == null ? null : new Gson().fromJson(text, TypedMessage.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The activity is set up before init so the app's startup code has already run when the
        // bridge starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        GameSdkBridge.init("");
        // Up to three connections within one test get an upgrade backed by the same peer, so a
        // reconnect still reaches it.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        // A fixed port is used because the app connects to the port from its settings rather than
        // to an arbitrary one.
        server.start(18081);
        EventBus.getInstance().register(recorder, EventType.SERVER_RESPONSE);
        EventBus.getInstance().register(recorder, EventType.SYNC_PRODUCTS);
        // Runs 100 ms of main-looper time so the work queued by init has executed before a test
        // begins.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Twenty rounds of a 10 ms real sleep plus 100 ms of looper time each give the shutdown's
        // effects time to be delivered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle(); // the route's loss reaches the link before the next test
        }
    }

    private static void idle() {
        // Robolectric's main looper is paused, so tasks posted to the main thread only run when it
        // is advanced like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs a call as the game's thread would, while the main looper runs. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The caller's thread keeps pumping the looper while the worker runs, so a call that posts
        // to the main thread and waits cannot deadlock. task.get then returns the result or
        // rethrows the call's failure wrapped in ExecutionException.
        while (!task.isDone()) {
            idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    private void awaitPosted(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds of real time. On timeout it returns
        // without failing and leaves the assertions that follow to report it.
        for (int i = 0; i < 500 && posted.size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * An echoS2C envelope with a plain string payload, which the dispatcher sends as a JSON frame.
     */
    private static Envelope<String> message(String data) {
        Envelope<String> message = new Envelope<>();
        message.type = CommandNames.echoS2C;
        message.data = data;
        return message;
    }

    private void reply(String type, JSONObject data) throws Exception {
        // Needs peer.socket to be set, so a connection must already be open. The frame uses the
        // same type/data shape that the link parses.
        peer.socket.send(new JSONObject().put("type", type).put("data", data).toString());
    }

    @Test
    public void messagesGoOutAsJsonRepliesComeBackAndServerTimeIsKept() throws Exception {
        // dispatch reports true while the link is connected, and the end of this test shows it
        // turns false once the server is gone.
        assertTrue(offMain(() -> Dispatcher.getInstance().dispatch(message("hello"))));
        TypedMessage sent = peer.next();
        assertEquals(CommandNames.echoS2C, sent.type);
        assertEquals("hello", sent.data);

        // This is one hour ahead of the device clock, so the bridge's time only matches if it
        // adopted the heartbeat. For example, device time 1,000,000 s gives 1,003,600 s, which is
        // expected as 1,003,600,000 ms within 2 s.
        long serverSeconds = System.currentTimeMillis() / 1000 + 3600;
        String heartbeat = new JSONObject().put("type", CommandNames.heartbeatS2C)
                .put("data", new JSONObject().put("time", serverSeconds)).toString();
        // The invalid frame goes first, and the final count of 1 shows it was dropped without an
        // event while the heartbeat behind it still arrived.
        peer.socket.send("not json");
        peer.socket.send(heartbeat);
        awaitPosted(1);
        TypedMessage received = (TypedMessage) posted.get(0);
        assertEquals(CommandNames.heartbeatS2C, received.type);
        // variant carries the raw frame text exactly as it was received.
        assertEquals(heartbeat, received.variant);
        assertEquals(1, posted.size());
        assertEquals(serverSeconds * 1000, GameSdkBridge.serverTimeMillisLong(), 2000);

        server.shutdown();
        boolean sent2 = true;
        // The client needs some time to notice the shutdown, so dispatch is retried every 50 ms,
        // up to 20 times, until it reports failure.
        for (int i = 0; i < 20 && sent2; i++) {
            Thread.sleep(50);
            sent2 = offMain(() -> Dispatcher.getInstance().dispatch(message("lost")));
        }
        assertFalse(sent2);
    }

    @Test
    public void scriptOrdersReachTheServerAndHistoryIsHandedOn() throws Exception {
        String idsKey = StringDecoder.decode(new byte[]{90, 88, 13, 7, 111, 8, 93, 68}, "");
        GameSdkBridge.stuffCreate(31, "first"); // on the main thread, before a route is chosen: kept
        // These run on a worker thread in this order, and the frames are read back in the same
        // order. The malformed and empty-list config calls send nothing, which is why only five
        // frames arrive.
        offMain(() -> {
            GameSdkBridge.pMaxGetConfig(new JSONObject().put(idsKey, new JSONArray("[3,5]")).toString());
            GameSdkBridge.pMaxGetConfig("{not json");
            GameSdkBridge.pMaxGetConfig(new JSONObject().put(idsKey, new JSONArray()).toString());
            GameSdkBridge.pMaxCreate(7, "v", "x");
            GameSdkBridge.stuffCreate(8, "s");
            GameSdkBridge.queryPurchases();
            return null;
        });
        // The order created before any route existed is sent first, ahead of everything called
        // later.
        assertEquals("first", ((Map<?, ?>) peer.next().data).get("value"));
        TypedMessage items = peer.next();
        assertEquals(CommandNames.getPMaxConfigC2S, items.type);
        assertEquals("[3.0, 5.0]", ((Map<?, ?>) items.data).get("ids").toString());
        TypedMessage pMax = peer.next();
        assertEquals(CommandNames.createOrderC2S, pMax.type);
        assertEquals(7.0, ((Map<?, ?>) pMax.data).get("id"));
        TypedMessage stuff = peer.next();
        assertEquals(CommandNames.createOrderC2S, stuff.type);
        assertEquals("s", ((Map<?, ?>) stuff.data).get("value"));
        assertEquals(CommandNames.getOrderC2S, peer.next().type);
        // No sixth frame arrives within 200 ms, which confirms that the malformed and empty config
        // requests were dropped.
        assertNull(peer.texts.poll(200, TimeUnit.MILLISECONDS));

        // posted is checked without idling, so these calls post their events on this thread. The
        // malformed history posts nothing, and the valid one stores its items in ConfigStore and
        // posts SYNC_PRODUCTS.
        GameSdkBridge.orderHistory("{not json");
        GameSdkBridge.orderHistory("{\"data\":{\"settings\":{\"items\":[{\"id\":\"p1\",\"cacheKey\":\"o1\"}]}}}");
        String state = new JSONObject().put("type", CommandNames.updateOrderStateS2C).toString();
        GameSdkBridge.updateOrderState(state);
        assertEquals(EventType.SYNC_PRODUCTS, posted.get(0));
        assertEquals("o1", ConfigStore.getInstance().settings.items.get(0).cacheKey);
        assertEquals(state, ((TypedMessage) posted.get(1)).variant);
        // Exactly two events arrive, one from the valid history and one from the state update.
        assertEquals(2, posted.size());
    }

    @Test
    public void infoReplyReachesConfigConsentAndToken() throws Exception {
        PrivacyManager privacy = PrivacyManager.getInstance();
        // The expected consent is the opposite of the starting value, so every check below can
        // tell a value set by the reply from one that was already there.
        boolean consent = !privacy.enabled;
        // nanoTime makes the token unique, so it cannot match a value left in TokenManager by an
        // earlier test.
        String token = "tk-" + System.nanoTime();
        // The same key names the entry read under metadata.level and the preference where consent
        // is saved, as the later checks show.
        String valueKey = StringDecoder.decode(new byte[]{}, "");
        // Each part lands elsewhere: version "7" in the remote config, ratio.scale 0.25 as the
        // sample rate, and metadata.level as a "level" of "3" in the tracker's user info.
        JSONObject config = new JSONObject().put("version", "7").put("ratio", new JSONObject().put("scale", 0.25))
                .put("metadata", new JSONObject().put("level", new JSONObject().put(valueKey, "3")));
        // Dispatching first opens the connection, so peer.socket is set before the reply is sent.
        assertTrue(offMain(() -> Dispatcher.getInstance().dispatch(message("hi"))));
        // Each consent change evaluates one script, and those scripts are indexed from this count.
        int scripts = Cocos2dxJavascriptJavaBridge.evaluated.size();
        reply(CommandNames.infoS2C, new JSONObject().put("config", config).put("token", token).put("expiry", 99)
                .put("consent", new JSONObject().put("enabled", consent).put("id", "c-1")));
        awaitPosted(1);

        assertEquals("7", RemoteConfigManager.getInstance().getConfig().version);
        assertEquals(0.25f, RemoteConfigManager.getInstance().getSampleRate(), 0);
        assertEquals("3", AttributionTracker.userInfo.get(AttributionTracker.userInfo.size() - 1).get("level"));
        assertTrue(FeatureFlags.getInstance().isAdsEnabled());
        assertEquals(token, TokenManager.getInstance().getToken());
        assertEquals(99, TokenManager.getInstance().getExpiry());
        assertEquals("c-1", TokenManager.getInstance().getStoredId());
        assertEquals(consent, privacy.consent.enabled);
        assertEquals(String.valueOf(consent), Cocos2dxJavascriptJavaBridge.evaluated.get(scripts));
        // The default is !consent, so this passes only if the reply's consent was actually saved.
        assertEquals(consent, PrefsStore.getBoolean(DeviceInfo.getContext(), valueKey, !consent));

        // a reply with only a config leaves the token and its id
        reply(CommandNames.infoS2C, new JSONObject().put("config", config));
        awaitPosted(2);
        assertEquals("c-1", TokenManager.getInstance().getStoredId());

        // a later consent is merged into the first: its state changes, the id stays
        reply(CommandNames.infoS2C, new JSONObject().put("consent", new JSONObject().put("enabled", !consent)));
        awaitPosted(3);
        assertEquals(!consent, privacy.consent.enabled);
        assertEquals("c-1", privacy.consent.id);
        assertEquals(String.valueOf(!consent), Cocos2dxJavascriptJavaBridge.evaluated.get(scripts + 1));

        privacy.setReferrer("");
        // The count is still scripts + 2, so an empty referrer evaluates no script, and "ref-1"
        // then takes the next index.
        assertEquals(scripts + 2, Cocos2dxJavascriptJavaBridge.evaluated.size());
        privacy.setReferrer("ref-1");
        assertEquals("ref-1", Cocos2dxJavascriptJavaBridge.evaluated.get(scripts + 2));

        // with no consent yet and the remote config known, the saved value counts
        privacy.consent = null;
        PrefsStore.setBoolean(DeviceInfo.getContext(), valueKey, false);
        // Flipping only the stored boolean flips the result, so isEnabled reads the preference on
        // every call.
        assertFalse(privacy.isEnabled());
        PrefsStore.setBoolean(DeviceInfo.getContext(), valueKey, true);
        assertTrue(privacy.isEnabled());
    }
}
