package com.obmenia.reporter;

import com.obmenia.reporter.thread.ReportWorker;
import com.obmenia.reporter.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Entry point for game events: each method only validates input and posts a message to the worker
 * thread returned by TaskMaker, so callers never block on network work.
 */
public class TaskUser {
    private static TaskUser instance = null;

    /**
     * Created lazily without locking; the class has no fields besides this instance.
     */
    public static TaskUser getInstance() {
        if (instance == null) {
            instance = new TaskUser();
        }
        return instance;
    }

    /**
     * @param gameParam 游戏的参数
     * @param action    点击的id
     */
    public void reportRightNow(IGameParam gameParam, String action, JSONObject additional_parameters) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                // The keys are written into a copy of the map getGameParams returns and that copy is
                // posted, so the task reads this event's click_id and click_time even when another
                // follows, and later reports and heartbeats never see them.
                gameParams = (HashMap<String, String>) gameParams.clone();
                gameParams.put("click_id", action);
                gameParams.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
                // additional_parameters is sent as its JSON text; when null, the report has none
                // unless the game's own map holds the key.
                if (additional_parameters != null) {
                    gameParams.put("additional_parameters", additional_parameters.toString());
                }
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_REPORT_CLICK, gameParams);
                return;
            }
        }
        Logger.e("reportInterval , IGameParam is null");
    }

    /**
     * @param gameParam 游戏的参数
     * @param action    点击的id
     */
    public void reportInterval(IGameParam gameParam, String action, JSONObject additional_parameters) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                gameParams = (HashMap<String, String>) gameParams.clone();
                gameParams.put("click_id", action);
                gameParams.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
                if (additional_parameters != null) {
                    gameParams.put("additional_parameters", additional_parameters.toString());
                }
                // Same fields as reportRightNow, but this message makes the worker queue a
                // DelayedReportTask instead of an immediate one.
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_REPORT_INTERVAL, gameParams);
                return;
            }
        }
        Logger.e("reportInterval , IGameParam is null");
    }

    /**
     * 游戏上线
     */
    public void onLine(IGameParam gameParam) {
        HashMap<String, String> clone = null;
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                // A shallow clone is posted because the worker adds hToken, sTime, hSec and hTime
                // to it; those keys then never reach the map from getGameParams.
                clone = (HashMap<String, String>) gameParams.clone();
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_ONLINE, clone);
                return;
            }
        }
        Logger.e("GameParams are null");
    }

    /**
     * 游戏下线 用户随时关闭心跳
     */
    public void offLine() {
        // No payload is needed: the worker clears the heart session and removes pending MSG_ONLINE
        // messages, which stops the heartbeat loop.
        TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_OFFLINE, null);
    }

    public void enable(boolean enable) {
        TaskMaker.getInstance().getThreadWork().enabled = enable;
    }

    public void report_interval(IGameParam gameParam) {
        if (gameParam != null) {
            HashMap<String, String> gameParams = gameParam.getGameParams();
            if (gameParams != null) {
                HashMap<String, String> clone = (HashMap<String, String>) gameParams.clone();
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_REPORT_INTERVAL, clone);
                return;
            }
        }
        Logger.e("GameParams are null");
    }
}
