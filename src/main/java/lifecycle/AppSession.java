/*
 * A singleton that reads two device facts on each call: the network country code through the
 * telephony service, and the device id from NetworkUtils.getUtdid.
 */
package lifecycle;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.appsflyer.DeviceInfo;

import java.util.Locale;

import app.info.NetworkUtils;

/** What this device's session is known by: the country of the network it is on, and its device id. */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    // The country code of the mobile network the device is on, "" when it isn't on one.
    public String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) DeviceInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        // Locale.ROOT keeps the upper-casing the same in every device locale, e.g. "us" gives
        // "US"; no telephony service or no code gives "".
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    public String getDeviceId() {
        return NetworkUtils.getUtdid();
    }
}
