/*
 * Static helpers around one lazily created private SharedPreferences file and around JSONObject
 * puts. Each setter writes one key and commits it synchronously. Each getter returns the given
 * default when the context is null or the key is absent. The preferences instance is cached on
 * first use, so the context passed in that first call picks the file for the rest of the process.
 * The JSON helpers print a JSONException's stack trace and do not rethrow it.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

/**
 * Suppresses the lint warning about commit over apply, because every write here commits
 * synchronously.
 */
@SuppressLint("ApplySharedPref")
public class PrefsStore {

    private static SharedPreferences sharedPrefs;

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * instances. The file name is the package name followed by a decoded suffix.
     */
    private synchronized static SharedPreferences getPrefs(final Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(context.getPackageName() + StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public static void setInt(final Context ctx, final String key, final int value) {
        // A null context turns the write into a silent no-op.
        if (ctx == null) return;
        // commit blocks until the value is written to disk, so frequent calls from the main thread
        // stall it.
        getPrefs(ctx).edit().putInt(key, value).commit();
    }

    public static void setFloat(final Context ctx, final String key, final float value) {
        if (ctx == null) return;
        getPrefs(ctx).edit().putFloat(key, value).commit();
    }

    public static void setLong(final Context ctx, final String key, final long value) {
        if (ctx == null) return;
        getPrefs(ctx).edit().putLong(key, value).commit();
    }

    public static void setString(final Context ctx, final String key, final String value) {
        if (ctx == null) return;
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public static void setBoolean(final Context ctx, final String key, final boolean value) {
        if (ctx == null) return;
        getPrefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static int getInt(final Context ctx, final String key, final int defaultValue) {
        if (ctx == null) return defaultValue;
        return getPrefs(ctx).getInt(key, defaultValue);
    }

    public static float getFloat(final Context ctx, final String key, final float defaultValue) {
        if (ctx == null) return defaultValue;
        return getPrefs(ctx).getFloat(key, defaultValue);
    }

    public static long getLong(final Context ctx, final String key, final long defaultValue) {
        if (ctx == null) return defaultValue;
        return getPrefs(ctx).getLong(key, defaultValue);
    }

    public static String getString(final Context ctx, final String key, final String defaultValue) {
        if (ctx == null) return defaultValue;
        return getPrefs(ctx).getString(key, defaultValue);
    }

    /**
     * The boxed default is unboxed for SharedPreferences.getBoolean, so with a non-null context a
     * null default throws NullPointerException.
     */
    public static Boolean getBoolean(final Context ctx, final String key, final Boolean defaultValue) {
        if (ctx == null) return defaultValue;
        return getPrefs(ctx).getBoolean(key, defaultValue);
    }

    /**
     * Проверяет флаг debuggable приложения
     */
    public static boolean isDebug(Context context) {
        // Non-zero only when the FLAG_DEBUGGABLE bit is set in the application's flags.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static void putJsonObject(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonString(JSONObject obj, String key, String value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonBoolean(JSONObject obj, String key, boolean value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonLong(JSONObject obj, String key, long value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonInt(JSONObject obj, String key, int value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with a JSONException, which is printed here
     * and not rethrown.
     */
    public static void putJsonDouble(JSONObject obj, String key, double value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
