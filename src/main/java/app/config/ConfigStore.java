/*
 * Holds one public settings field with no locking. DataManager sets it from the first settings
 * reply and merges later replies into it.
 */
package app.config;

import app.store.SettingsResponse;

public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    /** The settings the server last sent: the purchasable items and their expiry. */
    public SettingsResponse.Settings settings;

    public static ConfigStore getInstance() {
        return instance;
    }
}
