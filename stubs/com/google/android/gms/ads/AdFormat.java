// Stand-in for the ads SDK's ad formats that a signal query is asked for.
package com.google.android.gms.ads;

/**
 * Only two of the SDK's formats are here; the real enum also has banner and native.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
