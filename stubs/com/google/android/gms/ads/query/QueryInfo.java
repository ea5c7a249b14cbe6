// Stand-in for the ads SDK's signal query: generated on the main looper from the app, the ad format
// and a serial number; it fails while the device reports no network.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {
    private static int generated = 0;
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The request is ignored here, and the query is built locally rather than by the SDK.
     */
    public static void generate(final Context context, final AdFormat format, AdRequest request,
                                final QueryInfoGenerationCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    callback.onFailure("no network");
                } else {
                    // The query is a readable package, format and counter string, whereas the real
                    // SDK returns an opaque signal string.
                    callback.onSuccess(new QueryInfo(context.getPackageName() + "/" + format.name().toLowerCase()
                            + "/" + (++generated)));
                }
            }
        });
    }
}
