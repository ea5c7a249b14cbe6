/*
 * Receives ad lifecycle events (load, failure, display, hide, click and reward), each tagged with
 * a placement name.
 */
package app.ads;

public interface AdListener {
    void onAdLoadFailed(String placement);

    void onAdDisplayed(String placement);

    void onAdHidden(String placement);

    void onAdClicked(String placement);

    void onAdLoaded(String placement);

    void onAdRewarded(String placement);
}
