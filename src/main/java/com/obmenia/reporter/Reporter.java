/*
 * Static entry point for the reporting module. init hands the configuration to TaskMaker, which
 * starts the background worker. Online and offline calls, the heart-beat switch and event reports
 * go to TaskUser, together with the shared game parameters. gameParam is process-wide state that
 * the user-id, fcm and oaid setters write into. Those setters only take effect once setGameParam
 * has supplied an object whose map is non-null.
 */
package com.obmenia.reporter;

import android.content.Context;

import com.obmenia.reporter.observer.IReportObserver;
import com.obmenia.reporter.util.ObserverList;
import com.obmenia.reporter.util.UrlConfig;

import org.json.JSONObject;

public class Reporter {
    private static volatile IGameParam gameParam;

    private static ObserverList busObserver = new ObserverList();
    private static DeviceUtil deviceParam;


    public static IGameParam getGameParam() {
        return gameParam;
    }

    public static ObserverList getBusObserver() {
        return busObserver;
    }

    public static void setGameParam(IGameParam param) {
        // The first non-null param is kept as the object itself. Later params have their maps
        // merged in with putAll, so a key present in both takes the newer value. A later param
        // with a null map is ignored, and passing null never clears the stored one.
        if (gameParam == null && param != null) {
            gameParam = param;
        } else if (gameParam != null && gameParam.getGameParams() != null && param != null && param.getGameParams() != null) {
            gameParam.getGameParams().putAll(param.getGameParams());
        }
    }


    public static void init(Context context, ReportAssemble reportAssemble, TaskMaker.InitCallback callback) {
        TaskMaker.getInstance()
                .check(context, reportAssemble, callback);
    }

    public static void reSetUrl(UrlConfig config) {
        // Depends on init having succeeded; before that, getReportAssemble returns null and this
        // call throws NullPointerException.
        TaskMaker.getInstance()
                .getReportAssemble()
                .reSetUrlConfig(config);
    }

    public static void onLine() {
        TaskUser.getInstance()
                .onLine(gameParam);
    }

    public static void offLine() {
        TaskUser.getInstance()
                .offLine();
    }

    public static void enableHeartBeat(boolean enable) {
        TaskUser.getInstance()
                .enable(enable);
    }

    public static void setUserUniqueId(String userUniqueId, String userName) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            // Both values go into the shared map, under the keys user_id and user_name, so every
            // later report built from gameParam carries them.
            gameParam.getGameParams()
                    .put(ReportActionParams.Key.DATA_USER_ID, userUniqueId);
            gameParam.getGameParams()
                    .put(ReportActionParams.Key.USER_NAME, userName);
        }
    }

    public static void setFcm(String afterLoginFcm) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams()
                    .put(ReportActionParams.Key.HEART_FCM, afterLoginFcm);
        }
    }

    public static void setOaid(String oaid) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams()
                    .put(ReportActionParams.Key.OAID, oaid);
        }
    }

    public static void addBusObserver(IReportObserver observer) {
        busObserver.addObserver(observer);
    }

    public static void reportInterval(String type, Object... extPar) {
        // Only the first extra argument is read, and it must be a JSONObject or the cast throws
        // ClassCastException. No extra arguments give a null ext.
        JSONObject ext = extPar == null || extPar.length == 0 ? null : (JSONObject) extPar[0];
        TaskUser.getInstance()
                .reportInterval(gameParam, type, ext);
    }

    public static void reportRightNow(String type, Object... extPar) {
        // Same argument handling as reportInterval; only the TaskUser method called differs.
        JSONObject ext = extPar == null || extPar.length == 0 ? null : (JSONObject) extPar[0];
        TaskUser.getInstance()
                .reportRightNow(gameParam, type, ext);
    }

}
