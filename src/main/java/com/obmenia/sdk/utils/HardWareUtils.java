/*
 * Tells whether Build.MANUFACTURER matches one fixed maker name, ignoring case.
 */
package com.obmenia.sdk.utils;

import android.os.Build;

public class HardWareUtils {

    /**
     * True on Xiaomi devices.
     */
    public static boolean isMi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
