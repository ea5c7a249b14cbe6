package app.signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the query info request of each placement, keyed by placement id.
 */
public class QueryStore {
  private Map<String, PlacementQuery> queries;

  public QueryStore() {
    queries = new HashMap<>();
  }

  public Map<String, PlacementQuery> getQueries() {
    return queries;
  }

  public PlacementQuery getQuery(String adUnitId) {
    return queries.get(adUnitId);
  }

  public void putQuery(String adUnitId, PlacementQuery placementQuery) {
    queries.put(adUnitId, placementQuery);
  }
}
