/*
 * Reports ad events from the ad wrappers to analytics. trackAdEvent is the entry point. It turns
 * the ad's mediation network name into a reporting name through mapNetworkName, logs a detailed
 * value event through EventTracker, then hands a shorter event to sendTrackingEvent. That method
 * builds one event name from the action and the format and sends it to two sinks in turn: a direct
 * AttributionTracker call, then a static method found by reflection. Each sink sits in its own try
 * block, so a failure in one does not stop the other. TAG is the only shared state.
 */
package jd;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.appsflyer.DeviceInfo;
import app.connection2.EventTracker;
import strings.StringDecoder;

public class AdTracker {
    /**
     * Log tag read only by mapNetworkName's message for unmapped names; it is set once when the
     * class initializes.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    // Per-event hook; currently does nothing.
    private static void onTrackingEvent(String adType, String action) {
    }

    // Maps a mediation network name to its reporting name; unknown names are returned unchanged.
    public static String mapNetworkName(String networkName) {
        // Switches on hashCode first, so each name costs one integer switch plus at most one
        // string comparison. Every case breaks instead of falling through, so a name is compared
        // only with the single candidate that shares its hash. A null name throws
        // NullPointerException here. Example: "ABC" hashes to 65*961 + 66*31 + 67 = 64578, which
        // matches no case, so control goes to default.
        switch (networkName.hashCode()) {
            case -2118473762:
                // Equal hashes do not prove equal strings, so this check rejects a colliding name;
                // the rejected name breaks out and is handled like an unknown one below.
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -2101398755:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -2101048242:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1911674237:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1815097323:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1797095055:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1721428911:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1654014959:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1164953351:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -885611305:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -795510179:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -792031545:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case -513187163:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2336756:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2390490:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2424269:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2581482:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 149942051:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 561774310:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 822154038:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1214795319:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1536087374:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1553154373:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2015979731:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, "")))
                    return StringDecoder.decode(new byte[]{}, "");
                break;
            default:
                break;
        }
        // Reached for every name that matched no case, including hash collisions; the name is
        // logged after a fixed prefix and passed through as is.
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + networkName);
        return networkName;
    }
    public static void trackAdEvent(String adFormat, String action, MaxAd maxAd) {
        // maxAd must be non-null; its network name is mapped once and reused for both the detailed
        // log and the simpler event.
        String network = mapNetworkName(maxAd.getNetworkName());
        // The ad unit id fills two argument slots here, alongside the action, format, revenue,
        // mapped network and creative id.
        EventTracker.logValueWithParams(StringDecoder.decode(new byte[]{}, ""), action,
                maxAd.getAdUnitId(),
                StringDecoder.decode(new byte[]{}, ""),
                adFormat, maxAd.getRevenue(), StringDecoder.decode(new byte[]{}, ""), maxAd.getAdUnitId(), network, maxAd.getCreativeId());
        sendTrackingEvent(action, adFormat, network);
    }
    private static void sendTrackingEvent(String action, String adType, String network) {
        onTrackingEvent(adType, action);
        // The event name joins the action, a fixed separator and the format, so both sinks below
        // receive the same name.
        String eventName = action + StringDecoder.decode(new byte[]{}, "") + adType;

        // Any exception here is printed and swallowed so the reflective call below still runs.
        try {
            com.appsflyer.AttributionTracker.logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Optional tracker, resolved by reflection so it works when the class is absent.
        try {
            // Looks up the class by name at run time and requires a public method taking (Context,
            // String, String); passing null as the invoke target works only if that method is
            // static.
            Class<?> clazz = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method method = clazz.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);
            method.invoke(null, DeviceInfo.getContext(), eventName, network);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
