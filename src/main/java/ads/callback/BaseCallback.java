/*
 * Gives a delegate a single entry point: each AdCallback method picks its own event name and
 * builds a string message, with lists going through Gson as JSON, then hands both to the
 * subclass's dispatch. The boolean methods return whatever dispatch returns, so a subclass that
 * refuses an event makes CallbackDispatcher keep most such payloads for replay.
 */
package ads.callback;

import com.google.gson.Gson;
import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;

import java.util.List;

import static strings.StringDecoder.decode;

// Turns every callback into an (event name, message) pair for dispatch().
public abstract class BaseCallback implements AdCallback {

    /**
     * One Gson instance shared by all subclasses; Gson can be reused across calls and threads.
     */
    protected static final Gson GSON = new Gson();

    /**
     * Implemented by subclasses to deliver the pair; its boolean becomes the result of every
     * boolean callback below.
     */
    protected abstract boolean dispatch(String eventName, String message);

    // The message as it may stand inside a quoted string of the script that a bridge evaluates.
    protected static String escape(String message) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b followed by a newline becomes a\'b\n with a literal
        // backslash and n; null becomes the text null.
        return String.valueOf(message).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public void onInitialized() {
        dispatch(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
    }

    @Override
    public void onInstallFailed(String message) {
        // Concatenating with an empty string turns a null message into the text null rather than
        // passing null on.
        dispatch(decode(new byte[]{}, ""), "" + message);
    }

    @Override
    public boolean setCollectionEnabled(boolean enabled) {
        // The flag travels as the text true or false.
        return dispatch(decode(new byte[]{}, ""), "" + enabled);
    }

    @Override
    public boolean setCustomerUserId(String userId) {
        return dispatch(decode(new byte[]{}, ""), userId);
    }

    @Override
    public void onAttributionFailure(String message) {
        dispatch(decode(new byte[]{}, ""), message);
    }

    @Override
    public void onDeepLinkError(String error) {
        dispatch(decode(new byte[]{}, ""), error);
    }

    @Override
    public void onAppOpenAttribution(String response) {
        dispatch(decode(new byte[]{}, ""), response);
    }

    @Override
    public void onRewardedVideoAdClosed(String message) {
        dispatch(decode(new byte[]{
        }, ""), message);
    }

    @Override
    public void onPurchaseValidated(String message) {
        dispatch(decode(new byte[]{}, ""), message);
    }

    @Override
    public void onInterstitialAdClicked(String message) {
        dispatch(decode(new byte[]{
        }, ""), message);
    }

    @Override
    public void onPurchaseFailed(String message) {
        dispatch(decode(new byte[]{
        }, ""), message);
    }

    @Override
    public void onEventTrackingFailed(String eventName) {
        // The event name argument is not sent; the message is always empty.
        dispatch(decode(new byte[]{}, ""), "");
    }

    @Override
    public void onEventTrackingSuccess(String eventName) {
        dispatch(decode(new byte[]{}, ""), "");
    }

    @Override
    public void onSessionStarted(String eventName) {
        dispatch(decode(new byte[]{}, ""), "");
    }

    @Override
    public boolean onInstallsReceived(List<ProductItem> attribution) {
        // The list is serialised as a JSON array; a null list becomes the text null.
        return dispatch(decode(new byte[]{}, ""),
                GSON.toJson(attribution));
    }

    @Override
    public boolean onAttributionsReceived(List<UnownedProduct> attribution) {
        return dispatch(decode(new byte[]{}, ""),
                GSON.toJson(attribution));
    }

    @Override
    public boolean onPurchasesReceived(List<ProductItem> attribution) {
        return dispatch(decode(new byte[]{}, ""),
                GSON.toJson(attribution));
    }

    @Override
    public boolean onSessionsReceived(List<OwnedProduct> attribution) {
        return dispatch(decode(new byte[]{}, ""),
                GSON.toJson(attribution));
    }

    @Override
    public boolean onCustomEvent(String eventName) {
        return dispatch(decode(new byte[]{}, ""), eventName);
    }

    @Override
    public boolean setAppUserId(String appUserId) {
        return dispatch(decode(new byte[]{}, ""), appUserId);
    }

    @Override
    public boolean setCurrencyCode(String currencyCode) {
        return dispatch(decode(new byte[]{}, ""), currencyCode);
    }

    @Override
    public boolean onValidationResult(String result) {
        return dispatch(decode(new byte[]{
        }, ""), result);
    }
}
