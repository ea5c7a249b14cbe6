/*
 * A response whose Envelope body pairs an integer status with one SettingsResponse.CacheItem.
 */
package app.store;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class ItemStatusResponse extends Envelope<ItemStatusResponse.ItemStatus> {
    public static class ItemStatus {
        @FieldAlias("")
        public int status;
        @FieldAlias("")
        public SettingsResponse.CacheItem cacheItem;
    }
}
