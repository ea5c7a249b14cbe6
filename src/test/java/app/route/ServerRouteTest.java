/*
 * Tests how ServerRouteManager picks among WebSocket servers. A Result requests a route when it is
 * built, then waits on a latch until the listener reports a connection or exhaustion, pumping the
 * main looper meanwhile. Four requests on one manager run against MockWebServers that are up,
 * never up, or shut down in between. They check that the first call tries every server together,
 * that later calls go one at a time by weight, and that weights survive into a new manager. setUp
 * initialises AppState with the application before any manager is built.
 */
package app.route;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.AppState;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerRouteTest {

    private final List<MockWebServer> servers = new ArrayList<>();

    /** Waits for the route; idle says whether the main looper (the ordered strategy's timer) may run. */
    static class Result implements ServerRouteManager.RouteListener {
        final CountDownLatch done = new CountDownLatch(1);

        Result(ServerRouteManager router, String[] servers) {
            // Routing starts inside the constructor, so making a Result is what issues the
            // request.
            router.requestRoutes(servers, this);
        }

        Connection connection;
        boolean exhausted;

        public void onRouteResult(Connection connection, Response response) {
            this.connection = connection;
            done.countDown();
        }

        public void onRoutesExhausted() {
            exhausted = true;
            done.countDown();
        }

        /** Runs the route events on the main looper; timer says whether its clock moves on too. */
        Result await(boolean timer) throws InterruptedException {
            // At most 500 latch waits of 10 ms. With timer, each round also moves the looper 500
            // ms, which lets the delay between ordered attempts pass; without it, only tasks
            // already due run.
            for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
                if (timer) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                else shadowOf(Looper.getMainLooper()).idle();
            }
            // One last idle runs route events posted after the latch was released.
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    private MockWebServer server(int port, int upgrades) throws IOException {
        // Port 0 picks a free port, and each queued upgrade accepts exactly one WebSocket
        // connection.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < upgrades; i++) {
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {}));
        }
        server.start(port);
        servers.add(server);
        return server;
    }

    private static String url(MockWebServer server) {
        return "ws://localhost:" + server.getPort() + "/";
    }

    @Before
    public void setUp() {
        AppState.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws IOException {
        for (MockWebServer server : servers) server.shutdown();
    }

    @Test
    public void firstCallTriesAllAtOnceThenByWeightAndWeightsAreKept() throws Exception {
        MockWebServer a = server(0, 2);
        // Starting and then stopping a server reserves a port that nobody listens on, and bUp
        // later reuses it.
        MockWebServer gone = server(0, 0);
        String b = url(gone);
        gone.shutdown();
        ServerRouteManager router = new ServerRouteManager();
        String[] list = {b, url(a)};

        // first call: every server at once, so the second one opens with the main looper's clock standing
        Result first = new Result(router, list);
        // The clock does not move, so a connecting here shows it was tried together with the dead
        // server rather than after it.
        first.await(false);
        assertEquals(Connection.State.OPEN, first.connection.getState());
        assertEquals(a.getPort(), first.connection.request().url().port());
        assertEquals(1, router.getWeight(url(a)));
        // A fresh manager reads the same weight, so weights are kept outside the instance.
        assertEquals(1, new ServerRouteManager().getWeight(url(a)));

        // a later call opens them one by one, best weight first: the dead one is never tried
        MockWebServer bUp = server(gone.getPort(), 1);
        Result second = new Result(router, list);
        second.await(false);
        assertEquals(2, a.getRequestCount());
        // a has the better weight and opens, so bUp gets no request, and a's two upgrades are both
        // used.
        assertEquals(0, bUp.getRequestCount());

        // the best one down: the next opens after its delay and gains weight
        a.shutdown();
        Result third = new Result(router, list);
        // The timer is needed here: bUp is only tried after a's failure and the delay that follows
        // it.
        third.await(true);
        assertEquals(1, bUp.getRequestCount());
        assertEquals(Connection.State.OPEN, third.connection.getState());
        // A fresh manager shows b's raised weight, so it was saved after this success.
        assertEquals(2, new ServerRouteManager().getWeight(b));

        // all down: exhausted
        bUp.shutdown();
        Result fourth = new Result(router, list);
        fourth.await(true);
        // Every server fails, so the listener is told the routes are exhausted and no connection
        // is reported.
        assertTrue(fourth.exhausted);
        assertNull(fourth.connection);
    }
}
