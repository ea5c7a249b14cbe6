/*
 * A mutable holder of two public strings, both null until set.
 */
package com.appsflyer;

/** A product not owned, with its order id, sent to the script. */
public class UnownedProduct {
    public String id;
    public String orderId;
}
