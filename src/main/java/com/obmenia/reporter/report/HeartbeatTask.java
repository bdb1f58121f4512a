/*
 * Sends one heartbeat request synchronously using the values in the supplied map, then hands the
 * raw response string to the bus observer. The request carries a timestamp, a signature hashed
 * from the appid and that timestamp, the fcm game parameter, and the map's hToken, sTime, hSec and
 * hTime entries. run clears its map reference at the end, so each task object is meant to run
 * once.
 */
package com.obmenia.reporter.report;

import android.support.annotation.NonNull;

import com.obmenia.reporter.ReportActionParams;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.util.CommonUtil;
import com.obmenia.reporter.util.Logger;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.HashMap;

/**
 * 心跳请求
 */


public final class HeartbeatTask implements Runnable {

    private HashMap<String, String> params;

    public HeartbeatTask(@NonNull HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public final void run() {
        params.remove("app_key");
        final long time = ReportActionParams.Value.getCurrentTime();//在请求中也使用这个取出
        String key = "buer#" + Reporter.getGameParam().getGameParams().get("appid") + time;
        final String sign = CommonUtil.md5(key);
        Logger.i("request maps is " + params.toString());
        // sTime, hSec and hTime must be numeric strings; a missing or non-numeric one makes
        // Long.parseLong throw, ending run before the observer is called.
        String response = HttpUtils.getInstance()
                .post()
                .url(TaskMaker.getInstance()
                        .getReportAssemble().getUrlConfig().getHeartUrl())
                .addParams("time", time)
                .addParams("sign", sign)
                .addParams("fcm", Reporter.getGameParam().getGameParams().get
                        ("fcm"))
                .addParams("hToken", params.get("hToken"))
                .addParams("sTime", Long.parseLong(params.get("sTime")))
                .addParams("hSec", Long.parseLong(params.get("hSec")))
                .addParams("hTime", Long.parseLong(params.get("hTime")))
                .build()
                .executeSync("buerReport");
        Reporter.getBusObserver().onHeartArrived(response);

        //释放参数的集合
        params = null;
        Logger.d("OnLineTask");
    }

}
