package com.obmenia.sdk.utils;

import android.content.Context;

import app.login.dialog.PrefsHelper;

/**
 * The SDK's preferences file, kept through PrefsHelper; the default value's type picks the getter.
 */
public class SPUtils {
    private static final String FILE_NAME = "buer_sdk";

    public static void put(Context context, String key, Object value) {
        PrefsHelper.putValue(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return PrefsHelper.getValue(context, FILE_NAME, key, defaultValue);
    }
}
