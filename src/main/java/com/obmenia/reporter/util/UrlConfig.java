/*
 * Holds the trace and heart endpoint URLs. The no-argument constructor uses built-in defaults, and
 * createUriConfig takes both values. The trace URL is a format string with three %s placeholders.
 * Neither value can change after construction.
 */
package com.obmenia.reporter.util;

public class UrlConfig {
    private String traceUrl = "http://datahub.example/log.gif?activity=ods_sdk_step_log&uid=%s&user_name=%s&platform=%s";
    private String heartUrl = "http://collector.example/heart";

    public UrlConfig() {}

    private UrlConfig(String traceUrl, String heartUrl) {
        this.traceUrl = traceUrl;
        this.heartUrl = heartUrl;
    }

    /**
     * Passes both strings through without checking for null or for placeholders.
     */
    public static UrlConfig createUriConfig(String traceUrl, String heartUrl) {
        return new UrlConfig(traceUrl, heartUrl);
    }

    public String getTraceUrl() {
        return traceUrl;
    }

    public String getHeartUrl() {
        return heartUrl;
    }
}
