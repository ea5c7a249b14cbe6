/*
 * A response whose Envelope body is an OrderList: a status code plus Order records, each with an
 * id, a list of key/value OrderTag entries and AppConfig.FileStats metrics.
 */
package app.store;

import java.util.List;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class OrderResponse extends Envelope<OrderResponse.OrderList> {
    public static class Order {
        /**
         * FileStats is an inner class, so building a value for this field needs an enclosing
         * AppConfig instance.
         */
        @FieldAlias("")
        public AppConfig.FileStats metrics;
        @FieldAlias("")
        public List<OrderTag> tags;
        @FieldAlias("")
        public int id;
    }

    public static class OrderList {
        @FieldAlias("")
        public List<Order> orders;
        @FieldAlias("")
        public int status;
    }

    public static class OrderTag {
        @FieldAlias("")
        public String tagKey;
        @FieldAlias("")
        public String tagValue;
        @FieldAlias("")
        public String name;
    }
}
