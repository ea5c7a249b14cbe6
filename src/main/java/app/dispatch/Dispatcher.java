package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.android.game.R;
import com.appsflyer.a_2;
import com.appsflyer.l_2;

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

    private static Dispatcher instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connection connection;
    private CountDownLatch routing;

    private Dispatcher() {
        EventBus.getInstance().register(DataManager.getInstance(), EventType.SERVER_RESPONSE);
    }

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    // true when the message went out over a chosen route, false with no server reachable
    public boolean dispatch(Envelope message) {
        Connection route = route();
        return route != null && route.send(a_2.kR().aw(message));
    }

    private Connection route() {
        CountDownLatch wait;
        synchronized (this) {
            Connection open = open();
            if (open != null) return open;
            if (routing == null) {
                routing = new CountDownLatch(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ServerRouteManager.getInstance().requestRoutes(
                                l_2.gF().getResources().getStringArray(R.array.game_servers), Dispatcher.this);
                    }
                });
            }
            wait = routing;
        }
        // the route is chosen on the main looper: only other threads can wait for it
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                wait.await(ROUTE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return open();
    }

    private synchronized Connection open() {
        return connection != null && connection.getState() == Connection.State.OPEN ? connection : null;
    }

    @Override
    public void onRouteResult(Connection route, Response response) {
        route.setListener(listener);
        synchronized (this) {
            connection = route;
        }
        onRoutesExhausted(); // ends the wait, now with a route
    }

    @Override
    public synchronized void onRoutesExhausted() {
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
