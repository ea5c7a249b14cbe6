package com.appsflyer;

/** A product sent to the script: id, price, title, type. */
public class f_2 {
    public String id;
    public String LP;
    public String LQ;
    public String type;
}
