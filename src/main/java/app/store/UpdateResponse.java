/*
 * Describes an update offer: UpdateInfo gathers text, version codes, links, scheduling and
 * targeting fields, and nests a Download, a PackageInfo, a SettingsResponse.Settings and an
 * AppConfig.Manifest. Download carries a url, a checksum algorithm with an md5 value, and
 * verification and force-update flags. PackageInfo carries a zip reference, a size range and an
 * error message. Nothing here checks or derives these values.
 */
package app.store;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class UpdateResponse extends Envelope<UpdateResponse.UpdateInfo> {
    public static class UpdateInfo {
        @FieldAlias("")
        public String title;
        @FieldAlias("")
        public String description;
        @FieldAlias("")
        public int versionCode;
        @FieldAlias("")
        public String downloadUrl;
        @FieldAlias("")
        public int minVersionCode;
        @FieldAlias("")
        public String releaseNotes;
        @FieldAlias("")
        public int priority;
        @FieldAlias("")
        public String category;
        @FieldAlias("")
        public Download download;
        @FieldAlias("")
        public PackageInfo packageInfo;
        @FieldAlias("")
        public int retryCount;
        @FieldAlias("")
        public String fallbackUrl;
        /**
         * Typed as Object, signature, extraData and rawPayload keep whatever value is stored in
         * them and need a cast before use.
         */
        @FieldAlias("")
        public Object signature;
        @FieldAlias("")
        public Object extraData;
        @FieldAlias("")
        public String region;
        @FieldAlias("")
        public float weight;
        @FieldAlias("")
        public boolean enabled;
        @FieldAlias("")
        public String platform;
        @FieldAlias("")
        public int channelId;
        @FieldAlias("")
        public String tag;
        @FieldAlias("")
        public Object rawPayload;
        @FieldAlias("")
        public int targetVersionCode;
        @FieldAlias("")
        public int startHour;
        @FieldAlias("")
        public String endHour;
        /**
         * Both settings and manifest use inner classes, so building them needs an enclosing
         * SettingsResponse or AppConfig instance respectively; settings and extraInfo start
         * explicitly null.
         */
        @FieldAlias("")
        public SettingsResponse.Settings settings = null;
        @FieldAlias("")
        public AppConfig.Manifest manifest;
        @FieldAlias("")
        public String extraInfo = null;
    }

    public static class Download {
        @FieldAlias("")
        public String ver;
        @FieldAlias("")
        public String checksumAlgorithm;
        @FieldAlias("")
        public String md5;
        @FieldAlias("")
        public String url;
        @FieldAlias("")
        public String channel;
        @FieldAlias("")
        public boolean verified;
        @FieldAlias("")
        public boolean forceUpdate;
        @FieldAlias("")
        public boolean required;
    }

    public static class PackageInfo {
        @FieldAlias("")
        public String zip;
        @FieldAlias("")
        public int sizeFrom;
        @FieldAlias("")
        public int sizeTo;
        @FieldAlias("")
        public String errorMessage;
    }
}
