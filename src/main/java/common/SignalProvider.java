/*
 * One operation: the caller passes a context and two id arrays, and gets the outcome through the
 * SignalCallback rather than a return value.
 */
package common;

import android.content.Context;

/** Collects the ad signals of the given interstitial and rewarded placements. */
public interface SignalProvider {
  void collectSignals(
      Context app,
      String[] interstitialPlacementIds,
      String[] rewardedPlacementIds,
      SignalCallback listener);
}
