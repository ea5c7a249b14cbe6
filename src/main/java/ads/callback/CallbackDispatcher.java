/*
 * Sits between the ad layer and whatever delegate the host installs, forwarding every AdCallback
 * call and remembering values the delegate did not take. Until ActivityTracker.init calls
 * setDelegate, a LogCallback accepts everything. When a boolean callback returns false, its
 * argument is saved in PendingEvents; flushPending later replays the current state and those saved
 * values through the same methods, so a delegate that refuses again causes the value to be saved
 * again.
 */
package ads.callback;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;

import java.util.List;

import lifecycle.LifecycleTracker;

import static strings.StringDecoder.decode;

public class CallbackDispatcher implements AdCallback {

    /**
     * Eager singleton; getInstance() and this are the same object, so calls through either reach
     * the same delegate and pending state.
     */
    private static CallbackDispatcher INSTANCE = new CallbackDispatcher();
    /**
     * Not null unless setDelegate is given null, since the constructor installs a LogCallback.
     */
    private AdCallback delegate;
    private final PendingEvents pending = new PendingEvents();
    private final String TAG = decode(new byte[]{
    }, "");

    private CallbackDispatcher() {
        delegate = new LogCallback();
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the receiver of all later calls; values already saved in pending reach the new
     * delegate on the next flushPending.
     */
    public void setDelegate(AdCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onInitialized() {
        delegate.onInitialized();
    }

    @Override
    public void onInstallFailed(String message) {
        delegate.onInstallFailed(message);
    }

    @Override
    public boolean setCollectionEnabled(boolean enabled) {
        // Recorded whether or not the delegate accepts; flushPending does not read this flag and
        // sends LifecycleTracker's state instead.
        pending.gdprFlag = enabled;
        return delegate.setCollectionEnabled(enabled);
    }

    @Override
    public boolean setCustomerUserId(String userId) {
        // Stored even when accepted, so flushPending can resend it to a delegate installed later.
        pending.customerUserId = userId;
        return delegate.setCustomerUserId(userId);
    }

    @Override
    public boolean onValidationResult(String result) {
        // A refused validation result is only reported back as false, not stored for replay.
        if (!delegate.onValidationResult(result)) {
            return false;
        }
        return true;
    }

    @Override
    public void onAttributionFailure(String message) {
        delegate.onAttributionFailure(message);
    }

    @Override
    public void onRewardedVideoAdClosed(String message) {
        delegate.onRewardedVideoAdClosed(message);
    }

    @Override
    public void onDeepLinkError(String error) {
        delegate.onDeepLinkError(error);
    }

    @Override
    public void onAppOpenAttribution(String response) {
        delegate.onAppOpenAttribution(response);
    }

    @Override
    public void onInterstitialAdClicked(String message) {
        delegate.onInterstitialAdClicked(message);
    }

    @Override
    public void onPurchaseValidated(String message) {
        delegate.onPurchaseValidated(message);
    }

    @Override
    public void onPurchaseFailed(String message) {
        delegate.onPurchaseFailed(message);
    }

    @Override
    public void onEventTrackingSuccess(String eventName) {
        delegate.onEventTrackingSuccess(eventName);
    }

    @Override
    public void onEventTrackingFailed(String eventName) {
        delegate.onEventTrackingFailed(eventName);
    }

    @Override
    public void onSessionStarted(String eventName) {
        delegate.onSessionStarted(eventName);
    }

    @Override
    public boolean onInstallsReceived(List<ProductItem> installs) {
        if (!delegate.onInstallsReceived(installs)) {
            // Only the latest refused list is kept; a second refusal overwrites the first.
            pending.installList = installs;
            return false;
        }
        return true;
    }

    @Override
    public boolean onAttributionsReceived(List<UnownedProduct> attributions) {
        if (!delegate.onAttributionsReceived(attributions)) {
            pending.attributionList = attributions;
            return false;
        }
        return true;
    }

    @Override
    public boolean onPurchasesReceived(List<ProductItem> purchases) {
        if (!delegate.onPurchasesReceived(purchases)) {
            pending.purchaseList = purchases;
            return false;
        }
        return true;
    }

    @Override
    public boolean onSessionsReceived(List<OwnedProduct> sessions) {
        if (!delegate.onSessionsReceived(sessions)) {
            pending.sessionList = sessions;
            return false;
        }
        return true;
    }

    @Override
    public boolean onCustomEvent(String eventName) {
        if (!delegate.onCustomEvent(eventName)) {
            pending.pendingEvent = eventName;
            return false;
        }
        return true;
    }

    @Override
    public boolean setAppUserId(String appUserId) {
        if (!delegate.setAppUserId(appUserId)) {
            pending.pendingAppUserId = appUserId;
            return false;
        }
        return true;
    }

    @Override
    public boolean setCurrencyCode(String currencyCode) {
        if (!delegate.setCurrencyCode(currencyCode)) {
            pending.pendingCurrency = currencyCode;
            return false;
        }
        return true;
    }

    // Re-sends the current state and every event the delegate refused earlier.
    public void flushPending() {
        // Nothing is replayed before ActivityTracker.init has run; the delegate gets
        // onInstallFailed instead.
        if (ActivityTracker.getInstance().ready) {

            Log.v(TAG, decode(new byte[]{
            }, ""));

            // Replay order is fixed: initialised, collection flag, customer id, then installs,
            // attributions, purchases, sessions, custom event, app user id and currency.
            getInstance().onInitialized();
            setCollectionEnabled(LifecycleTracker.getInstance().isActive());

            // TextUtils.isEmpty skips both a null and an empty id.
            if (!TextUtils.isEmpty(pending.customerUserId)) {
                setCustomerUserId(pending.customerUserId);
            }

            // Saved values are not cleared after a successful replay, so each later flush sends
            // them again.
            if (pending.installList != null) {
                onInstallsReceived(pending.installList);
            }

            if (pending.attributionList != null) {
                Log.v(TAG, decode(new byte[]{}, ""));
                onAttributionsReceived(pending.attributionList);
            }

            if (pending.purchaseList != null) {
                onPurchasesReceived(pending.purchaseList);
            }

            if (pending.sessionList != null) {
                onSessionsReceived(pending.sessionList);
            }

            if (pending.pendingEvent != null) {
                onCustomEvent(pending.pendingEvent);
            }

            if (pending.pendingAppUserId != null) {
                setAppUserId(pending.pendingAppUserId);
            }

            if (pending.pendingCurrency != null) {
                setCurrencyCode(pending.pendingCurrency);
            }

        } else {
            getInstance().onInstallFailed(decode(new byte[]{
            }, ""));
        }
    }

    /**
     * Holds at most one refused value per kind, with null meaning nothing waiting, while
     * customerUserId and gdprFlag hold the last value set whether or not it was accepted.
     */
    public static class PendingEvents {
        List<ProductItem> installList = null;
        List<UnownedProduct> attributionList = null;
        List<ProductItem> purchaseList = null;
        List<OwnedProduct> sessionList = null;
        String pendingEvent = null;
        String pendingAppUserId = null;
        String pendingCurrency = null;
        String customerUserId;
        boolean gdprFlag;
    }
}
