/*
 * Fans report callbacks out to registered IReportObserver instances while being one itself, so a
 * producer can hold a single observer. Registration, dispatch and removal are synchronized on this
 * instance. Each callback therefore runs while that lock is held, and another thread cannot change
 * the list during dispatch.
 */
package com.obmenia.reporter.util;

import com.obmenia.reporter.observer.IReportObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 维护 {@link IReportObserver} 对象
 */
@SuppressWarnings("PublicMethodNotExposedInInterface")
public final class ObserverList implements IReportObserver {
    /**
     * {@link IReportObserver} 容器
     */
    private ArrayList<IReportObserver> observers = new ArrayList<>(2);

    /**
     * data arrived, callback
     *
     * @param data reporter data
     */
    @Override
    public final synchronized void onDataArrived(String data) {
        // Calls observers in registration order, and an observer added twice is called twice.
        Iterator<IReportObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IReportObserver obs = iterator.next();
            if (obs == null) {
                // Removing through the iterator keeps the traversal valid while null entries are
                // dropped.
                iterator.remove();
            } else {
                obs.onDataArrived(data);
            }
        }
    }

    /**
     * heart data arrived, callback
     *
     * @param heartData data
     */
    @Override
    public final synchronized void onHeartArrived(String heartData) {
        Iterator<IReportObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IReportObserver obs = iterator.next();
            if (obs == null) {
                iterator.remove();
            } else {
                obs.onHeartArrived(heartData);
            }
        }
    }

    /**
     * @param obs IReportObserver
     */
    public final synchronized void addObserver(IReportObserver obs) {
        // Null is ignored, but duplicates are not filtered.
        if (obs != null) {
            observers.add(obs);
        }
    }

    /**
     * 取消缓存obs
     *
     * @param obs IReportObserver
     */
    private synchronized void removeObserver(IReportObserver obs) {
        Iterator iterator = observers.iterator();
        while (iterator.hasNext()) {
            WeakReference<IReportObserver> wr = (WeakReference<IReportObserver>) iterator.next();
            IReportObserver curr = wr.get();
            if (curr == null) {
                iterator.remove();
            } else if (curr.equals(obs)) {
                iterator.remove();
            }
        }
    }
}
