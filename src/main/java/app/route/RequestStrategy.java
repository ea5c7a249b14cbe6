/*
 * Base for route strategies. start builds one candidate per router server and ranks them by stored
 * weight. checkCompletion reports failure to the router once every candidate's connection has
 * closed or failed. Subclasses open the connections, set resolved and selected on the first open,
 * and write results into each candidate's weightEntry.
 */
package app.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RequestStrategy {

    protected final ServerRouteManager router;

    protected Candidate[] candidates;

    Candidate selected;

    /**
     * Set when the first connection opens; after that, no other candidate is reported as the
     * result.
     */
    protected boolean resolved = false;

    RequestStrategy(ServerRouteManager router) {
        this.router = router;
    }

    public void start() {
        String [] servers = router.servers;
        List<Candidate> candidates = new ArrayList<>();
        for (String url : servers) {
            Candidate candidate = new Candidate();
            candidate.url = url;
            // The score is the sum of the server's saved weight history, taken before this run's
            // entry is added.
            candidate.score = router.getWeight(url);
            // Appends a fresh zero-weight history entry for this run, which subclasses later
            // overwrite with setWeight.
            candidate.weightEntry = router.recordCandidate(url);
            candidates.add(candidate);
        }
        // highest score first
        Collections.sort(candidates, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate first, Candidate second) {
                return compareCandidates(first, second);
            }

            public int compareCandidates(Candidate first, Candidate second) {
                // Reverses the sign of the difference, so a score of 5 sorts before a score of 2.
                // Collections.sort is stable, so equal scores keep the servers' given order.
                int diff = first.score - second.score;
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        this.candidates = new Candidate[servers.length];
        candidates.toArray(this.candidates);
    }

    protected void checkCompletion() {
        int finishedCount = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate candidate = candidates[i];
            // Candidates with no connection yet, or cleared to null, are not counted, so
            // exhaustion is reported only when every slot holds a finished connection.
            if (candidate != null && candidate.connection != null &&
                    (candidate.connection.getState() == Connection.State.CLOSED
                    || candidate.connection.getState() == Connection.State.FAILED)) {
                finishedCount++;
            }
        }
        if (finishedCount == candidates.length) {
            router.onCandidateFailure(this);
        }
    }

    abstract String getName();

    class Candidate {

        String url;

        public int score;

        /**
         * Position in which this candidate's connection opened, starting at 1; 0 means it never
         * opened. SequentialStrategy sets it.
         */
        public int order;

        /**
         * Index at which ParallelStrategy opened this candidate.
         */
        public int delayIndex;

        Connection connection;

        public ServerRouteManager.RouteWeight weightEntry;
    }
}
