/*
 * Declares the notifications the ad and attribution layer sends outward; CallbackDispatcher
 * implements it and forwards each call to a replaceable delegate that implements it too.
 */
package ads.callback;

import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;

import java.util.List;

public interface AdCallback {

    void onInitialized();

    void onInstallFailed(String message);

    /**
     * For the boolean methods, false means the receiver did not take the value; CallbackDispatcher
     * then keeps most such payloads and offers them again in flushPending.
     */
    boolean setCollectionEnabled(boolean enabled);

    boolean setCustomerUserId(String userId);

    boolean onValidationResult(String result);

    void onAttributionFailure(String message);

    void onRewardedVideoAdClosed(String message);

    void onDeepLinkError(String error);

    void onAppOpenAttribution(String response);

    void onInterstitialAdClicked(String message);

    void onPurchaseValidated(String message);

    void onPurchaseFailed(String message);

    void onEventTrackingSuccess(String eventName);

    void onEventTrackingFailed(String eventName);

    void onSessionStarted(String eventName);

    boolean onInstallsReceived(List<ProductItem> installs);

    boolean onAttributionsReceived(List<UnownedProduct> attributions);

    boolean onPurchasesReceived(List<ProductItem> purchases);

    boolean onSessionsReceived(List<OwnedProduct> sessions);

    boolean onCustomEvent(String eventName);

    boolean setAppUserId(String appUserId);

    boolean setCurrencyCode(String currencyCode);
}
