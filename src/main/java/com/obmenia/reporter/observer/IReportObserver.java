package com.obmenia.reporter.observer;

/**
 * Told the server's answers to reports and heartbeats.
 */
public interface IReportObserver {
    void onDataArrived(String response);

    void onHeartArrived(String response);
}
