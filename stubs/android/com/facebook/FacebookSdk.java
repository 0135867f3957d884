package com.facebook;

import android.content.Context;

import java.io.File;

/** Stand-in for the Facebook SDK's FacebookSdk; FacebookInitProvider initialises it at app start. */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static File getCacheDir() {
        return applicationContext.getCacheDir();
    }
}
