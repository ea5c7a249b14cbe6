/*
 * Singleton that keeps, for each server URL, a history of up to ten weights saved as JSON in
 * PrefsStore, and runs route requests by choosing a strategy. requestRoutes stores the servers and
 * the listener, then starts a strategy. It picks SequentialStrategy on the first call or when more
 * than five minutes have passed since the last timed sequential run, and ParallelStrategy
 * otherwise. Strategies read scores through getWeight, add a history slot per server through
 * recordCandidate, then call saveWeights and the success or failure callbacks. Callbacks from a
 * strategy that is no longer current are ignored.
 */
package app.route;

import android.util.Log;

import androidx.collection.ArrayMap;

import okhttp3.Response;

import app.config.PrefsStore;

import com.appsflyer.DeviceInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class ServerRouteManager {


    /**
     * One history slot for a server. A strategy keeps a reference to it and sets its value after a
     * run, and saveWeights writes it out.
     */
    public static class RouteWeight {
        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
    private static final int MAX_HISTORY_SIZE = 10;
    /**
     * Five minutes in milliseconds (300000).
     */
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000;

    public interface RouteListener {
        void onRouteResult(Connection connection, Response response);
        void onRoutesExhausted();
    }

    private static ServerRouteManager instance;
    private long lastRefreshTime = 0;
    /**
     * Makes the first requestRoutes call use the sequential strategy whatever the time.
     */
    private boolean firstLoad = true;
    private RouteListener routeListener;


    //缓存服务器来使用权重进行排序
    private final Map<String, List<RouteWeight>> weightMap = new ArrayMap<>();

    private RequestStrategy strategy;

    private static String TAG = StringDecoder.decode(new byte[]{62, 21, 40, 74, 71, 63}, "f00fab");


    protected ServerRouteManager() {
        // The firstLoad run does not reset this clock, so the next sequential run comes more than
        // five minutes after construction.
        lastRefreshTime = System.currentTimeMillis();
        loadWeights();
    }

    public int getWeight(String server) {
        if (!weightMap.containsKey(server)) {
            return 0;
        }
        List<RouteWeight> weights = weightMap.get(server);
        if (weights == null) {
            return 0;
        }
        // Sums every stored entry, so a history of 2, 1 and 0 gives 3. A server with no history
        // scores 0.
        int sum = 0;
        for (RouteWeight w: weights) {
            if (w == null) continue;
            sum += w.weight;
        }
        return sum;
    }

    public void init() {
    }

    public static ServerRouteManager getInstance() {
        if (instance == null) {
            instance = new ServerRouteManager();
        }
        return instance;
    }

    private void loadWeights() {
        String weightsJson = PrefsStore.getString(DeviceInfo.getContext(),
                StringDecoder.decode(new byte[]{71, 1, 65, 2, 90, 21, 86, 19, 11}, "4a2d81"), "");
        try {
            // When nothing is stored, the default empty string is not valid JSON, so the
            // JSONException is caught and the map stays empty.
            JSONObject weightsObject = new JSONObject(weightsJson);
            Iterator<String> iterator = weightsObject.keys();
            while (iterator.hasNext()) {
                String server = iterator.next();
                List<RouteWeight> weights = new LinkedList<>();
                weightMap.put(server, weights);
                // A value that is not an array leaves the server with an empty history, and items
                // that are not numbers become 0.
                JSONArray arr = weightsObject.optJSONArray(server);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        RouteWeight w = new RouteWeight();
                        w.weight = arr.optInt(i, 0);
                        weights.add(w);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveWeights() {
        try {
            JSONObject weightsObject = new JSONObject();
            // Rewrites the whole map each time, including this run's entries that are still at 0.
            for (Map.Entry<String, List<RouteWeight>> entry: weightMap.entrySet()) {
                String server = entry.getKey();
                JSONArray arr = new JSONArray();
                for (RouteWeight w: entry.getValue()) {
                    arr.put(w.weight);
                }
                weightsObject.put(server, arr);
            }
            PrefsStore.setString(DeviceInfo.getContext(),
                    StringDecoder.decode(new byte[]{71, 1, 65, 2, 90, 21, 86, 19, 11}, "4a2d81"), weightsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    RouteWeight recordCandidate(String url) {
        RouteWeight w = new RouteWeight();
        List<RouteWeight> weights =null;
        if (!weightMap.containsKey(url)) {
            weights = new LinkedList<>();
            weightMap.put(url, weights);
        } else {
            weights = weightMap.get(url);
        }
        weights.add(w);
        // Keeps at most ten entries: adding an eleventh drops the oldest one, at index 0.
        if (weights.size() > MAX_HISTORY_SIZE) {
            weights.remove(0);
        }
        return w;
    }


    public void requestRoutes(String[] servers,  RouteListener listener) {
        routeListener = listener;
        // Must be set before start, which reads router.servers to build its candidates.
        this.servers = servers;
        if (firstLoad) {
            strategy = new SequentialStrategy(this);
            firstLoad = false;
        } else if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS) {
            strategy = new SequentialStrategy(this);
            lastRefreshTime = System.currentTimeMillis();
        } else {
            strategy = new ParallelStrategy(this);
        }
        strategy.start();
    }

    String [] servers;


    public void onCandidateSuccess(RequestStrategy strategy, Connection connection, Response response) {

        // A strategy that a later requestRoutes call has replaced is ignored here.
        if (this.strategy != strategy) return;
        // Relies on the strategy setting selected before it calls this method, as both strategies
        // do.
        Log.d(TAG, strategy.getName() + StringDecoder.decode(new byte[]{2, 54, 30, 22, 98, 28}, "d7da2b")
                + strategy.selected.url);
        if (routeListener != null) {
            routeListener.onRouteResult(connection, response);
        }
    }

    public void onCandidateFailure(RequestStrategy strategy) {

        if (this.strategy != strategy) return;

        if (routeListener != null) {
            routeListener.onRoutesExhausted();
        }
    }

}
