/*
 * Process-wide holder of reporting state. check validates the Context and ReportAssemble and
 * stores them together with the Application. It then starts a ReportWorker and fires the callback.
 * DeviceUtil and Reporter read initEd, application and reportAssemble from here, so they get nulls
 * or exceptions until check has succeeded once.
 */
package com.obmenia.reporter;

import android.app.Application;
import android.content.Context;

import com.obmenia.reporter.thread.ReportWorker;
import com.obmenia.reporter.util.CommonUtil;
import com.obmenia.reporter.util.Logger;

public class TaskMaker {
    static TaskMaker instance;
    /**
     * 是否初始化过
     */
    boolean initEd;
    /**
     * 后台上报线程
     */
    private ReportWorker threadWork;
    /**
     * 上报配置信息
     */
    private ReportAssemble reportAssemble;


    Application application;

    public Application getApplication() {
        return application;
    }

    public boolean isInitEd() {
        return initEd;
    }

    public void setInitEd(boolean initEd) {
        this.initEd = initEd;
    }

    public static TaskMaker getInstance() {
        if (instance == null) {
            instance = new TaskMaker();
        }
        return instance;

    }

    public ReportWorker getThreadWork() {
        return threadWork;
    }

    public ReportAssemble getReportAssemble() {
        return reportAssemble;
    }


    /**
     * check init params and start the report thread
     *
     * @param context        Application上下文对象
     * @param reportAssemble 配置信息
     */
    public void check(Context context, ReportAssemble reportAssemble, InitCallback callback) {
        // A repeated call only logs an error; the first configuration and worker stay in place.
        if (initEd) {
            Logger.e("init twice!");
        } else if (context != null && reportAssemble != null) {
            //检测重要权限
            if (!CommonUtil.checkPermissions(context, CommonUtil.networkPermissions)) {
                Logger.e("internet permission group is required!");
            } else if (!CommonUtil.hasRequiredPermissions(context)) {
                Logger.e("PermissionGroup is required!");
            }


            // The config, initEd and the Application are all set before the worker is created and
            // started.
            this.reportAssemble = reportAssemble;
            this.initEd = true;
            //赋值context
            this.application = (Application) context.getApplicationContext();
            threadWork = new ReportWorker(reportAssemble);
            threadWork.start();
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // With a null context or config, nothing is stored and the callback is not invoked;
            // the error is logged, not thrown.
            Logger.e(new RuntimeException("Params are null!"));
        }

    }


    /**
     * Has only a success method; every failure path in check logs and never calls back.
     */
    public interface InitCallback {
        void onSuccess();
    }


}
