/*
 * Stores one report in the immediate queue and then tries to upload it on its own. After a
 * successful insert it increments sendCount. When that count passes the overload threshold, the
 * row moves to the deferred queue, a batch upload is posted and the count resets. Otherwise the
 * report is posted synchronously as a one-element JSON array with a timestamp and signature.
 * Success deletes the row by id, and an error moves it to the deferred queue so that a batch
 * upload sends it later.
 */
package com.obmenia.reporter.report;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.reporter.ReportActionParams;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.database.DatabaseManager;
import com.obmenia.reporter.database.SqliteReportDao;
import com.obmenia.reporter.pojo.Report;
import com.obmenia.reporter.thread.ReportWorker;
import com.obmenia.reporter.util.Logger;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class ImmediateReportTask implements Runnable {

    Map<String, String> params;

    AtomicInteger sendCount;

    public ImmediateReportTask(Map<String, String> params, AtomicInteger sendCount) {
        this.params = params;
        this.sendCount = sendCount;
    }


    @Override
    public final void run() {

        Report report = new Report();
        report.setClick_id(params.get("click_id"));
        report.setClick_time(params.get("click_time"));
        report.setUser_id(params.get("user_id"));
        report.setIs_right_now(true);

        if (!TextUtils.isEmpty(params.get("additional_parameters")))
            report.setAdditional_parameters(params.get("additional_parameters"));


        Context context = TaskMaker.getInstance().getApplication();
        final SqliteReportDao dao = (SqliteReportDao) DatabaseManager.getInstance().getDao
                (context, SqliteReportDao.class);
        // id is the new row's key, kept final so the callbacks act on exactly this row; -1 means
        // the insert failed and nothing else happens.
        final long id = dao.insert(report);

        if (id != -1) {

            int number = TaskMaker.getInstance().getReportAssemble().getOverloadNumbers();

            if (sendCount.incrementAndGet() > number) {
                //标记本条数据先保存到数据库中
                markPending(context, id);
                // The row is re-marked before the message is posted, so the batch query for
                // deferred rows can already see it.
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_INTERNAL_REPORT, null);
                sendCount.set(0);
            } else {

                JSONArray root = new JSONArray();
                JSONObject object = new JSONObject();

                try {
                    object.put("click_id", "" + report.getClick_id());
                    // click_time must parse as a long here: a NumberFormatException is not a
                    // JSONException, so it leaves run with the row still in the immediate queue.
                    object.put("click_time", Long.parseLong(report.getClick_time()));
                    try {
                        // A user_id that is non-numeric or outside int range is sent as the
                        // original string.
                        object.put("user_id", Integer.parseInt(report.getUser_id()));
                    } catch (Exception e) {
                        object.put("user_id", report.getUser_id());
                    }
                    object.put("additional_parameters", report.getAdditional_parameters());
                    root.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // dataStr stays empty only when building the object failed before root.put, and
                // the request is still posted with it.
                String dataStr = "";
                if (root.length() > 0) {
                    dataStr = root.toString();
                }
                final long time = ReportActionParams.Value.getCurrentTime();//在请求中也使用这个取出
                String key = "buer#" + Reporter.getGameParam().getGameParams().get("appid") + time;
                final String sign = MD5.getMD5String(key);

                HttpUtils.getInstance()
                        .post()
                        //上报地址
                        .url(BaseService.getURL_Event_TRACE())
                        //时间戳
                        .addParams("time", time)
                        .addParams("data", dataStr)
                        //签名
                        .addParams("sign", sign)
                        .build()
                        .executeSync(new Callback<BaseData>(BaseData.class) {

                            @Override
                            protected void onError(int ret, String msg, String requestId) {
                                Logger.i("ret is " + ret + " msg is " + msg);
                                // The row is kept as deferred, so a later batch upload sends it
                                // instead of it being dropped.
                                markPending(context, id);
                            }

                            @Override
                            protected void onNext(BaseData response) {
                                // Removes just this row by its numeric id.
                                dao.delete("id = " + id);
                            }
                        }, "buerReport");
            }
        }
    }


    //将本条数据标记为非立即上报，留在本地数据库中等待批量上报
    private static void markPending(Context context, long id) {
        ((SqliteReportDao) DatabaseManager.getInstance().getDao(context, SqliteReportDao.class))
                .updateStatus(false, new String[]{String.valueOf(id)});
    }
}
