/*
 * Saves one report from a parameter map into the deferred queue and decides when the next batch
 * upload happens. After a successful insert it increments the shared sendCount. Once that count
 * exceeds the overload threshold, it posts an upload message at once and resets the count.
 * Otherwise it replaces any pending upload message with one delayed by the configured interval.
 * Nothing is scheduled when the insert fails.
 */
package com.obmenia.reporter.report;

import android.app.Application;
import android.os.Message;
import android.text.TextUtils;

import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.database.DatabaseManager;
import com.obmenia.reporter.database.SqliteReportDao;
import com.obmenia.reporter.pojo.Report;
import com.obmenia.reporter.thread.ReportWorker;
import com.obmenia.reporter.util.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DelayedReportTask implements Runnable {

    Map<String, String> params;

    AtomicInteger sendCount;

    public DelayedReportTask(Map<String, String> params, AtomicInteger sendCount) {
        this.params = params;
        this.sendCount = sendCount;
    }

    @Override
    public final void run() {

        Report report = new Report();
        report.setClick_id(params.get("click_id"));
        report.setClick_time(params.get("click_time"));
        report.setUser_id(params.get("user_id"));
        report.setIs_right_now(false);

        // An empty additional_parameters value is not copied, so the field keeps Report's default.
        if (!TextUtils.isEmpty(params.get("additional_parameters")))
            report.setAdditional_parameters(params.get("additional_parameters"));

        Application context = TaskMaker.getInstance().getApplication();
        long id = ((SqliteReportDao) DatabaseManager.getInstance().getDao(context,
                SqliteReportDao.class)).insert(report);

        if (id != -1) {
            int number = TaskMaker.getInstance().getReportAssemble().getOverloadNumbers();
            // With a threshold of 50, the 51st successful insert triggers an immediate upload and
            // the count goes back to 0.
            if (sendCount.incrementAndGet() > number) {
                TaskMaker.getInstance().getThreadWork().postMessage(ReportWorker.MessageWhat.MSG_INTERNAL_REPORT, null);
                sendCount.set(0);
            } else {
                ReportWorker threadWork = TaskMaker.getInstance().getThreadWork();
                // Before initialization no delayed upload is scheduled; the row simply stays in
                // the table.
                if (!TaskMaker.getInstance().isInitEd()) {
                    Logger.i("it's not Initialized!");
                } else {
                    // 移除尚未处理的同类消息，再延迟发送一次批量上报
                    threadWork.handler.removeMessages(ReportWorker.MessageWhat.MSG_INTERNAL_REPORT);
                    Message message = Message.obtain();
                    message.what = ReportWorker.MessageWhat.MSG_INTERNAL_REPORT;
                    message.obj = null;
                    threadWork.handler.sendMessageDelayed(message,
                            TaskMaker.getInstance().getReportAssemble().getInternalTime());
                }
            }
        }
    }
}
