/*
 * Keeps in-app purchases and their server records in step: billing callbacks arrive through
 * BillingListener, purchases are turned into messages sent by the Dispatcher, and server replies,
 * refresh requests and product sync requests arrive on the EventBus. attach must run first,
 * because it starts the billing layer with this object as listener and registers for the three
 * event types. Three stores are shared by the methods. One is a Gson-persisted set of already
 * dispatched validation strings. Another is a map of pending purchase messages, saved on pause,
 * reloaded on resume and re-sent after a product refresh. The third is a list of unexpired tracked
 * items, pruned when a matching server reply arrives.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.appsflyer.OwnedProduct;
import com.appsflyer.ProductItem;
import com.appsflyer.UnownedProduct;
import com.appsflyer.DeviceInfo;

import app.billing2.BillingFacade;
import app.billing2.BillingListener;
import app.config.AppProfileHolder;
import app.config.ConfigStore;
import app.config.ManifestProvider;
import app.connection2.EventTracker;
import app.dispatch.Dispatcher;
import app.dispatch.RefreshEvents;
import app.event.EventBus;
import app.event.EventListener;
import app.event.EventType;
import app.info.AppUtils;
import com.google.gson.reflect.TypeToken;
import app.protocol.TypedMessage;
import app.store.AppConfig;
import app.store.SettingsResponse;
import strings.StringDecoder;

import ads.callback.CallbackDispatcher;

import models.AppInfoResponse;
import models.OrderResponse;
import models.TextCountResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager implements EventListener, BillingListener {


    private static String TAG = "";
    private static final Gson GSON = new Gson();
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PurchaseManager instance;
    /**
     * Holds configured items whose expiry in milliseconds was not before server time when tracked;
     * trackPurchase removes before adding, so an equal item appears at most once.
     */
    private final List<SettingsResponse.CacheItem> expiringPurchases = new LinkedList<>();

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    public void init() {
    }

    public static PurchaseManager getInstance() {
        if(instance == null){
            instance = new PurchaseManager();
        }
        return instance;
    }

    public boolean isBillingInitSuccess(){
        return BillingFacade.isBillingInitSuccess() ;
    }

    /**
     * A string already in the stored set is not sent again. It is added and the whole set
     * rewritten only when dispatch returns true, so a failed dispatch leaves it out and a later
     * call will try again.
     */
    public void consumeBillingIapPurchase(String purchaseValidationData) {
        HashSet<String> records = loadStoredPurchases();
        if (records.contains(purchaseValidationData)) {
            return;
        }
        TextCountResponse message = new TextCountResponse();
        message.data.text = purchaseValidationData;
        Dispatcher dispatcher = Dispatcher.getInstance();
        boolean status = dispatcher.dispatch(message);
        if (status) {
            //add to list
            records.add(purchaseValidationData);

            saveStoredPurchases(records);
        }

    }
    /**
     * Parses the file as a JSON string set with Gson; a null parse result or any exception yields
     * a fresh empty set, so callers never get null. Gson builds a LinkedHashSet for a Set type, a
     * HashSet subclass, so the cast holds.
     */
    private HashSet<String> loadStoredPurchases() {
        try {
            String array;
            array = AppUtils.readFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            Set<String> idList = GSON.fromJson(array, new TypeToken<Set<String>>(){}.getType());
            if (idList == null) {
                return new HashSet<String>();
            }
            return (HashSet<String>) idList;
        } catch (Exception ex) {
            return new HashSet<String>();
        }
    }

    /**
     * Rewrites the whole file with the set's JSON and returns false on any exception; neither
     * caller checks the result.
     */
    private boolean saveStoredPurchases(HashSet<String> set) {
        try {
            String result = GSON.toJson(set);
            AppUtils.writeFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{}, ""), result, true);
            return true;
        } catch (Exception exx) {
            return false;

        }
    }

    /**
     * Billing is started with this object as listener before the three event registrations.
     */
    public void attach(Activity activity) {
        BillingFacade.init(activity,this);
        EventBus.getInstance().register(this, EventType.SERVER_RESPONSE);
        EventBus.getInstance().register(this, EventType.REFRESH);
        EventBus.getInstance().register(this, EventType.SYNC_PRODUCTS);
    }
    /**
     * ttlSeconds is multiplied by 1000L so the product is a long: 3,000,000 seconds gives
     * 3,000,000,000 ms, past the int maximum of 2,147,483,647. An item expiring at or after server
     * time is moved to the end of the list, and an expired one is only logged.
     */
    private void trackPurchase(SettingsResponse.CacheItem siteOption) {
        if (siteOption.ttlSeconds * 1000L >= ServerClock.getInstance().getServerTime()) {
            expiringPurchases.remove(siteOption);
            expiringPurchases.add(siteOption);
            Log.d(TAG, StringDecoder.decode(new byte[]{},
                    "") + siteOption.id);
        } else {
            Log.d(TAG, StringDecoder.decode(new byte[]{},
                    "") + siteOption.id);
        }
    }


    @Override
    public void onRestoreData(String purchaseData) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                                                ""));

        try {
            JSONObject obj = new JSONObject(purchaseData);
            String productId = obj.getString(StringDecoder.decode(new byte[]{0x14, 0x13, 0x58, 0x5d, 0x10, 0x6, 0x10, 0x28, 0x53},
                    ""));
            List<SettingsResponse.CacheItem> options = null;
            if (ConfigStore.getInstance().settings != null && ConfigStore.getInstance().settings.items != null) {
                options = ConfigStore.getInstance().settings.items;
            }
            if (options == null || options.size() == 0) {
                Log.v(TAG, StringDecoder.decode(new byte[]{},
                        ""));
                submitPurchaseOrder(obj);

            } else {
                SettingsResponse.CacheItem siteOption = findPurchaseById(productId);
                if (siteOption == null) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{},
                                                    ""));
                    submitPurchaseOrder(obj);
                } else {
                    if (siteOption.ttlSeconds * 1000L < ServerClock.getInstance().getServerTime()) {
                        Log.v(TAG, StringDecoder.decode(new byte[]{},
                                                        ""));
                        submitPurchaseOrder(obj);
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{},
                                                        ""));
                        trackPurchase(siteOption);
                    }
                }
            }
            // Logs whether the configured item list was null or empty.
            Log.d(TAG, StringDecoder.decode(new byte[]{},
                    "") + (options == null || options.size() == 0));

        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }
    @Override
    public void onPurchaseData(String data, String sign) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));
        submitPendingPurchase(data, sign);

    }

    @Override
    public void onBillingError(int code) {

    }
    /**
     * Merges the pending map saved by onPause back into memory.
     */
    public void onResume(Activity activity) {
        restorePendingPurchases();
    }
    /**
     * Writes the pending map to its file, which also empties it in memory.
     */
    public void onPause(Activity activity) {
        savePendingPurchases();
    }
    @Override
    public void onBillingReady() {
        AppConfig.ResourceList res = config;
        if (res != null && res.secondaryResources != null) {
            List<ProductItem> items = new LinkedList<>();
            for (AppConfig.Resource item : res.secondaryResources) {
                String price = BillingFacade.getProductPrice(item.localPath);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                ProductItem productItem = new ProductItem();
                productItem.id = item.localPath;
                productItem.LP = price;
                productItem.LQ = BillingFacade.getProductTitle(item.localPath);
                productItem.type = StringDecoder.decode(new byte[]{},
                        "");
                items.add(productItem);
            }
            CallbackDispatcher.getInstance().onInstallsReceived(items);
        }
        if (res != null && res.primaryResources != null) {
            List<ProductItem> items = new LinkedList<>();
            for (AppConfig.Resource item : res.primaryResources) {
                String price = BillingFacade.getProductPrice(item.localPath);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                ProductItem productItem = new ProductItem();
                productItem.id = item.localPath;
                productItem.LP = price;
                productItem.LQ = BillingFacade.getProductTitle(item.localPath);
                productItem.type = StringDecoder.decode(new byte[]{},
                        "");
                items.add(productItem);
            }
            CallbackDispatcher.getInstance().onPurchasesReceived(items);
        }
    }

    /**
     * Only REFRESH_PRODUCTS is acted on; other refresh types fall through the switch.
     */
    private void handleRefreshEvent(RefreshEvents.Type type) {
        switch (type) {
            case REFRESH_PRODUCTS: {
                refreshProducts();
                break;
            }
        }
    }

    /**
     * config is replaced only when the whole manifest chain is non-null; otherwise it keeps its
     * earlier value, but res stays null and no query is made. A null resource list is passed to
     * queryProducts as a null array, and the secondary list is the first argument.
     */
    private void refreshProducts() {
        AppConfig.ManifestResponse appConfig = ManifestProvider.getInstance().getManifest();
        AppConfig.ResourceList res = null;
        if (appConfig != null && appConfig.manifest != null
                && appConfig.manifest.resourceList != null) {
            config = appConfig.manifest.resourceList;
            res = config;
        }
        if (res != null) {
            String[] primaryList = null;
            if (res.primaryResources != null) {
                primaryList = new String[res.primaryResources.size()];
                for (int i = 0; i < res.primaryResources.size(); i++) {
                    primaryList[i] = res.primaryResources.get(i).localPath;
                }
            }

            String[] secondaryList = null;
            if (res.secondaryResources != null) {
                secondaryList = new String[res.secondaryResources.size()];
                for (int i = 0; i < res.secondaryResources.size(); i++) {
                    secondaryList[i] = res.secondaryResources.get(i).localPath;
                }
            }
            BillingFacade.setAppId(AppProfileHolder.getInstance().getProfile().appId);
            BillingFacade.queryProducts(secondaryList, primaryList);
        }
        // release and the retry of pending purchases run whether or not a query was made.
        BillingFacade.release();
        retryPendingPurchases();
    }

    /**
     * optString with an empty default keeps a missing field from throwing. One counter is logged
     * before dispatch and a second only when dispatch returns true.
     */
    private void submitPurchaseOrder(JSONObject payload) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));
        EventTracker.logCountAsync(StringDecoder.decode(new byte[]{},
                        ""), 1, true);
        OrderResponse message = new OrderResponse();
        message.data.orderId = payload.optString(StringDecoder.decode(new byte[]{},
                ""), "");
        message.data.packageName = payload.optString(StringDecoder.decode(new byte[]{},
                ""), "");
        message.data.productName = payload.optString(StringDecoder.decode(new byte[]{},
                ""), "");
        message.data.productVersion = payload.optString(StringDecoder.decode(new byte[]{},
                ""), "");
        Dispatcher dispatcher = Dispatcher.getInstance();
        boolean status = dispatcher.dispatch(message);
        if (status) {
            EventTracker.logCountAsync(StringDecoder.decode(new byte[]{},
                            ""), 1, true);
        }

    }
    /**
     * The message carries the raw purchase JSON and its signature. It is stored under its key
     * field before dispatch, so it stays pending until a validation reply removes it. A later
     * purchase with the same key replaces it. JSON that does not parse, or an empty key, still
     * dispatches but is not stored.
     */
    private void submitPendingPurchase(String data, String sign) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));
        EventTracker.logCountAsync(StringDecoder.decode(new byte[]{},
                        ""), 1, true);
        AppInfoResponse message = new AppInfoResponse();
        message.data.appName = data;
        message.data.appVersion = sign;
        message.data.packageName = DeviceInfo.getContext().getPackageName();

        try {
            JSONObject object = new JSONObject(message.data.appName);
            String hashCode = object.optString(StringDecoder.decode(new byte[]{},
                    ""), "");
            if (!TextUtils.isEmpty(hashCode)) {
                pendingPurchases.put(hashCode, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Dispatcher dispatcher = Dispatcher.getInstance();
        boolean status = dispatcher.dispatch(message);
        if (status) {
            EventTracker.logCountAsync(StringDecoder.decode(new byte[]{},
                            ""), 1, true);
        }
    }
    /**
     * Linear search returning the first item whose id equals productId, or null when the list is
     * missing, empty or has no match. TextUtils.equals also counts two nulls as equal.
     */
    SettingsResponse.CacheItem findPurchaseById(String productId) {
        List<SettingsResponse.CacheItem> options = null;
        if (ConfigStore.getInstance().settings != null && ConfigStore.getInstance().settings.items != null) {
            options = ConfigStore.getInstance().settings.items;
        }

        if (options == null || options.size() == 0) {
            return null;
        }
        for (SettingsResponse.CacheItem item : options) {
            if (TextUtils.equals(item.id, productId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SERVER_RESPONSE: {
                dispatchServerResponse((TypedMessage) data);
                break;
            }
            case REFRESH:{
                handleRefreshEvent((RefreshEvents.Type)data);
                break;
            }
            case SYNC_PRODUCTS: {
                syncProducts();
                break;
            }
        }
    }

    /**
     * Owned items are reported with expiry in milliseconds and also tracked. For each item not
     * owned, its cacheKey goes into ownedRecords, and it is reported only if that key is not
     * already stored. Example: stored {a,b}; X owned with key a, Y not owned with key b, Z not
     * owned with key c. Then ownedRecords is {b,c}, only Z is reported, and stored shrinks to {b}.
     */
    private void syncProducts() {
        List<SettingsResponse.CacheItem> siteOptions = null;
        if (ConfigStore.getInstance().settings != null && ConfigStore.getInstance().settings.items != null) {
            siteOptions = ConfigStore.getInstance().settings.items;
        }

        if (siteOptions == null) {
            return;
        }
        List<OwnedProduct> conversions = new LinkedList<>();
        List<UnownedProduct> attributions = new LinkedList<>();
        HashSet<String> stored = loadStoredPurchases();
        Set<String> ownedRecords = new HashSet<>();
        for (SettingsResponse.CacheItem item : siteOptions) {
            if(BillingFacade.isProductOwned(item.id)){
                OwnedProduct conversion = new OwnedProduct();
                conversion.id = item.id;
                conversion.expireTime = item.ttlSeconds * 1000L;
                conversions.add(conversion);
                trackPurchase(item);
            } else {
                ownedRecords.add(item.cacheKey);
                if (stored.contains(item.cacheKey)) {
                    continue;
                }
                UnownedProduct attribution = new UnownedProduct();
                attribution.id = item.id;
                attribution.orderId = item.cacheKey;
                attributions.add(attribution);
            }
        }

        // Drops stored keys that no unowned configured item has any more. This method only removes
        // keys; consumeBillingIapPurchase is what adds them.
        Iterator<String> iterator = stored.iterator();
        while (iterator.hasNext()) {
            String orderId = iterator.next();
            if (!ownedRecords.contains(orderId)) {
                iterator.remove();
            }
        }
        saveStoredPurchases(stored);
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));
        CallbackDispatcher.getInstance().onAttributionsReceived(attributions);
        CallbackDispatcher.getInstance().onSessionsReceived(conversions);
    }
    /**
     * The hash narrows the choice and equals confirms it, so a different string with the same hash
     * is not handled. Types matching no case are ignored.
     */
    private void dispatchServerResponse(TypedMessage message) {
        String type = message.type;
        // switch on the type's hash, each match confirmed by equals
        switch (type.hashCode()) {
            case -181021032: {
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    handleAcknowledgeResponse(message);
                }
                break;
            }
            case 1055950126: {
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    handleConsumeResponse(message);
                }
                break;
            }
            case -2143118239: {
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    pruneExpiredPurchases(message.variant);
                }
                break;
            }
            case 2058727989: {
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    handleValidateResponse(message);
                }
                break;
            }
        }
    }

    private void handleAcknowledgeResponse(TypedMessage message) {

        try {
            JSONObject obj = new JSONObject(message.variant);
            if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ex) {
            //Ignore
        }

    }

    /**
     * Reads a nested count: zero logs a counter and any other value is only logged. Without the
     * nested object, an error field is logged instead. Every exception is swallowed.
     */
    private void handleConsumeResponse(TypedMessage message) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));
        try {
            JSONObject obj = new JSONObject(message.variant);

            if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject ingressLevel = obj.getJSONObject(StringDecoder.decode(new byte[]{},
                        ""));
                if (ingressLevel.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int count = ingressLevel.getInt(StringDecoder.decode(new byte[]{},
                            ""));
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + count);

                    if (count == 0) {
                        EventTracker.logCountAsync(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            } else if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                String errorCode = obj.getString(StringDecoder.decode(new byte[]{},
                        ""));
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + errorCode);
            }
        } catch (Exception ex) {
            //Ignore
        }


    }

    /**
     * A count of 200 logs a counter and removes the pending entry named by the reply's key, and -1
     * removes it without the counter. Any other count is only logged, so the entry stays pending
     * and is sent again by the next retry. An error-only reply is just logged.
     */
    private void handleValidateResponse(TypedMessage message) {
        Log.v(TAG, StringDecoder.decode(new byte[]{},
                ""));

        try {
            JSONObject obj = new JSONObject(message.variant);
            if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject ingressLevel = obj.getJSONObject(StringDecoder.decode(new byte[]{},
                        ""));
                if (ingressLevel.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int count = ingressLevel.getInt(StringDecoder.decode(new byte[]{},
                            ""));
                    if (count == 200) {
                        EventTracker.logCountAsync(StringDecoder.decode(new byte[]{}, ""), 1, true);

                        //remove local cache
                        String hashCode = ingressLevel.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(hashCode)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + count);
                            pendingPurchases.remove(hashCode);

                        }


                    } else if (count == -1) {
                        //delete cache data
                        String hashCode = ingressLevel.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(hashCode)) {
                           Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + count);
                            pendingPurchases.remove(hashCode);
                        }
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + count);
                    }
                }
            } else if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                String errorCode = obj.getString(StringDecoder.decode(new byte[]{},
                        ""));
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + errorCode);
            }
        } catch (Exception ex) {
            //Ignore
        }
    }

    /**
     * Pending purchase messages keyed by a field of the purchase JSON. They are added in
     * submitPendingPurchase and removed by a 200 or -1 validation reply, at retry or when onPause
     * saves them.
     */
    private Map<String, AppInfoResponse> pendingPurchases = new HashMap<>();
    /**
     * Set by refreshProducts and read by onBillingReady.
     */
    public AppConfig.ResourceList config;
    /**
     * Iterates a copy because submitPendingPurchase puts entries back into pendingPurchases during
     * the loop, which would break an iterator over the live map. Each entry is removed and then
     * resubmitted, so one that still parses comes back under the same key and stays pending.
     */
    private void retryPendingPurchases() {
        if(pendingPurchases != null && !pendingPurchases.isEmpty()){
            HashMap<String, AppInfoResponse> tmpMap = new HashMap<String, AppInfoResponse>(pendingPurchases);
            for(Iterator<Map.Entry<String, AppInfoResponse>> iter = tmpMap.entrySet().iterator(); iter.hasNext(); ){
                Map.Entry<String, AppInfoResponse> entry = iter.next();
                pendingPurchases.remove(entry.getKey());
                AppInfoResponse appInfoResponse = entry.getValue();
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                submitPendingPurchase(appInfoResponse.data.appName, appInfoResponse.data.appVersion);
                iter.remove();
            }
        }
    }

    /**
     * Empty or missing file contents and parse failures leave the map unchanged. putAll lets a
     * file entry replace one with the same key. The file is not cleared, so a later resume reads
     * the same contents unless onPause rewrote it.
     */
    private void restorePendingPurchases() {

        try {
            String strRestore = AppUtils.readFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{},
                    ""), true);
            if(!TextUtils.isEmpty(strRestore)){
                HashMap<String, AppInfoResponse> tmpMap = GSON.fromJson(strRestore, new TypeToken<HashMap<String, AppInfoResponse>>(){}.getType());
                if(tmpMap != null && !tmpMap.isEmpty()){
                    pendingPurchases.putAll(tmpMap);
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * An empty map still serializes to "{}" and is written, so the file is replaced on every
     * pause. The map is cleared only after the write returns without throwing.
     */
    private void savePendingPurchases() {
        try {
            if(pendingPurchases != null){
                String json = GSON.toJson(pendingPurchases);
                if(!TextUtils.isEmpty(json)){
                    AppUtils.writeFile(DeviceInfo.getContext(), StringDecoder.decode(new byte[]{},
                            ""), json, true);
                    pendingPurchases.clear();
                }
            }
        } catch (Exception ex) {

        }
    }
    /**
     * A reply containing the checked key stops here with no pruning, while unparseable JSON falls
     * through to pruning. Example: ttlSeconds 100 gives 100,000 ms, and with server time 150,000
     * that item is removed. release runs only if at least one item was removed.
     */
    private void pruneExpiredPurchases(String result) {
        boolean updated = false;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ex) {
            //Ignore
        }
        Iterator<SettingsResponse.CacheItem> iterator = expiringPurchases.iterator();
        while (iterator.hasNext()) {
            long expiredTime = iterator.next().ttlSeconds * 1000L;
            if (expiredTime < ServerClock.getInstance().getServerTime()) {
                iterator.remove();
                updated = true;
            }
        }
        if (updated) {
            BillingFacade.release();
        }
    }
}
