/*
 * Logcat wrappers that all go silent after setDebug(false); DEBUG starts true, so debug, verbose
 * and error log by default.
 */
package app.billing2;

import android.util.Log;

@SuppressWarnings({"UnusedDeclaration"})
class Logger {
  private static boolean DEBUG = true;

  public static void setDebug(boolean b) {
    DEBUG = b;
  }

  public static void debug(String tag, String msg) {
    if (!DEBUG) return;
    Log.d(tag, msg);
  }

  public static void verbose(String tag, String msg) {
    if (!DEBUG) return;
    Log.v(tag, msg);
  }

  public static void error(String tag, String msg) {
    if (!DEBUG) return;
    Log.e(tag, msg);
  }
}
