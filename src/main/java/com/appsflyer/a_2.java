package com.appsflyer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to objects and back, over Gson. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private final Gson gson = new Gson();

    public static a_2 kR() {
        return INSTANCE;
    }

    public <T> T b(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T b(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String aw(Object obj) {
        return gson.toJson(obj);
    }
}
