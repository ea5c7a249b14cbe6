package com.appsflyer;

/** An owned product sent to the script, with its expiry. */
public class d_2 {
    public String id;
    public long expireTime;
}
