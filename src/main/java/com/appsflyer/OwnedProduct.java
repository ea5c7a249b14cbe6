/*
 * A mutable two-field holder; expireTime starts at 0 until the caller sets it.
 */
package com.appsflyer;

/** An owned product sent to the script, with its expiry. */
public class OwnedProduct {
    public String id;
    public long expireTime;
}
