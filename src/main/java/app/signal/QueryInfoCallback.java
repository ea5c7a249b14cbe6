/*
 * Receives the outcome of one async query-info request, records it in its PlacementQuery, and then
 * leaves the shared CallbackBarrier, balancing the enter() made before the request started.
 */
package app.signal;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import concurrent.CallbackBarrier;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

  private CallbackBarrier barrier;
  private PlacementQuery query;

  public QueryInfoCallback(PlacementQuery query, CallbackBarrier barrier) {
    this.barrier = barrier;
    this.query = query;
  }

  @Override
  public void onSuccess(QueryInfo queryInfo) {
    // The result is stored before leave() so that it is in place before the barrier counts this
    // request as done.
    query.setQueryInfo(queryInfo);
    barrier.leave();
  }

  @Override
  public void onFailure(String error) {
    query.setError(error);
    barrier.leave();
  }
}
