/*
 * Uploads one batch of stored reports and deletes them once the server accepts the request.
 * isRightNow is never changed from false, so run reads up to getOverloadNumbers rows from the
 * deferred queue and turns each into a JSON object. It posts the array with a timestamp and
 * signature synchronously on the calling thread. On success it deletes exactly the uploaded ids
 * and resets the supplied counter; on error the rows stay for a later run.
 */
package com.obmenia.reporter.report;

import com.obmenia.reporter.ReportActionParams;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.database.DatabaseManager;
import com.obmenia.reporter.database.SqliteReportDao;
import com.obmenia.reporter.pojo.Report;
import com.obmenia.reporter.util.Logger;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量上报任务
 */


public final class BatchReportTask implements Runnable {

    /**
     * 是否需要立即上报的
     */
    private boolean isRightNow = false;

    public BatchReportTask(AtomicInteger overloadCount) {
        this.overloadCount = overloadCount;
    }

    /**
     * Counter supplied by the creator; it is set to 0 only after a successful upload.
     */
    private AtomicInteger overloadCount;

    @Override
    public final void run() {

        SqliteReportDao dao = (SqliteReportDao) DatabaseManager.getInstance().getDao(TaskMaker
                .getInstance().getApplication(), SqliteReportDao.class);

        int overLoadSize = TaskMaker.getInstance().getReportAssemble().getOverloadNumbers();
        //查询需要上报的数据
        final ArrayList<Report> reports = dao.query(new String[]{isRightNow ? "1" : "0", String.valueOf(overLoadSize)});

        // Returning here also keeps deleteCharAt below from running on an empty builder, which
        // would throw.
        if (reports.size() == 0) return;

        //拿到所有的id
        final StringBuilder ids = new StringBuilder();
        JSONArray root = new JSONArray();
        for (Report r : reports) {
            ids.append(r.getId() + ",");
            JSONObject object = new JSONObject();
            try {
                object.put("click_id", "" + r.getClick_id());
                try {
                    // A numeric click_time is sent as a JSON number, otherwise as the raw string;
                    // e.g. "123" becomes 123 but "abc" stays "abc".
                    object.put("click_time", Long.parseLong(r.getClick_time()));
                } catch (Exception e) {
                    object.put("click_time", r.getClick_time());
                }
                try {
                    // Values beyond int range, e.g. "3000000000", fall back to the string form.
                    object.put("user_id", Integer.parseInt(r.getUser_id()));
                } catch (Exception e) {
                    object.put("user_id", r.getUser_id());
                }
                object.put("additional_parameters", r.getAdditional_parameters());
                root.put(object);
            } catch (Exception e) {
            }
        }
        //以此来删除是否上报成功的data
        //删除掉多余的逗号
        ids.deleteCharAt(ids.length() - 1);
        Logger.i(ids.toString());
        //data
        String dataStr = root.toString();
        // The same time value is sent as the time field and hashed into sign, so both must come
        // from this one call.
        final long time = ReportActionParams.Value.getCurrentTime();//在请求中也使用这个取出
        String key = "buer#" + Reporter.getGameParam().getGameParams().get("appid") + time;
        final String sign = MD5.getMD5String(key);

        //子线程中执行同步请求
        HttpUtils.getInstance()
                .post()
                .url(BaseService.getURL_Event_TRACE())
                .addParams("time", time)
                .addParams("data", dataStr)
                .addParams("sign", sign)
                .build()
                .executeSync(new Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        Logger.e(new StringBuilder().append(msg).append("\nrequestId :").append(requestId).toString());
                    }

                    @Override
                    protected void onNext(BaseData response) {
                        // Deletes only the ids read above, so rows inserted during the upload stay
                        // for the next batch.
                        if (reports.size() > 0) {
                            dao.delete("id IN(" + ids.toString() + ")");
                            overloadCount.set(0);
                        }
                    }
                }, "buerReport");
    }

}
