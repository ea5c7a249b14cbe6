/*
 * Builds a new ManifestResponse on every call, wrapping whatever config RemoteConfigManager
 * currently holds. The manifest is therefore null whenever getConfig returns null, and it reflects
 * later config changes only on the next call.
 */
package app.config;

import app.store.AppConfig;
import appconfig.RemoteConfigManager;

public class ManifestProvider {
    private static final ManifestProvider instance = new ManifestProvider();

    public static ManifestProvider getInstance() {
        return instance;
    }

    /** The app's manifest as RemoteConfigManager holds it. */
    public AppConfig.ManifestResponse getManifest() {
        AppConfig.ManifestResponse response = new AppConfig.ManifestResponse();
        response.manifest = RemoteConfigManager.getInstance().getConfig();
        return response;
    }
}
