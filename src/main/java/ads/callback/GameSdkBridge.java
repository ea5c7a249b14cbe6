/*
 * Static entry points that the game layer calls to reach native services: ads, analytics, billing,
 * network and locale queries, server time, vibration and the store page. Each method logs through
 * TAG and then forwards to a singleton or static helper (AdManager, EventTracker, PurchaseManager,
 * DataManager, VibrationHelper and others). Queries either return their value directly or, in the
 * matching ...Callback variant, compute the same value and pass it to
 * ExportJavaFunction.CallBackToJS with the caller's callBackObj. Work that shows ads, records
 * MobclickAgent events, vibrates or opens the store is posted to the handler from
 * DeviceInfo.getHandler(), so those methods return before the work runs. The only shared state is
 * the static TAG and the single GSON instance.
 */
package ads.callback;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.appsflyer.DeviceInfo;
import com.appsflyer.ErrorReporter;
import com.appsflyer.MediationDebugger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.connection2.EventTracker;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing2.BillingFacade;

import com.google.gson.reflect.TypeToken;

import ads.AdManager;
import app.billing.DataManager;
import app.billing.PurchaseManager;
import app.billing.ServerClock;
import app.info.AppInfoUtils;
import app.info.AppUtils;
import app.info.LaunchMask;
import app.info.NetworkUtils;
import app.info.VibrationHelper;
import info.SessionHelper;
import lifecycle.AppSession;

import strings.StringDecoder;

public class GameSdkBridge {
    /**
     * Log tag used by every method in the class; it is static but not final.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * One Gson instance shared by all calls; only the JSON overload of logEventNormal uses it to
     * parse parameters.
     */
    private static final Gson GSON = new Gson();

    // ============================================================
    // App
    // ============================================================

    public static void init(String s) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Set on the caller's thread so the flag is already true when init returns, while the
        // remaining start-up work waits on the handler.
        ActivityTracker.getInstance().sdkStarted = true;
        // After a 10 ms delay, these steps run in this order on the handler: start the session,
        // deliver any callbacks that CallbackDispatcher queued, then dismiss the launch mask, so
        // the mask stays up until the pending callbacks have been flushed. The argument s is not
        // used.
        DeviceInfo.getHandler().postDelayed(new Runnable() {
            public void run() {
                SessionHelper.getInstance().start();
                CallbackDispatcher.getInstance().flushPending();
                LaunchMask.getInstance().dismiss();
            }
        }, 10);
    }

    // ============================================================
    // User
    // ============================================================

    public static void onLoginSuccess(String provider, String userId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Runs on the caller's thread with no posting and no checks on provider or userId.
        EventTracker.onLoginSuccess(provider, userId);
    }

    // ============================================================
    // Ads
    // ============================================================

    public static boolean hasRewardedVideoAd(String placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Synchronous check; this returns AdManager's answer for the given placement at the moment
        // of the call.
        return AdManager.getInstance().hasRewardedVideo(placement);
    }

    public static void hasRewardedVideoAdCallback(Object callBackObj, String placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        boolean hasVideo = AdManager.getInstance().hasRewardedVideo(placement);
        // Performs the same check as hasRewardedVideoAd but hands the boolean to CallBackToJS
        // together with callBackObj instead of returning it.
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), hasVideo);
    }

    public static void showRewardedVideoAd(String  placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Posted, so this method returns before the ad is shown and gives the caller no result;
        // any outcome comes from AdManager itself.
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                AdManager.getInstance().showRewardedVideo(placement);
            }
        });
    }

    public static boolean hasInterstitialAd(String placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        return AdManager.getInstance().hasInterstitialAd(placement);
    }

    public static void hasInterstitialAdCallback(Object callBackObj, String placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Mirrors hasInterstitialAd; the result goes out through CallBackToJS rather than a return
        // value.
        boolean hasInter = AdManager.getInstance().hasInterstitialAd(placement);
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), hasInter);
    }

    public static void showInterstitialAd(String placement) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                AdManager.getInstance().showInterstitialAd(placement);
            }
        });
    }

    /**
     * The position is passed to AdManager unchanged; its allowed values are set there.
     */
    public static void showBannerAd(int position) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                AdManager.getInstance().showBannerAd(position);
            }
        });
    }

    public static void dismissBannerAd() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                // Hiding is also posted, so a show and a dismiss made in quick succession run in
                // the order they were called.
                AdManager.getInstance().hideBanner();
            }
        });
    }

    // ============================================================
    // Analytics
    // ============================================================

    public static void logEvent(String eventName) {
        // The one-argument form always logs synchronously (isAsync false).
        logEvent(eventName, false);
    }

    public static void logEvent(String eventName, boolean isAsync) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ eventName+ StringDecoder.decode(new byte[]{}, "") + isAsync);
        // Calling equals on the decoded constant drops events whose name matches it, and a null
        // eventName does not throw here.
        if (StringDecoder.decode(new byte[]{}, "").equals(eventName)) return;
        // Each call counts exactly one occurrence; isAsync is passed through to EventTracker.
        EventTracker.logCountAsync(eventName, 1, isAsync);
    }

    public static void logEventStatus(String eventName, String value) {
        logEventStatus(eventName, value, false);
    }

    public static void logEventStatus(String eventName, String value, boolean isAsync) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ eventName +
                StringDecoder.decode(new byte[]{}, "")+ value + StringDecoder.decode(new byte[]{}, "") + isAsync);
        // The same name filter as logEvent, applied before the name/value pair is sent.
        if (StringDecoder.decode(new byte[]{}, "").equals(eventName)) return;
        EventTracker.logPairAsync(eventName, value, isAsync);
    }

    public static void logEventNormal(String eventName, String paramsJson) {
        logEventNormal(eventName, paramsJson, false);
    }

    public static void logEventNormal(String eventName, String paramsJson, boolean isAsync) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ eventName + StringDecoder.decode(new byte[]{}, "") + isAsync);
        // A null or empty parameter string logs an error and records nothing, rather than sending
        // an event without parameters.
        if(TextUtils.isEmpty(paramsJson)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        try {
            // Gson parses into HashMap<String, Object>, so JSON numbers arrive as Double (for
            // example {"level":3} gives level = 3.0) and nested objects become maps; malformed
            // JSON, or any exception from EventTracker, is caught and printed, and the event is
            // dropped.
            EventTracker.logMapAsync(eventName,  GSON.fromJson(paramsJson, new TypeToken<HashMap<String, Object>>() {}.getType()), isAsync);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logEventNormal(String eventName, Map<String, Object> params) {
        logEventNormal(eventName, params, false);
    }

    public static void logEventNormal(String eventName, Map<String, Object> params, boolean isAsync) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + isAsync);
        // Unlike the JSON overload, this one does no null or empty check and passes params to
        // EventTracker as given.
        EventTracker.logMapAsync(eventName, params, isAsync);
    }

    // ============================================================
    // Debug：注意是public
    // ============================================================
    public static void setLogDebug(boolean bEnable) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ bEnable);
    }
    public static void reportError(String error) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Passes the error text to ErrorReporter on the caller's thread.
        ErrorReporter.reportError(error);
    }
    public static void onEvent(final String eventId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // eventId is captured as final so the posted runnable can send it later through
        // MobclickAgent with DeviceInfo's context.
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                MobclickAgent.onEvent(DeviceInfo.getContext(), eventId);
            }
        });
    }

    public static void onEvent(final String eventId, final String label) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                MobclickAgent.onEvent(DeviceInfo.getContext(), eventId, label);
            }
        });
    }

    public static void onEventMap(final String eventId, final String paramsJson) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The JSON is parsed on the caller's thread; if AppUtils.jsonToMap returns null, nothing
        // is posted and the event is lost.
        final Map<String, String> map = AppUtils.jsonToMap(paramsJson);
        if (null != map) {
            DeviceInfo.getHandler().post(new Runnable() {
                public void run() {
                    MobclickAgent.onEvent(DeviceInfo.getContext(), eventId, map);
                }
            });
        }
    }

    public static void onEventMap(final String eventId, final Map<String, String> map) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // A null map is silently ignored; otherwise the map object itself is handed to the posted
        // runnable.
        if (null != map) {
            DeviceInfo.getHandler().post(new Runnable() {
                public void run() {
                    MobclickAgent.onEvent(DeviceInfo.getContext(), eventId, map);
                }
            });
        }
    }

    public static void onEventValue(final String eventId, final String paramsJson, final int value) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        final Map<String, String> map = AppUtils.jsonToMap(paramsJson);
        // When parsing gives null, an empty HashMap is used instead, so the event is still
        // recorded with its value and no attributes.
        Map<String, String> mapCb = map;
        if(null == map) {
            mapCb = new HashMap<>();
        }
        onEventValue(eventId, mapCb, value);
    }

    public static void onEventValue(final String eventId, final Map<String, String> map, final int value) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Calls coming from the JSON overload always reach this point with a non-null map; direct
        // callers passing null record nothing.
        if (null != map) {
            DeviceInfo.getHandler().post(new Runnable() {
                public void run() {
                    MobclickAgent.onEventValue(DeviceInfo.getContext(), eventId, map, value);
                }
            });
        }
    }
    // ============================================================
    // 打印日志
    // ============================================================
    public static void gameLog(String message) {
        // The caller's message becomes the whole log text, with no prefix added.
        Log.v(TAG, message);
    }

    // ============================================================
    // Purchases
    // ============================================================

    public static boolean isBillingInitSuccess() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reports PurchaseManager's current init state; this does not start or retry billing
        // set-up.
        return PurchaseManager.getInstance().isBillingInitSuccess();
    }

    public static void isBillingInitSuccessCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        boolean success = PurchaseManager.getInstance().isBillingInitSuccess();
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), success);
    }

    public static void launchBillingFlow(String p) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + p);
        // Purchases are started through BillingFacade, while consumption below goes through
        // PurchaseManager.
        BillingFacade.launchBillingFlow(p);
    }

    public static void consumeBillingIapPurchase(String sOrderId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + sOrderId);
        // The order id is forwarded as given, with no check for null or empty.
        PurchaseManager.getInstance().consumeBillingIapPurchase(sOrderId);
    }

    // ============================================================
    // 工具
    // ============================================================
    public static boolean isNetworkAvailable() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Uses DeviceInfo's context, so connectivity is checked at call time rather than cached.
        return NetworkUtils.isNetworkConnected(DeviceInfo.getContext());
    }

    public static void isNetworkAvailableCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        boolean available = NetworkUtils.isNetworkConnected(DeviceInfo.getContext());
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), available);
    }

    public static String countryLanguageCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Locale.toString yields language, country and any variant or script joined by
        // underscores, for example "en_US".
        String code = DeviceInfo.getContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
        if (!TextUtils.isEmpty(code)) {
            // The code is normalised by replacing one decoded separator with another and splitting
            // on a decoded separator; when the split gives more than two parts, only the first two
            // are kept and joined again, and with two or fewer parts the replaced string is
            // returned as is.
            code = code.replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            String[] codeArr = code.split(StringDecoder.decode(new byte[]{}, ""));
            if (codeArr.length > 2) {
                code = codeArr[0] + StringDecoder.decode(new byte[]{}, "") + codeArr[1];
            }
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ code);
        return code;
    }

    public static void countryLanguageCodeCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reuses countryLanguageCode, so its normalisation and logging also happen for the
        // callback form.
        String country = countryLanguageCode();
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), country);
    }

    public static String countryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // This comes from the JVM default locale, which may differ from the resource configuration
        // used by countryLanguageCode.
        String country = Locale.getDefault().getCountry();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")+ country);
        return country;
    }

    public static void countryCodeCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        String country = countryCode();
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), country);
    }

    public static String ipCountryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Read from AppSession rather than the device locale, so this can differ from countryCode.
        String countryCode = AppSession.getInstance().getCountryCode();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + countryCode);
        return countryCode;
    }

    public static void ipCountryCodeCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        String countryCode = AppSession.getInstance().getCountryCode();
        ExportJavaFunction.CallBackToJS(callBackObj,StringDecoder.decode(new byte[]{}, ""),countryCode);
    }

    public static float serverTimeMillis() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        return ServerClock.getInstance().getServerTime();
    }

    public static long serverTimeMillisLong() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Same source as serverTimeMillis, returned as a long.
        return ServerClock.getInstance().getServerTime();
    }

    public static void serverTimeMillisCallback(Object callBackObj) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        long serverTime = ServerClock.getInstance().getServerTime();
        // The long value is passed to CallBackToJS unchanged.
        ExportJavaFunction.CallBackToJS(callBackObj, StringDecoder.decode(new byte[]{}, ""), serverTime);
    }

    public static void showMediationDebugger() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Any exception from showing the debugger on ActivityTracker's current activity is caught
        // and printed, so the caller never sees it.
        try {
            MediationDebugger.show(ActivityTracker.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duration and amplitude go to VibrationHelper unchanged; nothing is logged for this call.
     */
    public static void vibrateOneShot(final  int duration, final  int amplitude) {
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                VibrationHelper.vibrateOneShot(DeviceInfo.getContext(), duration, amplitude);
            }
        });
    }

    public static void vibrateWaveform(final String pattern, final int repeat) {
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                // The pattern is a JSON string that VibrationHelper.vibrateFromJson parses; repeat
                // is passed through as given.
                VibrationHelper.vibrateFromJson(DeviceInfo.getContext(), pattern, repeat);
            }
        });
    }

    public static void vibrateCancel() {
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                VibrationHelper.cancelVibration(DeviceInfo.getContext());
            }
        });
    }

    public static void pMaxGetConfig(String ids) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        List<Integer> intIds = new ArrayList<>();
        try {
            // Expects a JSON object that holds an integer array under a decoded key. Elements are
            // cast to Integer one by one, and the first failure ends the loop but keeps the ids
            // read so far: for the array [5,"x",7], the cast fails on "x", so only [5] is
            // requested.
            JSONObject json = new JSONObject(ids);
            JSONArray idsArray = json.getJSONArray(StringDecoder.decode(new byte[]{90,88,13,7,111,8,93,68}, ""));
            for (int i = 0; i < idsArray.length(); i++) {
                intIds.add((Integer) idsArray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed before any id was read, or the array was empty, DataManager is not
        // called.
        if (0 < intIds.size()) {
            DataManager.getInstance().requestItems(intIds);
        }
    }

    public static void pMaxCreate(int id, String value, String extraValue) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // value is always stored, null included, since HashMap accepts null values; extraValue
            // is added under a second decoded key only when it is non-null and non-empty.
            Map<String, String> map = new HashMap<>();
            map.put(StringDecoder.decode(new byte[]{}, ""), value);
            if(!TextUtils.isEmpty(extraValue)) {
                map.put(StringDecoder.decode(new byte[]{}, ""), extraValue);
            }
            DataManager.getInstance().trackEvent(id, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void stuffCreate(int id, String value) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Exceptions from DataManager are caught and printed, so a failed send is never
            // reported to the caller.
            DataManager.getInstance().sendEvent(id, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryPurchases() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Asks DataManager to refresh purchases; the outcome is handled there, and this method
        // returns nothing.
        DataManager.getInstance().requestRefresh();
    }

    public static void orderHistory(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The raw JSON is handed to DataManager without any parsing or checking here.
        DataManager.getInstance().loadFromJson(json);
    }

    public static void updateOrderState(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The same pattern as orderHistory: DataManager parses the JSON and acts on it.
        DataManager.getInstance().parseAndPost(json);
    }

    public static void openAppInPlay(String packageName) {
        DeviceInfo.getHandler().post(new Runnable() {
            public void run() {
                // A null or empty packageName falls back to this app's own package name; the store
                // is opened from ActivityTracker's activity, and the device id from AppSession is
                // passed along.
                String application = TextUtils.isEmpty(packageName) ? AppInfoUtils.getPackageName(DeviceInfo.getContext()) : packageName;
                AppUtils.openMarket(ActivityTracker.getInstance().activity, application, AppSession.getInstance().getDeviceId());
            }
        });
    }
}
