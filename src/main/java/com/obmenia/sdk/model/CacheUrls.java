/*
 * Holds five domain lists set through its setters, and isEmpty tells whether any of them has an
 * entry. There are no getters, so within this class the lists are read only by isEmpty.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * The domain lists rebuilt from domain.ini after a failed "update".
 */
public class CacheUrls {
    private List<String> cacheFaces;
    private List<String> cacheAdnotifys;
    private List<String> cacheBdlogss;
    private List<String> cacheImages;
    private List<String> cachePosters;

    public void setCacheFaces(List<String> cacheFaces) {
        this.cacheFaces = cacheFaces;
    }

    public void setCacheAdnotifys(List<String> cacheAdnotifys) {
        this.cacheAdnotifys = cacheAdnotifys;
    }

    public void setCacheBdlogss(List<String> cacheBdlogss) {
        this.cacheBdlogss = cacheBdlogss;
    }

    public void setCacheImages(List<String> cacheImages) {
        this.cacheImages = cacheImages;
    }

    public void setCachePosters(List<String> cachePosters) {
        this.cachePosters = cachePosters;
    }

    /**
     * True when no list holds a domain.
     */
    public boolean isEmpty() {
        return isEmpty(cacheFaces) && isEmpty(cacheAdnotifys) && isEmpty(cacheBdlogss)
                && isEmpty(cacheImages) && isEmpty(cachePosters);
    }

    /**
     * A null list and an empty one count alike. For example, if cachePosters was never set, it is
     * still null and does not stop isEmpty from returning true.
     */
    private static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }
}
