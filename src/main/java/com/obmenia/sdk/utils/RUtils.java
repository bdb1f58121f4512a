/*
 * Groups small helpers: resource ids looked up by type and name in the app's package, string and
 * boolean reads and writes through SPUtils, and the screen's real width and usable height.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obmenia.BeSdk;

/**
 * Resources looked up by name, screen sizes and the saved-account preferences.
 */
public class RUtils {

    /**
     * 0 when no resource of that type and name exists.
     */
    public static int addRInfo(String type, String name) {
        return addRInfo(BeSdk.getInstance().getApplication(), type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier searches by name, so type "id" with name "btn_ok" returns the id assigned
        // at build time, or 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringKeyForValue(Context context, String key) {
        // The empty-string default selects the string read, and the cast holds only when the value
        // stored under key is a String.
        return (String) SPUtils.get(context, key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // The false default selects the boolean read; the cast throws if the key holds a value of
        // another type.
        return (Boolean) SPUtils.get(context, key, false);
    }

    public static void setSharePreferences(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    /**
     * Full display width in pixels, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        // Unlike the width, this comes from the resources' metrics, which can leave out system
        // bars, so it may be less than the real height.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
