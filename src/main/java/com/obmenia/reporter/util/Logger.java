/*
 * Wraps android.util.Log with one fixed tag and a global DEBUG switch that every logging method
 * checks before writing. DEBUG starts true, so messages are written until init runs. init then
 * sets the switch from an asset file and turns logging off when the file is missing, unreadable,
 * empty or exactly "false".
 */
package com.obmenia.reporter.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

@SuppressWarnings({"unused", "SameParameterValue"})
public final class Logger {
    private static String TAG = "buerReport";
    // Public and mutable, so callers can also change it directly after init.
    public static boolean DEBUG = true;

    /**
     * initial Logger.
     *
     * @param app Application
     */
    public static void init(Application app) {
        DEBUG = isDebugEnabled(app);
    }

    private static boolean isDebugEnabled(Application app) {
        try {
            // Reads the asset in one call, sized by available(). Any exception falls through to
            // the false return.
            InputStream is = app.getAssets().open("Log.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();

            String config = new String(buffer, "UTF-8");
            // Any other content enables logging, including "false" followed by a newline, since
            // the comparison is exact.
            return !TextUtils.isEmpty(config)
                    && !config.equals("false");
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    public static void i(String msg) {
        if (DEBUG) {
            // String.valueOf writes a null message as the text "null" instead of failing.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }


    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg, Throwable error) {
        if (DEBUG) {
            Log.w(TAG, String.valueOf(msg), error);
        }
    }

    public static void e(String msg, Throwable error) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg), error);
        }
    }

    public static void e(Throwable error) {
        if (DEBUG) {
            Log.e(TAG, "Something Wrong!", error);
        }
    }
}
