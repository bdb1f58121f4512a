/*
 * Supplies SDK setup data and plugin objects from one lazily created shared instance. The data
 * covers the app's manifest meta-data and the developer properties from the
 * be_developer_config.properties asset. User or pay adapter objects are built by reflection:
 * initPlugin loads the adapter class by name, so it yields an object only when that class is on
 * the classpath.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obmenia.sdk.log.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PluginFactory {

    private static PluginFactory instance;

    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

    private PluginFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Never returns null: a missing meta-data block and an unknown package name both give an empty
     * Bundle, so callers can't tell absence from failure.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (app != null) {
                if (app.metaData != null) {
                    return app.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    public SDKParams getSDKParams(Context context) {
        Map<String, String> properties = SDKTools.getAssetPropConfig(context,
                "be_developer_config.properties");
        return new SDKParams(properties);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object initPlugin(int type, Activity activity) {
        Object obj = null;
        Class pluginClass = null;
        try {
            // Type 1 loads the user adapter and 2 the pay adapter. Any other type leaves no class,
            // so both construction attempts below fail and null is returned after two logged
            // errors.
            if (type == 1) {
                pluginClass = Class.forName("com.obmenia.third.UserAdapter");
            } else if (type == 2) {
                pluginClass = Class.forName("com.obmenia.third.PayAdapter");
            }
        } catch (ClassNotFoundException e) {
            Log.e("initPlugin loader:" + e.getMessage());
            return null;
        }

        try {
            // A constructor taking the Activity is tried first. If it is missing or throws, the
            // no-argument constructor is used and the Activity is not passed on.
            Constructor constructor = pluginClass.getDeclaredConstructor(Activity.class);
            obj = constructor.newInstance(activity);
        } catch (Exception e) {
            if (Log.isDebuggable()) {
                e.printStackTrace();
            }
            Log.e("initPlugin instance with arg:" + e.getMessage());

            try {
                obj = pluginClass.getDeclaredConstructor().newInstance();
            } catch (Exception e2) {
                if (Log.isDebuggable()) {
                    e2.printStackTrace();
                }
                Log.e("initPlugin instance:" + e2.getMessage());
            }
        }
        return obj;
    }
}
