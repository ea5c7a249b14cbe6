package app.billing2;

import android.util.Log;

@SuppressWarnings({"UnusedDeclaration"})
class Logger {
  private static boolean DEBUG = true;

  public static void setDebug(boolean b) {
    DEBUG = b;
  }

  public static void d(String tag, String mgs) {
    if (!DEBUG) return;
    Log.d(tag, mgs);
  }

  public static void v(String tag, String mgs) {
    if (!DEBUG) return;
    Log.v(tag, mgs);
  }

  public static void e(String tag, String mgs) {
    if (!DEBUG) return;
    Log.e(tag, mgs);
  }
}
