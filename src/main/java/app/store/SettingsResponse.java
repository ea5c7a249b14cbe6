/*
 * Holds cached settings: a Settings object lists CacheItem entries and folds a newer Settings into
 * itself field by field. Unset numeric fields are marked by sentinel values set in the instance
 * initializer, and merge copies a value only when it is not the sentinel. CacheItem identity rests
 * on id alone, and its expiry check asks ServerClock for the server time.
 */
package app.store;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.annotation.FieldAlias;
import app.billing.ServerClock;
import strings.StringDecoder;
import app.protocol.Envelope;

public class SettingsResponse extends Envelope<SettingsResponse.SettingsWrapper> {
    public class CacheItem {
        @FieldAlias("")
        public String cacheKey;
        @FieldAlias("")
        public int ttlSeconds;
        @FieldAlias("")
        public int count;
        @FieldAlias("")
        public String id;
        @FieldAlias("")
        public String name;

        // Zero means the item never expires; otherwise it is an expiry time in seconds.
        public boolean isValid() {
            if (ttlSeconds == 0) {
                return true;
            }

            // Multiplying by 1000L widens to long first, so 3,000,000 seconds becomes
            // 3,000,000,000 instead of overflowing int. The item stays valid while that product
            // exceeds the server time, which the comparison reads as milliseconds.
            return (ttlSeconds * 1000L) > ServerClock.getInstance().getServerTime();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                // TextUtils.equals treats two null ids as equal, which matches hashCode returning
                // 0 for a null id.
                return TextUtils.equals(((CacheItem) o).id, this.id);
            }
        }

        @Override
        public int hashCode() {
            return this.id != null ? this.id.hashCode() : 0;
        }
    }

    public class Settings {
        @FieldAlias("")
        public List<CacheItem> items;
        @FieldAlias("")
        public boolean loaded;
        @FieldAlias("")
        public String cacheKey;
        @FieldAlias("")
        public int minId;
        @FieldAlias("")
        public float minScore;
        @FieldAlias("")
        public float maxScore;

        {
            // These values mean unset: merge skips an other.minId of Integer.MIN_VALUE, an
            // other.minScore of exactly 0 and any negative other.maxScore, so a maxScore of 0 is
            // still copied.
            this.minId = Integer.MIN_VALUE;
            this.minScore = 0.0F;
            this.maxScore = -1.0F;
        }

        // Copies the set values of other; the loaded flag comes from jsonData when given.
        public void merge(Settings other, JSONObject jsonData) {
            if (other.items != null) {
                // The list reference is shared with other, not copied.
                this.items = other.items;
            }
            if (other.minId != Integer.MIN_VALUE) {
                this.minId = other.minId;
            }
            if (other.minScore != 0.0F) {
                this.minScore = other.minScore;
            }
            if (jsonData != null) {
                try {
                    boolean value = jsonData.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                    if (value != this.loaded) {
                        this.loaded = value;
                    }
                } catch (JSONException e) {
                    // When the value is missing or is not a boolean, getBoolean throws and loaded
                    // keeps its value; other.loaded is not consulted in this branch.
                    e.printStackTrace();
                }
            } else if (!this.loaded && other.loaded != this.loaded) {
                // Without jsonData, loaded can only go from false to true, so once set it stays
                // set.
                this.loaded = other.loaded;
            }

            if (other.maxScore >= 0.0F) {
                this.maxScore = other.maxScore;
            }
        }
    }

    public class SettingsWrapper {
        @FieldAlias("")
        public Settings settings;
    }
}
