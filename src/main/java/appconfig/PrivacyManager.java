/*
 * Holds consent state as a singleton. updateConsent merges each incoming consent into the held
 * one, pushes changes of its enabled flag to CallbackDispatcher and PrefsStore, and caches the
 * flag in enabled. isEnabled answers from that cache once any consent exists; before that it reads
 * PrefsStore, with a default based on whether an install id is present. syncStatus pushes that
 * answer to the dispatcher, but only while no consent has arrived and ActivityTracker reports the
 * SDK as started.
 */
package appconfig;

import android.text.TextUtils;
import android.util.Log;

import ads.callback.ActivityTracker;
import ads.callback.CallbackDispatcher;

import app.billing.FeatureFlags;
import app.config.PrefsStore;
import com.appsflyer.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import model.AppInfo;
import strings.StringDecoder;

import org.json.JSONObject;

public class PrivacyManager {

    private static final PrivacyManager instance;
    private static String TAG = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        instance = new PrivacyManager();
    }

    /**
     * Becomes true after the first updateConsent, which ends both the one-time initial PrefsStore
     * write and the pendingUpdate branch.
     */
    private boolean initialized = false;

    public static PrivacyManager getInstance() {
        return instance;
    }

    public AppInfo.Consent consent = null;

    public boolean enabled = false;

    public String referrer;

    /**
     * Set by isEnabled when it returned a stored true before any consent arrived.
     */
    private boolean pendingUpdate = false;

    /**
     * The first call adopts the response object itself; later calls merge the response and obj
     * into the held consent.
     */
    public void updateConsent(final AppInfo.Consent response, final JSONObject obj) {
        if(consent == null)
            consent = response;
        else consent.merge(response, obj);

        // The dispatcher is told and the value saved only when the flag differs from the cached
        // one; for example, cached false and incoming true sends true and stores it.
        if(consent.enabled != enabled){
            CallbackDispatcher.getInstance().setCollectionEnabled(consent.enabled);
            // Save changes
            PrefsStore.setBoolean(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), consent.enabled);
        } else if(!consent.enabled && !initialized && pendingUpdate){
            // The cached enabled is still false even when isEnabled returned a stored true, so
            // this resends false the first time, since syncStatus may have pushed true.
            CallbackDispatcher.getInstance().setCollectionEnabled(consent.enabled);
        }

        // The cache is updated after the comparison, so the next call compares against this
        // consent.
        enabled = consent.enabled;

        // This write happens on the first call whether or not the flag changed.
        if(!initialized){
            // Set initial status
            PrefsStore.setBoolean(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), consent.enabled);
            initialized = true;
        }

        // Because consent is now non-null, this returns the cached flag just set.
        if(isEnabled()){
            MobclickAgent.onEvent(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void setReferrer(final String referrer){
        // A null or empty referrer keeps the previous value and skips the dispatcher call.
        if(TextUtils.isEmpty(referrer))
            return;
        this.referrer = referrer;
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + referrer);
        CallbackDispatcher.getInstance().setCustomerUserId(referrer);
    }

    public void syncStatus(){
        // Once any consent exists, updateConsent alone drives the dispatcher.
        if(consent == null && ActivityTracker.getInstance().sdkStarted){
            CallbackDispatcher.getInstance().setCollectionEnabled(isEnabled());
        }
    }

    private boolean hasInstallId(){
        String installId = com.appsflyer.AttributionTracker.getInstallId();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")  + installId);
        return !TextUtils.isEmpty(installId);
    }

    public boolean isEnabled(){
        // After the first consent, the cached flag wins over anything in PrefsStore.
        if(consent != null)
            return enabled;

        // With ads disabled, the enabled field is returned without reading storage.
        if(!FeatureFlags.getInstance().isAdsEnabled())
            return enabled;

        final boolean hasId = hasInstallId();
        // With nothing stored, the default is whether an install id exists, so a present id yields
        // true.
        final boolean storedEnabled = PrefsStore.getBoolean(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), hasId);

        // A stored value was used, so the first consent update has to be sent
        if(storedEnabled)
            pendingUpdate = true;

        return storedEnabled;
    }

    public float getMaxPercent(){
        return 100f;
    }

    public String getReferrer() {
        return referrer;
    }
}
