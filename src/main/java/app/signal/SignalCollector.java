/*
 * Gathers ad query signals for interstitial and rewarded placements. collectSignals starts one
 * async QueryInfo.generate request per id, each counted by an enter() on a fresh CallbackBarrier
 * and recorded in the shared QueryStore. QueryInfoCallback fills each PlacementQuery and leaves
 * the barrier. Once the barrier completes, CollectTask turns the store's contents into either a
 * JSON map of id to query string or an error for the SignalCallback.
 */
package app.signal;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import common.SignalCallback;
import common.SignalProvider;
import concurrent.CallbackBarrier;

public class SignalCollector implements SignalProvider {

  private QueryStore store;

  public SignalCollector(QueryStore store) {
    this.store = store;
  }

  @Override
  public void collectSignals(
      Context app,
      String[] interstitialPlacementIds,
      String[] rewardedPlacementIds,
      SignalCallback listener) {
    CallbackBarrier barrier = new CallbackBarrier();

    for (String placementId : interstitialPlacementIds) {
      // Each request is counted before it starts, so even a callback that fires at once has a
      // matching enter().
      barrier.enter();
      requestQueryInfo(app, placementId, AdFormat.INTERSTITIAL, barrier);
    }
    for (String placementId : rewardedPlacementIds) {
      barrier.enter();
      requestQueryInfo(app, placementId, AdFormat.REWARDED, barrier);
    }
    barrier.whenComplete(new CollectTask(listener));
  }

  /**
   * Make an async call for query info.
   */
  private void requestQueryInfo(
      Context app, String placementId, AdFormat adFormat, CallbackBarrier barrier) {
    AdRequest request = new AdRequest.Builder().build();

    PlacementQuery placementQuery = new PlacementQuery(placementId);
    QueryInfoCallback callback = new QueryInfoCallback(placementQuery, barrier);
    // The store is keyed by placement id, so a repeated id, in one call or across calls, replaces
    // the earlier PlacementQuery; that earlier request's callback still leaves the barrier, but
    // its result is no longer read.
    store.putQuery(placementId, placementQuery);
    QueryInfo.generate(app, adFormat, request, callback);
  }

  private class CollectTask implements Runnable {
    private SignalCallback listener;

    public CollectTask(SignalCallback listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      // Reads every entry in the shared store, including entries left by earlier calls. Entries
      // that succeeded go into the map, and the error kept is the last one met in HashMap order.
      // Example: with a ok and b failed the result is {"a": query}; with only b failed it is b's
      // error; an empty store gives "".
      Map<String, String> signals = new HashMap<>();
      String errorMessage = null;
      for (Map.Entry<String, PlacementQuery> entry : store.getQueries().entrySet()) {
        PlacementQuery placementQuery = entry.getValue();
        if (placementQuery.getError() == null) signals.put(placementQuery.getPlacementId(), placementQuery.getQueryString());

        if (placementQuery.getError() != null) {
          errorMessage = placementQuery.getError();
        }
      }

      if (signals.size() > 0) {
        listener.onSignalsCollected(new JSONObject(signals).toString());
      } else if (errorMessage == null) {
        listener.onSignalsCollected("");
      } else {
        listener.onSignalsCollectionFailed(errorMessage);
      }
    }
  }
}
