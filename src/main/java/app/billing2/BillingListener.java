/*
 * Callbacks BillingManager uses to report purchases, restores, errors and readiness.
 */
package app.billing2;

public interface BillingListener {
  void onPurchaseData(String purchaseData, String signature);
  void onRestoreData(String purchaseData);

  void onBillingError(int errorCode);

  void onBillingReady();
}
