/*
 * Reports ads as enabled as soon as RemoteConfigManager holds any config object, without looking
 * at that config's contents.
 */
package app.billing;

import appconfig.RemoteConfigManager;

public class FeatureFlags {

    private static final FeatureFlags instance = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return instance;
    }

    // ads (and the consent saved with them) count once this install has the server's remote config
    public boolean isAdsEnabled() {
        return RemoteConfigManager.getInstance().getConfig() != null;
    }
}
