/*
 * Fans each report out to every LogReportBuild in a fixed list, which here holds one LogReportSDK,
 * and for some events also drives the Reporter library. initLogReport sets Reporter up with the
 * trace and heartbeat URLs and a game-param supplier, and the later Reporter calls here build on
 * that setup. onLoginReport names the player and puts Reporter on line, onLogoutReport takes it
 * off line, and setData tunes the heartbeat.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.logreport.sdk.LogReportSDK;
import com.obmenia.reporter.DeviceUtil;
import com.obmenia.reporter.IGameParam;
import com.obmenia.reporter.ReportAssemble;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.util.UrlConfig;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each report on to the LogReportBuilds the SDK ships and feeds the reporter library:
 * events, the player's on-line state and the heartbeat settings.
 */
public class LogReportUtils {
    private static LogReportUtils instance;
    /**
     * Arrays.asList gives a fixed-size list, so adding a build means changing this line; each
     * method visits builds in list order.
     */
    private final List<LogReportBuild> builds = Arrays.<LogReportBuild>asList(new LogReportSDK());

    public static LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    public void initLogReport(Context context) {
        for (LogReportBuild build : builds) {
            build.initLogReport(context);
        }
        // The builds run first, then Reporter is set up with the URLs urlConfig reads from
        // BaseService.
        Reporter.init(context, new ReportAssemble.Builder().setUrlConfig(urlConfig()).build(), null);
        // appid and uuid are read once, at init, and the same map is handed out on every
        // getGameParams call, so a BaseInfo.gAppId set after init is not seen.
        final HashMap<String, String> gameParams = new HashMap<>();
        gameParams.put("appid", BaseInfo.gAppId);
        gameParams.put("uuid", DeviceUtil.getUUID());
        Reporter.setGameParam(new IGameParam() {
            @Override
            public HashMap<String, String> getGameParams() {
                return gameParams;
            }
        });
    }

    public void onCreateReport(Context context) {
        for (LogReportBuild build : builds) {
            build.onCreateReport(context);
        }
    }

    /**
     * Sets the player for the reporter and puts it on line, which starts the heartbeat.
     */
    public void onLoginReport(LoginReturn loginReturn) {
        for (LogReportBuild build : builds) {
            build.onLoginReport(loginReturn);
        }
        // The user id, name and fcm flag are all set before Reporter.onLine. loginReturn.getInfo()
        // must be non-null, or this throws after the builds have already been told.
        Reporter.setUserUniqueId(loginReturn.getInfo().getUid(), loginReturn.getInfo().getUname());
        Reporter.setFcm(loginReturn.getInfo().getFcm());
        Reporter.onLine();
    }

    public void onLogoutReport() {
        for (LogReportBuild build : builds) {
            build.onLogoutReport();
        }
        // Reporter goes off line after the builds hear the logout; the identity set at login is
        // not cleared here.
        Reporter.offLine();
    }

    public void onRetainReport(Context context) {
        for (LogReportBuild build : builds) {
            build.onRetainReport(context);
        }
    }

    public void onResumeReport(Activity activity) {
        for (LogReportBuild build : builds) {
            build.onResumeReport(activity);
        }
    }

    public void onPauseReport(Activity activity) {
        for (LogReportBuild build : builds) {
            build.onPauseReport(activity);
        }
    }

    public void onNewIntentReport(Intent intent) {
        for (LogReportBuild build : builds) {
            build.onNewIntentReport(intent);
        }
    }

    public void onStopReport(Activity activity) {
        for (LogReportBuild build : builds) {
            build.onStopReport(activity);
        }
    }

    public void onDestroyReport(Activity activity) {
        for (LogReportBuild build : builds) {
            build.onDestroyReport(activity);
        }
    }

    public void onRestartReport(Activity activity) {
        for (LogReportBuild build : builds) {
            build.onRestartReport(activity);
        }
    }

    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {
        for (LogReportBuild build : builds) {
            build.onRequestPermissionsResultReport(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChangedReport(Configuration newConfig) {
        for (LogReportBuild build : builds) {
            build.onConfigurationChangedReport(newConfig);
        }
    }

    public void onSaveInstanceStateReport(Bundle outState) {
        for (LogReportBuild build : builds) {
            build.onSaveInstanceStateReport(outState);
        }
    }

    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
        for (LogReportBuild build : builds) {
            build.onActivityResultReport(requestCode, resultCode, data);
        }
    }

    public void onExitResult() {
        for (LogReportBuild build : builds) {
            build.onExitResult();
        }
    }

    public void onGetOrderReport(PayParams payParams) {
        for (LogReportBuild build : builds) {
            build.onGetOrderReport(payParams);
        }
    }

    public void onPayReport(PayParams payParams, String payChannel, boolean isSuccess) {
        for (LogReportBuild build : builds) {
            build.onPayReport(payParams, payChannel, isSuccess);
        }
    }

    /**
     * The activity is null when the register was reported from a plain context.
     */
    public void onRegisterReport(Context context, String userName) {
        for (LogReportBuild build : builds) {
            build.onRegisterReport(context instanceof Activity ? (Activity) context : null, userName);
        }
    }

    public void submitExtendData(Activity activity, UserExtraData data) {
        for (LogReportBuild build : builds) {
            build.submitExtendData(activity, data);
        }
    }

    /**
     * heart_time is the heartbeat interval in seconds; use_heart 1 turns the heartbeat on.
     */
    public void setData(Map<String, Object> map) {
        for (LogReportBuild build : builds) {
            build.setData(map);
        }
        ReportAssemble reportAssemble = TaskMaker.getInstance().getReportAssemble();
        // Both keys must be present and numeric. A missing key throws NullPointerException and a
        // non-number throws ClassCastException, after the builds already have the map. Example:
        // heart_time 30 gives a session time of 30 × 1000 = 30000, that is, milliseconds.
        // use_heart 1 turns the heartbeat on, and any other number, such as 0 or 2, turns it off.
        reportAssemble.setSessionTime(((Number) map.get("heart_time")).longValue() * 1000);
        reportAssemble.setUseheart(((Number) map.get("use_heart")).intValue() == 1);
    }

    /**
     * Points the reporter at the current log domain.
     */
    public void reSetUrl() {
        for (LogReportBuild build : builds) {
            build.retSetUrl();
        }
        // urlConfig is rebuilt on each call, so Reporter picks up whatever trace and heartbeat
        // URLs BaseService returns now.
        Reporter.reSetUrl(urlConfig());
    }

    public void onReportInterval(String action, Object... extension) {
        for (LogReportBuild build : builds) {
            build.onReportInterval(action, extension);
        }
        // The builds hear the interval action before Reporter does; extension is passed on as the
        // same varargs array.
        Reporter.reportInterval(action, extension);
    }

    /**
     * Sends a failed request to the reporter at once. Failures of the reporter's own requests are
     * not reported, or a dead network would feed the reporter its own failures.
     */
    public void onErrReport(int ret, int type, String msg, String url, String params) {
        // url must not be null. Example: a failed call to a URL containing COMMON_DOMAIN_BDLOGS
        // returns here with nothing sent; any other failure becomes one error event carrying ret,
        // type, msg, url and params.
        if (url.contains(BaseService.COMMON_DOMAIN_BDLOGS)) return;
        try {
            JSONObject ext = new JSONObject().put("ret", ret).put("type", type).put("msg", msg)
                    .put("url", url).put("params", params);
            Reporter.reportRightNow("error", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static UrlConfig urlConfig() {
        // Pairs the trace URL with the heartbeat URL from BaseService; initLogReport and reSetUrl
        // both use it.
        return UrlConfig.createUriConfig(BaseService.getURL_TRACE(), BaseService.getURL_HEART());
    }
}
