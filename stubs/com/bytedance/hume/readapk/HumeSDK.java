// Stand-in for the attribution SDK's channel reader (records its call; no network).
// There is no channel block in this build's APK, so getChannel always returns "".
package com.bytedance.hume.readapk;

import android.content.Context;
import com.bytedance.applog.AppLog;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        AppLog.record("getChannel");
        return "";
    }
}
