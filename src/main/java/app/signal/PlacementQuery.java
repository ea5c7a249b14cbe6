/*
 * Mutable result slot for one placement's query request: it is created with only its id, then
 * QueryInfoCallback fills it with either a QueryInfo or an error string, and getQueryString stays
 * null until a QueryInfo is set.
 */
package app.signal;

import com.google.android.gms.ads.query.QueryInfo;

public class PlacementQuery {
  private String placementId;
  private QueryInfo queryInfo;
  private String error;

  public PlacementQuery(String placementId) {
    this.placementId = placementId;
  }

  public String getPlacementId() {
    return placementId;
  }

  public QueryInfo getQueryInfo() {
    return queryInfo;
  }

  public String getQueryString() {
    return queryInfo != null ? queryInfo.getQuery() : null;
  }

  public String getError() {
    return error;
  }

  public void setQueryInfo(QueryInfo queryInfo) {
    this.queryInfo = queryInfo;
  }

  public void setError(String error) {
    this.error = error;
  }
}
