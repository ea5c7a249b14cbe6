/*
 * Serializes outgoing messages to JSON and writes them to one shared WebSocket, asking
 * ServerRouteManager for a route the first time none is open. The route request is posted to the
 * main looper, and a CountDownLatch marks its end. Background callers block on that latch for up
 * to ten seconds, while main-thread callers have their text queued in pending. onRouteResult
 * flushes that queue and onRoutesExhausted discards it. Replies from the chosen socket go to
 * DataManager.parseAndPost.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.android.game.R;
import com.google.gson.Gson;
import com.appsflyer.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.billing.DataManager;
import app.event.EventBus;
import app.event.EventType;
import app.protocol.Envelope;
import app.route.Connection;
import app.route.ServerRouteManager;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The game-server link: sends messages over the route that ServerRouteManager chose, posts the replies. */
public class Dispatcher implements ServerRouteManager.RouteListener {

    private static final long ROUTE_TIMEOUT_MS = 10 * 1000;
    private static final Gson GSON = new Gson();

    private static Dispatcher instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connection connection;
    private CountDownLatch routing;
    // messages given on the main thread while the route is being chosen
    private final List<String> pending = new ArrayList<>();

    private Dispatcher() {
        // DataManager is registered for SERVER_RESPONSE once, when the singleton is first built.
        EventBus.getInstance().register(DataManager.getInstance(), EventType.SERVER_RESPONSE);
    }

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    // true when the message went out over a chosen route; false with no server reachable,
    // or on the main thread while the route is chosen: the message goes out once it is
    public boolean dispatch(Envelope message) {
        String text = GSON.toJson(message);
        Connection route = route(text);
        return route != null && route.send(text);
    }

    private Connection route(String text) {
        CountDownLatch wait;
        synchronized (this) {
            Connection open = open();
            if (open != null) return open;
            // Only the first caller that finds no open route starts a request; later callers share
            // its latch, so one request serves them all.
            if (routing == null) {
                routing = new CountDownLatch(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ServerRouteManager.getInstance().requestRoutes(
                                DeviceInfo.getContext().getResources().getStringArray(R.array.game_servers), Dispatcher.this);
                    }
                });
            }
            wait = routing;
        }
        // the route is chosen on the main looper: only other threads can wait for it; the main thread's message is kept
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // A timeout or interrupt is not reported here: the open() check below decides, and
                // gives null if the route is still not open.
                wait.await(ROUTE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            synchronized (this) {
                pending.add(text);
            }
            return null;
        }
        return open();
    }

    private synchronized Connection open() {
        return connection != null && connection.getState() == Connection.State.OPEN ? connection : null;
    }

    @Override
    public void onRouteResult(Connection route, Response response) {
        // From here the route's incoming messages go to this class's listener, which hands them to
        // DataManager.
        route.setListener(listener);
        synchronized (this) {
            connection = route;
            // Messages kept on the main thread are sent over the new route in the order they
            // arrived, and their send results are ignored.
            for (String text : pending) route.send(text);
        }
        onRoutesExhausted(); // ends the wait, now with a route
    }

    @Override
    public synchronized void onRoutesExhausted() {
        // On failure this drops whatever the main thread queued; after a success it empties the
        // list already flushed. The latch is released and reset so the next call with no open
        // route starts a fresh request.
        pending.clear();
        if (routing != null) {
            routing.countDown();
            routing = null;
        }
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            DataManager.getInstance().parseAndPost(text);
        }
    };
}
