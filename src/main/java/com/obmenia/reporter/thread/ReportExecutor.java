/*
 * Runs report tasks on one shared pool that getInstance creates lazily, using double-checked
 * locking. The pool holds at most two threads and twenty queued tasks. Work beyond that goes to
 * the rejection handler, which only logs it. Other errors from submission are also only logged by
 * execute, so callers never get an exception back.
 */
package com.obmenia.reporter.thread;

import com.obmenia.reporter.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReportExecutor extends ThreadPoolExecutor {
    private static final int CORE_POOL_SIZE = 1; // 核心线程数
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;  // 最大线程数
    private static final long KEEP_ALIVE_TIME = 60;  // 当线程数大于核心池的数量的空闲线程将在终止前等待新任务的最大时间
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS; // 时间单位
    private static final int QUEUE_CAPACITY = 20;   // 任务队列容量

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
     * built.
     */
    private static volatile ReportExecutor instance;

    private ReportExecutor(TimeUnit timeUnit, BlockingQueue<Runnable> queue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, timeUnit, queue, threadFactory, handler);
        // The single core thread also ends after 60 seconds idle, so an idle pool holds no
        // threads.
        allowCoreThreadTimeOut(true);
    }


    public static ReportExecutor getInstance() {
        if (instance == null) {
            synchronized (ReportExecutor.class) {
                if (instance == null) {
                    // Order of filling: the first task starts the core thread and the next 20 wait
                    // here. The 22nd, with the queue full, starts a second thread. The 23rd, with
                    // both threads busy, goes to the rejection handler.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
                    ThreadFactory threadFactory = new ReportThreadFactory();
                    // 任务被拒绝时只记录日志，不抛出异常
                    instance = new ReportExecutor(KEEP_ALIVE_UNIT, workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            Logger.e("Task " + r.toString() + " rejected from " + executor.toString());
                        }
                    });
                }
            }
        }
        return instance;
    }


    @Override
    public void execute(Runnable command) {
        try {
            super.execute(command);
        } catch (Throwable e) {
            // Any error raised while submitting, such as the exception for a null command, is only
            // logged. The caller goes on and the task is lost.
            Logger.d(e.getMessage());
        }
    }
}
