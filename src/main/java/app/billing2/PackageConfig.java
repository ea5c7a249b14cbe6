/*
 * Holds four decoded string constants and checks the app's identity: isTargetPackage returns true
 * when the context's package name equals either of two decoded names, and TextUtils.equals lets a
 * null compare without throwing.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import strings.StringDecoder;

public final class PackageConfig {

  public static final String PRIMARY_VALUE = StringDecoder.decode(new byte[]{}, "");
  public static final String SECONDARY_VALUE = StringDecoder.decode(new byte[]{}, "");
  public static final String TERTIARY_VALUE = StringDecoder.decode(new byte[]{}, "");
  public static final String QUATERNARY_VALUE = StringDecoder.decode(new byte[]{}, "");

  public static boolean isTargetPackage(Context context) {
    return TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName()) ||
            TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName());
  }
}
