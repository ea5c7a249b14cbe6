/*
 * Keeps the latest payload in memory and persists its consent id in PrefsStore only if no id is
 * stored yet. The getters fall back to 0, an empty string, or the stored id when no payload is
 * set.
 */
package appconfig;

import android.text.TextUtils;

import com.appsflyer.DeviceInfo;
import app.config.PrefsStore;
import model.AppInfo;
import strings.StringDecoder;

public class TokenManager {
    private static TokenManager instance = new TokenManager();
    private AppInfo.Payload tokenInfo;

    public static TokenManager getInstance(){ return instance; }

    public void setTokenInfo(AppInfo.Payload clientInfo) {
        try {
            // tokenInfo is assigned before the consent id is read, so a payload with a null
            // consent is still kept; the resulting exception is only printed.
            this.tokenInfo = clientInfo;
            // Writing only when the stored string is empty keeps the first id ever saved.
            if(TextUtils.isEmpty(PrefsStore.getString(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), "")))
                PrefsStore.setString(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), clientInfo.consent.id);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public AppInfo.Payload getTokenInfo(){
        return tokenInfo;
    }

    public long getExpiry(){
        // The result is 0 when no payload has been set.
        return tokenInfo != null ? getTokenInfo().expiry : 0;
    }

    public String getToken(){
        return tokenInfo != null ? getTokenInfo().token : "";
    }

    public String getStoredId(){
        // The in-memory id takes priority; otherwise the id persisted by an earlier setTokenInfo
        // is used.
        if(tokenInfo != null)
            return tokenInfo.consent.id;

        return PrefsStore.getString(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }
}
