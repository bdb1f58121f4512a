/*
 * Static holder of the platform's current domains and the lists they come from. Every URL getter
 * concatenates the current domain at call time, so a changed COMMON_DOMAIN_* takes effect on the
 * next call. The face domain serves api, login, third login and pay; adnotify serves media check
 * and report; bdlogs serves event trace, log and heart.
 */
package com.obmenia.sdk.net.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The platform's domains and the URLs built on them. Each COMMON_DOMAIN_* is the domain in use;
 * DoMain rotates it through its list when its host is unknown.
 */
public class BaseService {
    /**
     * Public and non-final so that other code can switch the active domain; each list below starts
     * out holding only this initial value.
     */
    public static String COMMON_DOMAIN_FACE = "http://sdk.example";
    public static String COMMON_DOMAIN_POSTER = "http://poster.example";
    public static String COMMON_DOMAIN_ADNOTIFY = "http://ad.example";
    public static String COMMON_DOMAIN_BDLOGS = "http://log.example";

    /**
     * Wrapped in an ArrayList because Arrays.asList is fixed-size; the copy can be cleared and
     * refilled.
     */
    private static final List<String> DOMAIN_FACES = new ArrayList<>(Arrays.asList(COMMON_DOMAIN_FACE));
    private static final List<String> DOMAIN_POSTERS = new ArrayList<>(Arrays.asList(COMMON_DOMAIN_POSTER));
    private static final List<String> DOMAIN_ADNOTIFYS = new ArrayList<>(Arrays.asList(COMMON_DOMAIN_ADNOTIFY));
    private static final List<String> DOMAIN_BDLOGSS = new ArrayList<>(Arrays.asList(COMMON_DOMAIN_BDLOGS));
    private static final List<String> DOMAIN_IMAGES = new ArrayList<>(Arrays.asList("http://img.example"));

    /**
     * Returns the live list, not a copy, so a caller's changes are seen everywhere.
     */
    public static List<String> getDOMAIN_FACES() {
        return DOMAIN_FACES;
    }

    public static List<String> getDOMAIN_POSTERS() {
        return DOMAIN_POSTERS;
    }

    public static List<String> getDOMAIN_ADNOTIFYS() {
        return DOMAIN_ADNOTIFYS;
    }

    public static List<String> getDOMAIN_BDLOGSS() {
        return DOMAIN_BDLOGSS;
    }

    public static List<String> getDOMAIN_IMAGES() {
        return DOMAIN_IMAGES;
    }

    public static String getBASE_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/api";
    }

    public static String getURL_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/login";
    }

    public static String getTHIRD_LOGIN_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/thirdlogin";
    }

    public static String getURL_PAY() {
        return COMMON_DOMAIN_FACE + "/sdk/pay";
    }

    public static String getSDK_UP_DATA() {
        return COMMON_DOMAIN_ADNOTIFY + "/media/check";
    }

    public static String getURL_TTREPORT_SUC() {
        return COMMON_DOMAIN_ADNOTIFY + "/media/report";
    }

    public static String getURL_Event_TRACE() {
        return COMMON_DOMAIN_BDLOGS + "/event/trace";
    }

    /**
     * A format template: the three %s take uid, user name and platform in that order, for example
     * through String.format.
     */
    public static String getURL_TRACE() {
        return COMMON_DOMAIN_BDLOGS + "/log.gif?activity=ods_sdk_step_log&uid=%s&user_name=%s&platform=%s";
    }

    public static String getURL_HEART() {
        return COMMON_DOMAIN_BDLOGS + "/heart";
    }
}
