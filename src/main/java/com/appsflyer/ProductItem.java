/*
 * A mutable holder of four public strings with no behaviour; each starts null until set.
 */
package com.appsflyer;

/** A product sent to the script: id, price (LP), title (LQ), type; the field names are the keys the script reads. */
public class ProductItem {
    public String id;
    public String LP;
    public String LQ;
    public String type;
}
