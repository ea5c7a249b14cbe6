/*
 * Singleton that wraps a BillingClientWrapper and turns its callbacks into BillingListener events.
 * init creates the client. updateSkus records SKUs per type, clears a done flag and queries their
 * details, and the query callbacks set the flags again, calling onBillingReady once both are true.
 * Purchase updates are filtered against the recorded SKU sets and forwarded as restore data for
 * subscriptions or as purchase data for in-app items. purchase and the price getters need init to
 * have run, and disconnect drops the client.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import strings.StringDecoder;

import app.connection2.EventTracker;

class BillingManager implements BillingClientWrapper.PurchaseListener{

  /**
   * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's
   * class-initialization lock means concurrent first calls all see the same instance.
   */
  private static final class InstanceHolder {
    static final BillingManager INSTANCE = new BillingManager();
  }

  private static String TAG = StringDecoder.decode(new byte[]{}, "");

  private BillingClientWrapper billingClient;

  /**
   * Both flags start true, so isBillingInitSuccess can report success once the client is ready
   * even if updateSkus was never called; updateSkus clears only the flag for the array it
   * receives.
   */
  private boolean inAppQueryDone = true;
  private boolean subsQueryDone = true;

  /**
   * SKUs accumulate across updateSkus calls and are never removed; onPurchaseUpdated forwards only
   * purchases whose SKU appears in one of these sets.
   */
  private Set<String> inAppSkus = new ArraySet<>();
  private Set<String> subsSkus = new ArraySet<>();

  private BillingManager() {
  }

  public static BillingManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public boolean isBillingInitSuccess() {
    return billingClient != null
        && billingClient.isReady()
        && inAppQueryDone && subsQueryDone;
  }

  /**
   * Needs init to have run and disconnect not to have run since, because billingClient is
   * dereferenced directly.
   */
  public boolean purchase(String sku) {
    return billingClient.purchase(sku);
  }

  public void refreshPurchases() {
    // Runs only when the wrapper reports response state 0, which is stricter than querySkuDetails,
    // where any state above UNSET_RESPONSE is accepted; it requests purchases for two SKU types.
    if (billingClient != null && billingClient.getResponseState() == 0) {
      billingClient.queryPurchasesAsync(StringDecoder.decode(new byte[]{}, ""));
      billingClient.queryPurchasesAsync(StringDecoder.decode(new byte[]{}, ""));
    }
  }

  /**
   * A null array leaves its set and flag alone; for example, updateSkus(arr, null) clears only
   * inAppQueryDone, so readiness then waits on that single query.
   */
  public void updateSkus(String[] inApp, String[] subs) {
    if (inApp != null) {
      inAppSkus.addAll(Arrays.asList(inApp));
      inAppQueryDone = false;
      querySkuDetails(StringDecoder.decode(new byte[]{}, ""), inApp);
    }
    if (subs != null) {
      subsSkus.addAll(Arrays.asList(subs));
      subsQueryDone = false;
      querySkuDetails(StringDecoder.decode(new byte[]{}, ""), subs);
    }
  }

  private void querySkuDetails(final String skuType, String[] skus) {
    // With no response state yet, no query is sent and the flag cleared by updateSkus stays false,
    // so isBillingInitSuccess reports false until a later updateSkus query succeeds.
    if (billingClient != null && billingClient.getResponseState() > BillingClientWrapper.UNSET_RESPONSE) {
      ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
      billingClient.querySkuDetails(skuType, skuList, new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
          if (result.getResponseCode() != 0) {
            Logger.debug( StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + skuType + StringDecoder.decode(new byte[]{}, "") + result.getResponseCode() + StringDecoder.decode(new byte[]{}, "") + result.getDebugMessage());
          } else {
            // A match with this decoded type sets the in-app flag; any other type counts as the
            // subscription query.
            if (TextUtils.equals(skuType, StringDecoder.decode(new byte[]{}, ""))) {
              inAppQueryDone = true;
            } else {
              subsQueryDone = true;
            }
          }
          // This check also runs after failures, but a failed query leaves its own flag false, so
          // readiness waits for a later success; each success that finds both flags true calls
          // onBillingReady again.
          if (inAppQueryDone && subsQueryDone) {
            BillingState.listener.onBillingReady();
          }
        }
      });
    }
  }

  @Override
  public void onConnected() {

  }

  @Override
  public void onConsumed(String purchaseToken, int responseCode) {
    Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseToken + StringDecoder.decode(new byte[]{}, "") + responseCode);
  }

  @Override
  public void onPurchaseUpdated(Purchase purchase) {
    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + purchase.getSku());
    Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + purchase.toString());
    // Purchases without a SKU are logged and dropped before either set is consulted.
    if (TextUtils.isEmpty(purchase.getSku())) {
      Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    // A subscription whose SKU isn't in subsSkus falls through to the in-app check; a SKU in
    // neither set is ignored without any callback.
    if (billingClient.isSubscription(purchase) && subsSkus.contains(purchase.getSku())) {
      Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
      EventTracker.logCountAsync(StringDecoder.decode(new byte[]{}, ""), 1, true);
      String myPurchase = "";
      // Adds the activity's package name to the purchase JSON; if parsing or the put throws,
      // onRestoreData still runs but receives an empty string.
      try {
        JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
        jsonObject.put(StringDecoder.decode(new byte[]{}, ""), BillingState.activity.getPackageName());
        myPurchase = jsonObject.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
      BillingState.listener.onRestoreData(myPurchase);
    } else if (inAppSkus.contains(purchase.getSku())) {
      Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
      EventTracker.logCountAsync(StringDecoder.decode(new byte[]{}, ""), 1, true);
      // Unlike the subscription branch, in-app purchases pass the unmodified JSON together with
      // its signature.
      BillingState.listener.onPurchaseData(purchase.getOriginalJson(), purchase.getSignature());
    }
  }

  @Override
  public void onResponseCode(int responseCode) {
    BillingState.listener.onBillingError(responseCode);
  }

  public void init(Activity activity) {
    billingClient = new BillingClientWrapper(activity, this);
  }

  public boolean isSubscribed(final String sku) {
    return billingClient != null && billingClient.isSubscriptionSku(sku);
  }

  /**
   * Destroys and nulls the client; the guarded methods then return false or do nothing until init
   * runs again.
   */
  public void disconnect(Activity activity) {
    if (billingClient != null) {
      billingClient.destroy();
      billingClient = null;
    }
  }

  public void onResume(Activity activity) {

  }

  public String getPrice(String sku) {
    return billingClient.getPrice(sku);
  }

  public String getDescription(String sku) {
    return billingClient.getDescription(sku);
  }

  public long getPriceAmountMicros(String sku) {
    return billingClient.getPriceAmountMicros(sku);
  }

  public String getPriceCurrencyCode(String sku) {
    return billingClient.getPriceCurrencyCode(sku);
  }
}
