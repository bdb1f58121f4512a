/*
 * Reads a properties asset into a plain String-to-String map, logging any failure instead of
 * throwing.
 */
package com.obmenia;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    /**
     * Reads a properties file from assets; a missing or unreadable file gives an empty map.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> map = new HashMap<>();
        // try-with-resources closes the asset stream on every path, including a load error.
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader, rather than Properties.load on the raw stream, which
            // uses ISO-8859-1, keeps non-Latin values intact.
            properties.load(new InputStreamReader(in, "UTF-8"));
            for (String name : properties.stringPropertyNames()) {
                map.put(name, properties.getProperty(name));
            }
        } catch (Exception e) {
            Log.e("getAssetPropConfig " + assetName + ": " + e.getMessage());
        }
        return map;
    }
}
