/*
 * Thin static wrapper over android.util.Log. init records whether the app is debuggable, which
 * isDebuggable reports; every logging method writes the same way whether or not init was called.
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * SDK log: every line goes to android.util.Log under the tag "BeSdk" unless a tag is given.
 */
public class Log {
    private static final String TAG = "BeSdk";
    /**
     * False until init runs.
     */
    private static boolean debuggable;

    public static void init(Application application) {
        debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches
        // android.util.Log.
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
