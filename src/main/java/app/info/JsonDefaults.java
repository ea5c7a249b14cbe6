/*
 * Static lookups that read one typed value from a JSONObject and fall back to the caller's default
 * instead of throwing, so callers can read optional or badly typed fields in one line.
 */
package app.info;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDefaults {

    public static int getInt(JSONObject json, String key, int defaultValue) {
        try {
            // The has check sends absent keys straight to the default; a key mapped to JSON null
            // still passes it, and the typed getter then throws, so null values also yield the
            // default.
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        try {
            if (json.has(key)) {
                return json.getLong(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        try {
            if (json.has(key)) {
                return json.getDouble(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        try {
            if (json.has(key)) {
                return json.getJSONArray(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        try {
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
        } catch (Exception ignore) {}
        return defaultValue;
    }
}
