package com.appsflyer;

import android.content.Context;

import app.billing2.PackageConfig;

/** Whether the running package is one of PackageConfig's. */
public class k_2 {

    public static boolean K(Context context) {
        return PackageConfig.isTargetPackage(context);
    }
}
