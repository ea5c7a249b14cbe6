/*
 * Static fields with no synchronisation, written by BillingFacade and read by the billing code;
 * each stays null until set.
 */
package app.billing2;

import android.app.Activity;

/** What the billing parts share: the activity the store works in, who hears the results, the app id. */
public class BillingState {
  public static Activity activity;
  public static BillingListener listener;
  public static String appId;
}
