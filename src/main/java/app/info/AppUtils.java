/*
 * Static helpers over Android context services: they read and write UTF-8 text files in the files
 * or cache folder, flatten a JSON object into strings, open a store page, collapse whitespace and
 * name the active network. The file, JSON and store helpers catch their own failures and then log
 * them or return a fallback value.
 */
package app.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppUtils {

    private static final String TAG = "AppUtils";

    // A file in the app's files folder (inFiles) or its cache folder; "" when it can't be read.
    public static String readFile(Context context, String name, boolean inFiles) {
        File file = new File(inFiles ? context.getFilesDir() : context.getCacheDir(), name);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length taken before reading. The loop repeats because
            // one read may fill only part of it, and it stops early at end of stream if the file
            // shrank, decoding only the bytes read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean writeFile(Context context, String name, String text, boolean inFiles) {
        File file = new File(inFiles ? context.getFilesDir() : context.getCacheDir(), name);
        // Opening the stream creates the file or cuts an existing one to zero length, so its old
        // text is gone even when the write then fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // A flat JSON object as a map of strings; null when the text is not a JSON object.
    public static Map<String, String> jsonToMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores every value as text, e.g. {"a":1,"b":{"c":true}} gives a="1"
                // and b={"c":true} as a string.
                map.put(key, obj.optString(key));
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "jsonToMap " + e);
            return null;
        }
    }

    // Opens the store page of packageName, with referrer (when given) for the store.
    public static void openMarket(Activity activity, String packageName, String referrer) {
        String url = "market://details?id=" + packageName;
        if (!TextUtils.isEmpty(referrer)) {
            // Uri.encode escapes the referrer so it stays one query value, e.g. "a=b&c" is added
            // as "a%3Db%26c".
            url += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles the market link, startActivity throws, and the catch below only logs
        // it.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openMarket " + e);
        }
    }

    public static String normalizeSpaces(String text) {
        // Trims both ends, then turns each run of whitespace into one space, e.g. "  a \t b\n"
        // gives "a b".
        return text.trim().replaceAll("\\s+", " ");
    }

    // The type name of the active network ("WIFI", "MOBILE"...), "" when there is none.
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
