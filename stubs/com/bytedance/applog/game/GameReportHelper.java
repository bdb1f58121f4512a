// Stand-in for the attribution SDK (records and logs its calls; no network): game event reports.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
            String currency, boolean isSuccess, int amount) {
        // Records only name, amount and success; the SDK's helper reports every argument with the
        // event.
        AppLog.record("purchase " + name + " " + amount + " " + isSuccess);
    }

    public static void onEventCheckOut(String type, String name, String id, int num,
            boolean isVirtualCurrency, String virtualCurrency, String currency, boolean isSuccess,
            int amount) {
        AppLog.record("checkout " + name + " " + amount + " " + isSuccess);
    }
}
