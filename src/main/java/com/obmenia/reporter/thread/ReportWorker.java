/*
 * Runs reporting work on one looper thread: other threads call postMessage, and handleMessage
 * turns each message into work. Click, interval and batch messages become ReportExecutor tasks
 * that all share overloadCount. MSG_ONLINE builds the heartbeat parameters, queues its own next
 * run one session time later, then sends the beat on this thread. MSG_OFFLINE cancels that chain
 * and clears heartSession, whose endTime onHeartArrived sets on success to decide token renewal.
 * The thread must be started first, because handler exists only once its looper is prepared.
 */
package com.obmenia.reporter.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.obmenia.reporter.ReportActionParams;
import com.obmenia.reporter.ReportAssemble;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.observer.IReportObserver;
import com.obmenia.reporter.pojo.ReportPayload;
import com.obmenia.reporter.report.BatchReportTask;
import com.obmenia.reporter.report.DelayedReportTask;
import com.obmenia.reporter.report.HeartbeatTask;
import com.obmenia.reporter.report.ImmediateReportTask;
import com.obmenia.reporter.util.CommonUtil;
import com.obmenia.reporter.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportWorker extends HandlerThread implements Handler.Callback, IReportObserver {
    public boolean enabled = true;
    public Handler handler;
    private ReportAssemble reportAssemble;
    private AtomicInteger overloadCount = new AtomicInteger(0);
    /**
     * Null before the first online beat and again after MSG_OFFLINE. Volatile, so a write from one
     * thread is seen by onHeartArrived or handleMessage on another.
     */
    private volatile ReportPayload heartSession;


    public ReportWorker(ReportAssemble reportAssemble) {
        super("ThreadWorker");
        this.reportAssemble = reportAssemble;
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler(getLooper(), this);
        // The first MSG_HEARTBEAT fires 10 seconds after the looper starts. Its case only re-posts
        // itself every 30 seconds.
        handler.sendEmptyMessageDelayed(MessageWhat.MSG_HEARTBEAT, TimeUnit.SECONDS.toMillis(10));
    }

    @Override
    public void onDataArrived(String response) {

    }

    @Override
    public void onHeartArrived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only http_code 200 together with ret 1 counts as success. endTime then marks the
            // last good beat for the 300 check below. Unparsable text is only printed.
            if (jsonObject.optInt("http_code") == 200 && jsonObject.optInt("ret") == 1) {
                if (heartSession != null) {
                    heartSession.endTime = ReportActionParams.Value.getCurrentTime();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //上报关键节点
            case MessageWhat.MSG_REPORT_CLICK:
                //根据不同的消息  开启不同的任务
                if (msg.obj != null) {
                    // Every task gets the same AtomicInteger, so one count of the reports stored since the
                    // last batch is shared across executor threads.
                    ReportExecutor.getInstance().execute(new ImmediateReportTask((Map) msg.obj, overloadCount));
                }
                break;
            case MessageWhat.MSG_REPORT_INTERVAL:
                if (msg.obj != null) {
                    ReportExecutor.getInstance().execute(new DelayedReportTask((Map) msg.obj, overloadCount));
                }
                break;

            case MessageWhat.MSG_INTERNAL_REPORT:
                ReportExecutor.getInstance().execute(new BatchReportTask(overloadCount));
                break;
            case MessageWhat.MSG_ONLINE:
                // With heartbeats disabled (by the server or enableHeartBeat), MSG_ONLINE still
                // re-posts itself every session time without a payload, so the loop resumes once
                // both allow it again.
                if (!enabled || !reportAssemble.useHeart()) {
                    Logger.e("MSG_ONLINE : heartbreak is disable");
                    Message message = Message.obtain();
                    message.what = MessageWhat.MSG_ONLINE;
                    handler.sendMessageDelayed(message, reportAssemble.getSessionTime());
                    break;
                }
                // With no game parameters the beat is skipped and nothing is re-posted, so the
                // chain stops until another MSG_ONLINE arrives.
                if (Reporter.getGameParam() != null) {
                    HashMap<String, String> gameParams = Reporter.getGameParam().getGameParams();
                    if (gameParams != null) {
                        long currentTime = ReportActionParams.Value.getCurrentTime();
                        Logger.d("MSG_ONLINE :" + currentTime);
                        // A re-posted message carries the previous beat's map, so later beats
                        // reuse it and overwrite only the four h keys. Only a message with no map,
                        // such as one re-posted while disabled, clones the current game
                        // parameters.
                        HashMap<String, String> heartParams = (HashMap<String, String>) msg.obj;
                        if (heartParams == null) {
                            heartParams = (HashMap<String, String>) gameParams.clone();
                        }
                        msg.obj = null;
                        if (heartSession == null) {
                            heartSession = new ReportPayload();
                            heartSession.name = buildHeartToken(heartParams, currentTime);
                            heartSession.sent = currentTime;
                        }

                        // 距离上次心跳成功超过300秒时重新生成心跳会话
                        if (heartSession.endTime != 0 && currentTime - heartSession.endTime > 300) {
                            heartSession.name = buildHeartToken(heartParams, currentTime);
                            heartSession.sent = currentTime;
                        }
                        heartSession.startTime = currentTime;

                        // Session time is in milliseconds, since it goes to sendMessageDelayed.
                        // For 30000 the beat sends hSec 30, and integer division drops any
                        // remainder.
                        heartSession.received = reportAssemble.getSessionTime() / 1000;

                        heartParams.put("hToken", heartSession.name);
                        heartParams.put("sTime", String.valueOf(heartSession.sent));
                        heartParams.put("hSec", String.valueOf(heartSession.received));
                        heartParams.put("hTime", String.valueOf(heartSession.startTime));

                        Message message = Message.obtain();
                        // The queued message gets its own copy, so it does not share a map with
                        // the running HeartbeatTask.
                        message.obj = heartParams.clone();
                        message.what = MessageWhat.MSG_ONLINE;
                        // Queued before the task runs, so the interval counts from now. The task
                        // runs on this looper thread and holds up later messages until it returns.
                        handler.sendMessageDelayed(message, reportAssemble.getSessionTime());
                        new HeartbeatTask(heartParams).run();
                        break;
                    }
                }
                Logger.e("MSG_ONLINE : GameParams are null");
                break;
            case MessageWhat.MSG_OFFLINE:
                // Clearing the session makes the next online beat build a new token. Removing
                // MSG_ONLINE ends the chain, including re-posts made while disabled.
                heartSession = null;
                Reporter.setUserUniqueId(null, null);
                handler.removeMessages(MessageWhat.MSG_ONLINE);
                break;
            case MessageWhat.MSG_HEARTBEAT:
                handler.sendEmptyMessageDelayed(MessageWhat.MSG_HEARTBEAT, TimeUnit.SECONDS.toMillis(30));
                break;
        }
        // Returning true stops the Handler from passing the message to its own handleMessage.
        return true;
    }

    /**
     * 用于 发送消息
     *
     * @param msgWhat         消息的 what
     * @param gameParamsClone 游戏参数
     */
    public void postMessage(@MessageWhat int msgWhat, HashMap<String, String> gameParamsClone) {
        // Until TaskMaker is initialised, every message, including MSG_ONLINE, is dropped with
        // only an info log.
        if (!TaskMaker.getInstance().isInitEd()) {
            Logger.i("it's not Initialized!");
            return;
        }
        if (msgWhat == MessageWhat.MSG_INTERNAL_REPORT) {
            // A new batch request replaces any one still queued, so only one stays pending.
            handler.removeMessages(MessageWhat.MSG_INTERNAL_REPORT);
        }
        Message message = Message.obtain(handler);
        message.what = msgWhat;
        message.obj = gameParamsClone;
        message.sendToTarget();
    }

    private void scheduleInternalReport() {
        if (!TaskMaker.getInstance().isInitEd()) {
            Logger.i("it's not Initialized!");
            return;
        }
        //删除之前的任务  设置下一次循环上报
        handler.removeMessages(MessageWhat.MSG_INTERNAL_REPORT);
        Message internalReportMsg = Message.obtain();
        internalReportMsg.what = MessageWhat.MSG_INTERNAL_REPORT;
        internalReportMsg.obj = null;
        handler.sendMessageDelayed(internalReportMsg, TaskMaker.getInstance().getReportAssemble().getInternalTime());
    }

    private static String buildHeartToken(@NonNull HashMap<String, String> gameParams, long startTime) {
        // Missing values join as the text "null". Example: uuid "u", no oaid, user_id "7" and
        // startTime 1000 hash "unull71000".
        return CommonUtil.md5(gameParams.get("uuid") + gameParams.get("oaid") + gameParams.get("user_id") + startTime);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface MessageWhat {
        int MSG_REPORT_CLICK = 256;
        int MSG_REPORT_INTERVAL = 257;
        int MSG_RESERVED = 258;
        int MSG_INTERNAL_REPORT = 259;
        int MSG_ONLINE = 260;
        int MSG_OFFLINE = 261;
        int MSG_HEARTBEAT = 262;
    }


}
