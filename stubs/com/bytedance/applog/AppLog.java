// Stand-in for the attribution SDK (records and logs its calls; no network): every call
// appends a short line to EVENTS, passes it to the init logger (if any) and to android.util.Log.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    private static final String TAG = "AppLogStandIn";

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static volatile InitConfig config;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init " + initConfig.getAid() + " " + initConfig.getChannel());
    }

    public static void start() {
        record(config == null ? "start before init" : "start");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    /** Stand-in only: records one line (used by GameReportHelper and HumeSDK too). */
    public static void record(String line) {
        EVENTS.add(line);
        InitConfig c = config;
        if (c != null && c.getLogger() != null) {
            c.getLogger().log(line, null);
        }
        Log.i(TAG, line);
    }
}
