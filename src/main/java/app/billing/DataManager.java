/*
 * Builds typed requests for the game server and parses its JSON replies. Outgoing calls wrap a
 * payload in a Request envelope with a command name and hand it to Dispatcher. Incoming text goes
 * through parse, which turns any Gson failure into null so that malformed input is dropped without
 * an error. parseAndPost turns a message into a SERVER_RESPONSE event. As an EventListener,
 * onEvent handles info replies (remote config, consent and token, then a product refresh) and
 * heartbeat replies (the server clock). loadFromJson stores or merges settings into ConfigStore
 * and then asks for a product sync.
 */
package app.billing;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import app.config.ConfigStore;
import app.dispatch.Dispatcher;
import app.dispatch.RefreshEvents;
import app.event.EventBus;
import app.event.EventListener;
import app.event.EventType;
import app.protocol.CommandNames;
import app.protocol.Envelope;
import app.protocol.TypedMessage;
import app.store.SettingsResponse;
import app.store.TimeResponse;
import appconfig.PrivacyManager;
import appconfig.RemoteConfigManager;
import appconfig.TokenManager;
import model.AppInfo;

/** The script's orders to the game server, and the server's info and time replies handed to their keepers. */
public class DataManager implements EventListener {

    private static final Gson GSON = new Gson();
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Fills the type and data fields it inherits from Envelope, so the dispatcher receives the
     * command name together with its payload.
     */
    static class Request<T> extends Envelope<T> {
        Request(String type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    static class Items {
        List<Integer> ids;
    }

    /**
     * One payload shape serves both order calls: trackEvent fills params and sendEvent fills
     * value. The field each call leaves unset stays null.
     */
    static class Order {
        int id;
        Map<String, String> params;
        String value;
    }

    public void requestItems(List<Integer> ids) {
        Items items = new Items();
        items.ids = ids;
        Dispatcher.getInstance().dispatch(new Request<>(CommandNames.getPMaxConfigC2S, items));
    }

    public void trackEvent(int id, Map<String, String> params) {
        Order order = new Order();
        order.id = id;
        order.params = params;
        Dispatcher.getInstance().dispatch(new Request<>(CommandNames.createOrderC2S, order));
    }

    public void sendEvent(int id, String value) {
        Order order = new Order();
        order.id = id;
        order.value = value;
        Dispatcher.getInstance().dispatch(new Request<>(CommandNames.createOrderC2S, order));
    }

    public void requestRefresh() {
        // The order query carries no payload, so its data is null.
        Dispatcher.getInstance().dispatch(new Request<>(CommandNames.getOrderC2S, null));
    }

    // the order history: its items become the settings, and the owned products are synced to the script
    public void loadFromJson(String json) {
        SettingsResponse response = parse(json, SettingsResponse.class);
        // A reply that lacks data or settings stops here, before any sync event is posted.
        if (response == null || response.data == null || response.data.settings == null) return;
        ConfigStore store = ConfigStore.getInstance();
        // The first settings are stored whole. Later ones go through merge into the existing
        // object, so the field keeps the same reference for anyone already holding it.
        if (store.settings == null) {
            store.settings = response.data.settings;
        } else {
            store.settings.merge(response.data.settings, null);
        }
        EventBus.getInstance().post(EventType.SYNC_PRODUCTS, null);
    }

    // a server message (the link's replies, or an order's new state from the script), posted as such
    public void parseAndPost(String json) {
        TypedMessage message = parse(json, TypedMessage.class);
        if (message == null || message.type == null) return;
        // Keeps the full raw text on the message so that handlers can parse it again into the type
        // that matches message.type, as onEvent does.
        message.variant = json;
        EventBus.getInstance().post(EventType.SERVER_RESPONSE, message);
    }

    // null for a text that is not such a message
    private static <T> T parse(String json, Class<T> type) {
        try {
            // Catching RuntimeException covers Gson's syntax errors. A null text makes fromJson
            // return null, which callers treat the same as a failed parse.
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onEvent(EventType type, Object data) {
        // The cast requires that only events carrying a TypedMessage reach this listener; any
        // other data would throw here.
        TypedMessage message = (TypedMessage) data;
        if (CommandNames.infoS2C.equals(message.type)) {
            AppInfo info = parse(message.variant, AppInfo.class);
            if (info == null || info.data == null) return;
            // The config is applied, then its raw JSON is stored. Consent and token are updated
            // only when consent is present, and the product refresh is posted in either case once
            // the info has parsed.
            RemoteConfigManager.getInstance().applyConfig(info);
            RemoteConfigManager.getInstance().storeConfigJson(message.variant);
            if (info.data.consent != null) {
                PrivacyManager.getInstance().updateConsent(info.data.consent, null);
                TokenManager.getInstance().setTokenInfo(info.data);
            }
            EventBus.getInstance().post(EventType.REFRESH, RefreshEvents.Type.REFRESH_PRODUCTS);
        } else if (CommandNames.heartbeatS2C.equals(message.type)) {
            TimeResponse time = parse(message.variant, TimeResponse.class);
            if (time != null && time.data != null && time.data.time > 0) {
                // The heartbeat time is scaled by 1000 before setting the clock; for example, 5000
                // becomes 5000000. A zero or missing time leaves the current offset unchanged.
                ServerClock.getInstance().setServerTime(time.data.time * 1000L);
            }
        }
    }
}
