/*
 * An envelope whose constructor sets the createOrderC2S command and an empty payload of order id,
 * package, product name and product version for the caller to fill.
 */
package models;

import app.protocol.CommandNames;
import app.protocol.Envelope;

/** An order for a restored purchase that no valid item covers. */
public class OrderResponse extends Envelope<OrderResponse.Data> {
    public static class Data {
        public String orderId;
        public String packageName;
        public String productName;
        public String productVersion;
    }

    public OrderResponse() {
        type = CommandNames.createOrderC2S;
        data = new Data();
    }
}
