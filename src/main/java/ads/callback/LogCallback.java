/*
 * Serves as the delegate CallbackDispatcher uses until the host installs its own: each method
 * writes an error-level log line and does nothing else. Since every boolean method returns true,
 * nothing is stored in PendingEvents while this class is the delegate.
 */
package ads.callback;

import android.util.Log;

import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;

import java.util.List;

import static strings.StringDecoder.decode;

// Default delegate: logs every callback and accepts it.
public class LogCallback implements AdCallback {

    /**
     * Static, so every instance shares one tag, computed once when the class loads.
     */
    private static String TAG = decode(new byte[]{
    }, "");

    @Override
    public void onInitialized() {
        Log.e(TAG, decode(new byte[]{
        }, ""));
    }

    @Override
    public void onInstallFailed(String message) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
    }

    @Override
    public boolean setCollectionEnabled(boolean enabled) {
        // String concatenation logs the flag as true or false.
        Log.e(TAG, decode(new byte[]{}, "") + enabled);
        return true;
    }

    @Override
    public boolean setCustomerUserId(String userId) {
        // A null userId is logged as the text null, since concatenation does not throw.
        Log.e(TAG, decode(new byte[]{
        }, "") + userId);
        return true;
    }

    @Override
    public void onAttributionFailure(String message) {
        // Failure and ad messages are appended to the log text as received.
        Log.e(TAG, decode(new byte[]{}, "") + message);
    }

    @Override
    public void onRewardedVideoAdClosed(String message) {
        Log.e(TAG, decode(new byte[]{}, "") + message);
    }

    @Override
    public void onDeepLinkError(String error) {
        Log.e(TAG, decode(new byte[]{}, "") + error);
    }

    @Override
    public void onAppOpenAttribution(String response) {
        Log.e(TAG, decode(new byte[]{}, "") + response);
    }

    @Override
    public void onInterstitialAdClicked(String message) {
        Log.e(TAG, decode(new byte[]{}, "") + message);
    }

    @Override
    public void onPurchaseValidated(String message) {
        Log.e(TAG, decode(new byte[]{}, "") + message);
    }

    @Override
    public void onPurchaseFailed(String message) {
        Log.e(TAG, decode(new byte[]{}, "") + message);
    }

    @Override
    public void onEventTrackingSuccess(String eventName) {
        // The event name is not included; only a fixed message is logged, as for
        // onEventTrackingFailed and onSessionStarted.
        Log.e(TAG, decode(new byte[]{
        }, ""));
    }

    @Override
    public void onEventTrackingFailed(String eventName) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
    }

    @Override
    public void onSessionStarted(String eventName) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
    }

    @Override
    public boolean onInstallsReceived(List<ProductItem> attribution) {
        // Only a fixed message is logged; the list's contents and size are not written.
        Log.e(TAG, decode(new byte[]{
        }, ""));
        // Accepting keeps CallbackDispatcher from saving the list for flushPending.
        return true;
    }

    @Override
    public boolean onAttributionsReceived(List<UnownedProduct> attribution) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onPurchasesReceived(List<ProductItem> attribution) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onSessionsReceived(List<OwnedProduct> attribution) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onCustomEvent(String eventName) {
        // The event name is not logged, yet the event counts as accepted.
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean onValidationResult(String result) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        // True here means the dispatcher's onValidationResult also returns true.
        return true;
    }

    @Override
    public boolean setAppUserId(String appUserId) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }

    @Override
    public boolean setCurrencyCode(String currencyCode) {
        Log.e(TAG, decode(new byte[]{
        }, ""));
        return true;
    }
}
