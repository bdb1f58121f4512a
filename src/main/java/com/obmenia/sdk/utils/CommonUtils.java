/*
 * Reads typed values from the manifest meta-data Bundle that PluginFactory supplies, with two
 * string keys wrapped as agent and site ids. It also answers two device questions: the Android id,
 * and whether an active network is connected.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.obmenia.PluginFactory;

/**
 * Manifest meta-data, channel ids and device facts.
 */
public class CommonUtils {

    public static String getStringFromMateData(Context context, String key) {
        Object value = PluginFactory.getInstance().getMetaData(context).get(key);
        // A missing key gives an empty string, never the text "null"; any other value goes through
        // String.valueOf, so an integer 12 becomes "12".
        return value == null ? "" : String.valueOf(value);
    }

    public static int getIntFromMateData(Context context, String key) {
        // Bundle.getInt gives 0 when the key is absent or holds a value that is not an int.
        return PluginFactory.getInstance().getMetaData(context).getInt(key);
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        return getBooleanFromMateData(context, key, false);
    }

    public static boolean getBooleanFromMateData(Context context, String key, boolean defaultValue) {
        Bundle metaData = PluginFactory.getInstance().getMetaData(context);
        // defaultValue also comes back when the key holds a value that is not a boolean.
        return metaData.getBoolean(key, defaultValue);
    }

    public static String getAgentId(Context context) {
        return getStringFromMateData(context, "BUER_AGENTID");
    }

    public static String getSiteId(Context context) {
        return getStringFromMateData(context, "BUER_SITEID");
    }

    /**
     * The device's Android id.
     */
    public static String getDeviceParams(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as false, and so does a network that
        // exists but is not yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
