/*
 * Keeps one context in a static field for code that has none at hand; getContext returns null
 * until init has run.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

/**
 * The application context kept from BeSdk.onAppCreate.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
