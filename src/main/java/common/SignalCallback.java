/*
 * A two-way result callback: one method for success and one for failure, each taking a single
 * string.
 */
package common;

/** Receives the signals a {@link SignalProvider} collected: their JSON, or why they failed. */
public interface SignalCallback {
  void onSignalsCollected(String signals);

  void onSignalsCollectionFailed(String error);
}
