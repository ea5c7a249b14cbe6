/*
 * Models a manifest payload: a ManifestResponse holds a Manifest and an error message, and a
 * Manifest maps resource keys to FileStats and carries a Ratio, a ResourceList of primary and
 * secondary Resource entries, a version and nested string metadata. AppConfig itself extends
 * Envelope with SettingsResponse.SettingsWrapper as its type argument.
 */
package app.store;

import java.util.List;
import java.util.Map;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class AppConfig extends Envelope<SettingsResponse.SettingsWrapper> {
    /**
     * This is an inner (non-static) class, so each instance needs an enclosing AppConfig;
     * OrderResponse.Order also uses it for its metrics.
     */
    public class FileStats {
        @FieldAlias("")
        public long lastModified;
        @FieldAlias("")
        public int sizeBytes;
    }

    public class Manifest {
        @FieldAlias("")
        public Map<String, FileStats> resourceMap;
        @FieldAlias("")
        public Ratio ratio;
        @FieldAlias("")
        public ResourceList resourceList;
        @FieldAlias("")
        public String version;
        @FieldAlias("")
        public Map<String, Map<String, String>> metadata = null;
    }

    public static class ManifestResponse {
        @FieldAlias("")
        public Manifest manifest = null;
        @FieldAlias("")
        public String errorMessage = null;
    }

    public class Ratio {
        @FieldAlias("")
        public float scale = 0.0F;
    }

    public static class Resource {
        @FieldAlias("")
        public String localPath;
        @FieldAlias("")
        public String name;
    }

    public static class ResourceList {
        @FieldAlias("")
        public List<Resource> primaryResources;
        @FieldAlias("")
        public List<Resource> secondaryResources;
    }
}
