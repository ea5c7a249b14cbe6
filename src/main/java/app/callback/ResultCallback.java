/*
 * Declares a callback that receives a billing service and a JSON result.
 */
package app.callback;

import org.json.JSONObject;

public interface ResultCallback {
    public void onResult(BillingService service, JSONObject data);
}
