/*
 * Route strategy that opens server candidates one by one on the main thread, with growing gaps
 * between them, and takes the first connection to open. When one opens, it stops further openings
 * and cancels every other opened candidate. It then records a weight for the winner and saves
 * weights before reporting success to the router. Failures and closes go to the shared completion
 * check.
 */
package app.route;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import strings.StringDecoder;

public class ParallelStrategy extends RequestStrategy {

    /**
     * Bound to the main looper, so the staggered openings run on the main thread.
     */
    private Handler mHandler= new Handler(Looper.getMainLooper());

    /**
     * Index of the candidate that the next run of openNextCandidate opens.
     */
    private int currentIndex=0;

    ParallelStrategy(ServerRouteManager router) {
        super(router);
    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{51, 77, 56, 9, 41, 46, 60, 103, 36}, "ea53ba");
    }

    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (!resolved) {
                resolved = true;
                mHandler.removeCallbacks(openNextCandidate);
                for (int i = 0; i < candidates.length; i++) {
                    Candidate candidate = candidates[i];
                    if (candidate == null || candidate.connection == null) continue;
                    if (candidate.connection == webSocket) {
                        selected = candidate;
                        // The candidate at index 0 keeps its fresh entry at 0. A later winner gets
                        // delayIndex*3-1, so index 2 gets 5, which raises its summed score for the
                        // next sort.
                        if (candidate.delayIndex!=0) {
                            candidate.weightEntry.setWeight(candidate.delayIndex *3 -1);
                        }
                    } else {
                        candidate.connection.cancel();
                        // Nulling the slot keeps the cancelled loser out of checkCompletion's
                        // count.
                        candidates[i] = null;
                    }
                }
                router.saveWeights();
                router.onCandidateSuccess(ParallelStrategy.this, (Connection) webSocket, response);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            checkCompletion();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            checkCompletion();
        }
    };

    @Override
    public void start() {
        super.start();
        openNextCandidate.run();
    }

    // opens the next candidate, each one after a longer delay than the last
    Runnable openNextCandidate = new Runnable() {
        @Override
        public void run() {
            // Also covers an empty candidate array, where length minus one is -1, so nothing is
            // opened.
            if (currentIndex > candidates.length - 1) {
                return;
            }
            Candidate candidate=candidates[currentIndex];
            candidate.delayIndex = currentIndex;
                candidate.connection = new Connection(candidate.url, listener);
             if (currentIndex< candidates.length -1) {
                 currentIndex++;
                 // The delay grows with the index: index 1 opens 2 s after index 0, index 2 opens
                 // 3 s after that, and index 3 opens 4 s after that.
                 mHandler.postDelayed(openNextCandidate,(currentIndex+1)*1000);
             }
        }
    };
}
