/*
 * Wraps an OkHttp WebSocket behind the WebSocket interface; the socket is opened at once on a
 * client shared by every instance. OkHttp's callbacks are re-posted to the main looper, where
 * state is updated before the current listener is called. The listener receives this wrapper as
 * its argument, not the raw socket. The send, close and other calls go straight to the socket.
 */
package app.route;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket to a game server; hands itself to its listener and keeps the socket's state.
 * Its events run on the main looper, as the route strategies (and their timer) expect.
 */
public class Connection implements WebSocket {

    public enum State {
        CONNECTING, OPEN, CLOSED, FAILED
    }

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebSocket socket;
    private WebSocketListener listener;
    /**
     * Starts as CONNECTING and is only changed on the main thread, by the open, closed and failure
     * events.
     */
    private State state = State.CONNECTING;

    public Connection(String url, WebSocketListener listener) {
        this.listener = listener;
        this.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, final Response response) {
                // The listener field is read when the posted task runs, not when the event
                // arrives, so events already queued at a setListener call go to the new listener.
                handler.post(() -> {
                    state = State.OPEN;
                    Connection.this.listener.onOpen(Connection.this, response);
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                handler.post(() -> Connection.this.listener.onMessage(Connection.this, text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the peer's close with the same code and reason lets the close
                // handshake finish, which is what later brings onClosed.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                handler.post(() -> {
                    state = State.CLOSED;
                    Connection.this.listener.onClosed(Connection.this, code, reason);
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
                handler.post(() -> {
                    // A failure sets FAILED and never also CLOSED, so getState tells the two
                    // endings apart.
                    state = State.FAILED;
                    Connection.this.listener.onFailure(Connection.this, t, response);
                });
            }
        });
    }

    public State getState() {
        return state;
    }

    /** Hands the socket's later events to another listener (the one that uses the chosen route). */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        socket.cancel();
    }
}
