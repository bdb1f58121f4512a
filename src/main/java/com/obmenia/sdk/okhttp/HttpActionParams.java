/*
 * Shared static defaults for the request headers and method that OkHttpManger reads. PostMethod
 * and GetMethod are the type codes that postAsynBackString compares against, and method is
 * overwritten on each request.
 */
package com.obmenia.sdk.okhttp;

public class HttpActionParams {
    public static String encode = "utf-8";//编码格式
    public static String accept = "application/json";
    //Post里面的参数
    public static String contentType = "text/plain";
    public static String method = "POST";
    //默认client类型
    public static String standardClient = "standardClient";
    //请求类型

    /**
     * post方法
     */
    public static int PostMethod = 1;
    /**
     * get方法
     */
    public static int GetMethod = 2;
}
