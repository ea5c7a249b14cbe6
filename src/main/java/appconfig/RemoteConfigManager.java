/*
 * Keeps one config manifest in memory, loading it lazily from a file when none is set.
 * storeConfigJson extracts a nested object from a response JSON and writes it to that file, which
 * loadConfig later parses into a manifest. applyConfig takes the config from a response, then
 * flattens its metadata into one value per key and hands the result to
 * AttributionTracker.setUserInfo. getSampleRate reads only the in-memory config.
 */
package appconfig;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.appsflyer.DeviceInfo;
import app.info.AppUtils;
import model.AppInfo;
import app.store.AppConfig;
import strings.StringDecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigManager
{
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final RemoteConfigManager instance;

    static {
        instance = new RemoteConfigManager();
    }

    public static RemoteConfigManager getInstance(){
        return instance;
    }

    private AppConfig.Manifest config = null;

    private String cacheKey = "";

    public void applyConfig(final AppInfo res){
        // A response without data leaves the current config untouched.
        if(res.data == null) return;
        // A response without config keeps the previous one, or lets getConfig load it from file.
        if(res.data.config != null) config = res.data.config;

        final AppConfig.Manifest cfg = getConfig();
        // A manifest without a version is treated as absent.
        if(cfg == null || cfg.version == null) return;
        try {
            // config is non-null here because getConfig assigned it; a null metadata map throws
            // and is silently caught below.
            final Iterator<Map.Entry<String, Map<String, String>>> it = config.metadata.entrySet().iterator();
            Map<String, String> userInfo = new HashMap<>();

            while (it.hasNext())
            {
                Map.Entry<String, Map<String, String>> entry = it.next();
                // Each entry contributes the value under one fixed inner key, so {a:{k:"1"}}
                // becomes {a:"1"}; a missing inner key stores null.
                userInfo.put(entry.getKey(), entry.getValue().get(StringDecoder.decode(new byte[]{}, "")));
            }

            // An empty result does not call setUserInfo.
            if(!userInfo.isEmpty()) {
                com.appsflyer.AttributionTracker.setUserInfo(userInfo);
            }
        } catch (Exception ee) {

        }
    }

    public void storeConfigJson(String json){
        try {
            // Invalid JSON or a missing outer object is caught by the outer handler.
            final JSONObject obj = new JSONObject(json);
            JSONObject data = obj.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            try {
                if(data.has(StringDecoder.decode(new byte[]{}, ""))){
                    final JSONObject cfg = data.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    // getString throws when the field is absent, which the inner handler catches,
                    // so nothing is written.
                    if(!TextUtils.isEmpty(cfg.getString(StringDecoder.decode(new byte[]{}, "")))){
                        // json is replaced by the nested object alone, so the file holds exactly
                        // what loadConfig parses as a Manifest.
                        json = cfg.toString();
                        if(!TextUtils.isEmpty(json))
                            AppUtils.writeFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), json, true);
                    }
                }
            } catch (Exception ee){
                ee.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public AppConfig.Manifest getConfig(){
        // When the file is missing or invalid this stays null, and the next call reads the file
        // again.
        if(config == null){
            config = loadConfig();
        }
        return config;
    }

    public float getSampleRate(){
        try {
            // getConfig is not called here, so this returns 0 until something has loaded the
            // config.
            if (config != null && config.ratio != null) {
                return config.ratio.scale;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private AppConfig.Manifest loadConfig() {
        final String configJson = AppUtils.readFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
        if(!TextUtils.isEmpty(configJson)){
            // Gson exceptions on malformed content are not caught here and reach the caller.
            AppConfig.Manifest manifest = new Gson().fromJson(configJson, AppConfig.Manifest.class);
            // Content without a version yields null, the same as no file.
            if(manifest != null && manifest.version != null)
                return manifest;
        }
        return null;
    }
}
