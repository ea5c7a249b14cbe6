/*
 * Route strategy that opens a connection to every candidate at once and reports the first one to
 * open as the result. Once enough connections have settled, it scores the opened candidates by
 * open order, cancels all but the chosen one and saves weights.
 */
package app.route;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import strings.StringDecoder;

public class SequentialStrategy extends RequestStrategy {

    /**
     * Counts opens, so each opened candidate gets the next order number, starting at 1.
     */
    private int orderCounter = 0;
    private int successCount;

    /**
     * Ensures the scoring and cancelling in tryFinish run only once.
     */
    private boolean finished;

    SequentialStrategy(ServerRouteManager router) {
        super(router);
    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{43, 0, 119, 30, 28, 124, 17, 2, 101, 55, 42, 32}, "1a8312");
    }

    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null || candidate.connection == null) continue;
                if (candidate.connection == webSocket) {
                    successCount += 1;
                    candidate.order = ++orderCounter;
                    if (!resolved) {
                        resolved = true;
                        selected = candidate;
                        router.onCandidateSuccess(SequentialStrategy.this, (Connection) webSocket,
                                response);
                    }
                }
            }
            tryFinish();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            tryFinish();
            checkCompletion();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            tryFinish();
            checkCompletion();
        }
    };

    private void tryFinish() {
        if (finished) return;
        int connectingCnt = 0;
        for (Candidate candidate : candidates) {
            // Reads every candidate's connection, which start assigns for all candidates.
            if (candidate.connection.getState() == Connection.State.CONNECTING) {
                connectingCnt += 1;
            }
        }
        // Waits while any connection is still connecting, unless one has already won and at most
        // one is left connecting. With three candidates, one open and two connecting, it waits;
        // the next open or failure lets it finish.
        if (!(resolved && connectingCnt <= 1) && connectingCnt != 0) {
            return;
        }
        finished = true;
        for (Candidate candidate : candidates) {
            if (candidate.order != 0 && candidate.order != candidates.length) {
                // With 3 candidates and 2 opened (successCount 2), order 1 scores 6-1-2-1=2 and
                // order 2 scores 1. A candidate with order 3 (the array length) or one that never
                // opened keeps its entry at 0.
                int score = 2 * candidates.length - candidate.order - successCount - 1;
                candidate.weightEntry.setWeight(score);
            }
            if (candidate == selected) continue;

            candidate.connection.cancel();
        }
        router.saveWeights();
    }

    @Override
    public void start() {
        super.start();
        for (Candidate candidate : candidates) {
            candidate.connection = new Connection(candidate.url, listener);
        }
    }
}
