/*
 * Supplies the report pool with new threads, one per call.
 */
package com.obmenia.reporter.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the report pool's threads "ReportThread-n".
 */
public class ReportThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet runs before the name is built, so the first thread is ReportThread-1 and
        // concurrent calls never share a number.
        return new Thread(r, "ReportThread-" + count.incrementAndGet());
    }
}
