/*
 * A mutable holder of an app id and a sku, both null until set.
 */
package event;

public class PurchaseEvent {
    public String appId;
    public String sku;
}
