/*
 * Provides static entry points that record the activity, listener and app id in BillingState and
 * pass each call on to the BillingManager singleton. init must come first, because the other calls
 * use the manager it sets up and the state it records. setAppId supplies the app id that purchase
 * events carry.
 */
package app.billing2;

import android.app.Activity;

/** The public face of BillingManager. */
public class BillingFacade {

  public static void init(Activity activity, BillingListener listener) {
    BillingState.activity = activity;
    BillingState.listener = listener;
    BillingManager.getInstance().init(activity);
  }

  public static void setAppId(String appId) {
    BillingState.appId = appId;
  }

  public static boolean isBillingInitSuccess() {
    return BillingManager.getInstance().isBillingInitSuccess();
  }

  public static void queryProducts(String[] inApp, String[] subs) {
    BillingManager.getInstance().updateSkus(inApp, subs);
  }

  public static String getProductPrice(String sku) {
    return BillingManager.getInstance().getPrice(sku);
  }

  public static String getProductTitle(String sku) {
    return BillingManager.getInstance().getDescription(sku);
  }

  /** Starts the store's purchase flow for a product whose details are known. */
  public static void launchBillingFlow(String sku) {
    BillingManager.getInstance().purchase(sku);
  }

  /**
   * Ownership is answered by the manager's isSubscribed for any sku.
   */
  public static boolean isProductOwned(String sku) {
    return BillingManager.getInstance().isSubscribed(sku);
  }

  /**
   * Asks the manager to refresh purchases; nothing is shut down here.
   */
  public static void release() {
    BillingManager.getInstance().refreshPurchases();
  }
}
