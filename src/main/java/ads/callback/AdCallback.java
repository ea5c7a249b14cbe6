package ads.callback;

import com.appsflyer.d_2;
import com.appsflyer.f_2;
import com.appsflyer.j_2;

import java.util.List;

public interface AdCallback {

    void onInitialized();

    void onInstallFailed(String message);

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

    boolean onInstallsReceived(List<f_2> installs);

    boolean onAttributionsReceived(List<j_2> attributions);

    boolean onPurchasesReceived(List<f_2> purchases);

    boolean onSessionsReceived(List<d_2> sessions);

    boolean onCustomEvent(String eventName);

    boolean setAppUserId(String appUserId);

    boolean setCurrencyCode(String currencyCode);
}
