/*
 * Forwards SDK callbacks (install, attribution, deep link, purchase, ad and session events) into
 * the Cocos2d-x JavaScript runtime. Each override picks an event name and a text payload and hands
 * both to dispatch, which turns them into a script string and queues it on the engine's GL thread.
 * List payloads are first turned into JSON with the inherited GSON instance. Overrides returning
 * boolean pass on dispatch's result; void ones discard it, so a dropped event leaves no trace
 * there.
 */
package app.jsbridge;

import android.util.Log;

import ads.callback.ActivityTracker;
import ads.callback.BaseCallback;

import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import strings.StringDecoder;

public class Cocos2dxScriptBridge extends BaseCallback {
    private final String bridgeName = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onInitialized() {
        // Startup signal with a fixed payload; it is dropped like any other event if the SDK flag
        // is not yet set when this runs.
        dispatch(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    protected boolean dispatch(String event, String data) {
        // Precondition for every event: the tracker's sdkStarted flag must be set, otherwise the
        // event is logged and dropped, with no queueing or retry.
        if (!ActivityTracker.getInstance().sdkStarted) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        // Builds the script call and evaluates it on the GL thread
        final String script = StringDecoder.decode(new byte[]{}, "") + event
                + StringDecoder.decode(new byte[]{}, "") + escape(data) + StringDecoder.decode(new byte[]{}, "");

        // Only a Cocos2dxActivity offers runOnGLThread, so any other tracked activity, or none,
        // makes the call return false without evaluating anything.
        if (ActivityTracker.getInstance().activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) ActivityTracker.getInstance().activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the GL thread, after dispatch has returned.
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        } else {
            return false;
        }

        // True means the script was queued, not that the JavaScript ran or succeeded.
        return true;
    }

    @Override
    public void onInstallFailed(String errorMessage) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null to escape.
        dispatch(StringDecoder.decode(new byte[]{}, ""), errorMessage + "");
    }

    @Override
    public boolean setCollectionEnabled(boolean turnedOn) {
        // The flag becomes the text "true" or "false".
        return dispatch(StringDecoder.decode(new byte[]{}, ""), turnedOn + "");
    }

    @Override
    public boolean setCustomerUserId(String appUserId) {
        return dispatch(StringDecoder.decode(new byte[]{}, ""), appUserId);
    }

    @Override
    public void onAttributionFailure(String val) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), val);
    }

    @Override
    public void onDeepLinkError(final String val) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), val);

    }

    @Override
    public void onAppOpenAttribution(String val) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), val);
    }

    @Override
    public void onRewardedVideoAdClosed(String message) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), message);
    }

    @Override
    public void onPurchaseValidated(String productId) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), productId);
    }

    @Override
    public void onInterstitialAdClicked(String value) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void onPurchaseFailed(String productId) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), productId);
    }

    @Override
    public void onEventTrackingFailed(String eventName) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void onEventTrackingSuccess(String eventName) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void onSessionStarted(String eventName) {
        dispatch(StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public boolean onInstallsReceived(List<ProductItem> installs) {
        // The list goes to GSON as JSON text; escaping is applied later inside dispatch, so the
        // JSON is not escaped twice.
        return dispatch(StringDecoder.decode(new byte[]{}, ""), GSON.toJson(installs));
    }

    @Override
    public boolean onAttributionsReceived(List<UnownedProduct> deepLinkResults) {
        // Same JSON path as installs, for the attribution result list.
        return dispatch(StringDecoder.decode(new byte[]{}, ""), GSON.toJson(deepLinkResults));
    }

    @Override
    public boolean onPurchasesReceived(List<ProductItem> purchases) {
        return dispatch(StringDecoder.decode(new byte[]{}, ""), GSON.toJson(purchases));
    }

    /**
     * Session list, serialized the same way before dispatch.
     */
    @Override
    public boolean onSessionsReceived(List<OwnedProduct> event) {
        return dispatch(StringDecoder.decode(new byte[]{}, ""), GSON.toJson(event));
    }

    @Override
    public boolean onCustomEvent(String eventName) {
        // The event name itself is the payload, passed through unchanged.
        return dispatch(StringDecoder.decode(new byte[]{}, ""), eventName);
    }

    @Override
    public boolean setAppUserId(String appUserId) {
        return dispatch(StringDecoder.decode(new byte[]{}, ""), appUserId);
    }

    @Override
    public boolean setCurrencyCode(String currencyCode) {
        return dispatch(StringDecoder.decode(new byte[]{}, ""), currencyCode);
    }
}
