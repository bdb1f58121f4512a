/*
 * Reads and writes single typed values in a private SharedPreferences file chosen by name. It
 * picks the getter or putter from the simple class name of the default or value, which must be
 * String, Integer, Boolean, Float or Long.
 */
package app.login.dialog;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static Boolean getBoolean(Context context, String sPName, String key) {
        // A missing key gives Boolean.FALSE.
        return (Boolean) getValue(context, sPName, key, Boolean.FALSE);
    }

    public static Object getValue(Context c, String name, String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
        if("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other type reads nothing and returns null. A null default fails earlier, at
        // getClass.
        return null;
    }


    public static void putValue(Context c, String kSPName, String key, Object valueObject) {

        String type = valueObject.getClass().getSimpleName();
        SharedPreferences sp = c.getSharedPreferences(kSPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        if("String".equals(type)) {
            edit.putString(key, (String) valueObject);
        } else if("Integer".equals(type)) {
            edit.putInt(key, (Integer) valueObject);
        } else if("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) valueObject);
        } else if("Float".equals(type)) {
            edit.putFloat(key, (Float) valueObject);
        } else if("Long".equals(type)) {
            edit.putLong(key, (Long) valueObject);
        }
        // An unsupported type still commits an empty edit. commit writes synchronously and returns
        // whether it succeeded, and that result is not used here.
        edit.commit();
    }
}
