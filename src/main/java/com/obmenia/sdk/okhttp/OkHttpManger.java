/*
 * Sends SDK requests through a lazily created singleton that holds one configured OkHttpClient
 * under two keys. Before sending, the plain params are AES-encrypted with the first 16 characters
 * of BaseInfo.gAppKey and BaseInfo.gIv, then URL-encoded. setHeaderToken builds the common headers
 * plus an MD5 token over app id, app key and the encoded params, and attaches them to the request
 * builder. postAsynBackString enqueues the call and hands the outcome to the caller's Callback.
 * postSynBackString blocks on execute and turns any failure into a JSON string whose ret is 0.
 */
package com.obmenia.sdk.okhttp;

import android.net.Uri;
import android.webkit.WebSettings;

import com.obmenia.BeSdk;
import com.obmenia.DoMain;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.AesUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManger {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile OkHttpManger instance;
    //读取超时时间
    private int readTimeout = 15 * 1000;
    //连接超时时间
    private int connectTimeout = 15 * 1000;
    //写入超时时间
    private int writeTimeout = 10 * 1000;
    //放置不同的OkHttpClient
    private Map<String, OkHttpClient> okHttpClientMap = new HashMap<String, OkHttpClient>();
    private String appId;
    private String userAgent;

    /**
     * 构造函数
     */
    public OkHttpManger() {
        // Read once when the singleton is built; every request's x-be-appId header uses this
        // stored value.
        this.appId = BeApi.getAppId();
        try {
            // If reading the WebView default user agent throws, userAgent stays null and
            // getHeaders sends the text "null" through String.valueOf.
            userAgent = WebSettings.getDefaultUserAgent(BeSdk.getInstance().getApplication()) + "; JXTW";
        } catch (Exception e) {
        }

        // When getSSLSocketFactory returns null, the builder keeps OkHttp's default socket
        // factory; otherwise the factory and its trust manager are installed together.
        SSLSocketClient.SSLParams sslParams = SSLSocketClient.getSSLSocketFactory();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .followRedirects(true);
        if (sslParams != null) {
            okHttpClientBuilder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
        }
        OkHttpClient client = okHttpClientBuilder.build();
        //解决并发问题
        client.dispatcher().setMaxRequestsPerHost(10);
        okHttpClientMap.put(HttpActionParams.standardClient, client);
        // Both keys map to the same client, so "buerReport" calls share its pool, timeouts and
        // dispatcher limits.
        okHttpClientMap.put("buerReport", client);
    }

    /**
     * @return
     * @Title:
     * @Description: 单例模式, 对象赋值
     */
    public static OkHttpManger getInstance() {
        if (null == instance) {
            synchronized (OkHttpManger.class) {
                if (null == instance)
                    instance = new OkHttpManger();
            }
        }
        return instance;
    }

    /**
     * 设置通用请求头
     *
     * @return
     */
    private Headers.Builder getHeaders() {
        // Builds a fresh builder on each call, and setHeaderToken adds x-be-appToken to it. appId
        // and userAgent come from the constructor rather than from BaseInfo at call time.
        return new Headers.Builder()
                .add("Accept-Charset", HttpActionParams.encode)
                .add("Accept", HttpActionParams.accept)
                .add("Content-Type", HttpActionParams.contentType)
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache")
                .add("x-be-appSource", "android-besdk")
                .add("x-be-appVersion", BaseInfo.gVersion)
                .add("x-be-appId", appId)
                .add("User-Agent", String.valueOf(userAgent));
    }

    /**
     * 异步POST-----请求
     *
     * @param url        请求url
     * @param type       请求类型: Post或者Get请求
     * @param clientType HttpSession缓存中的client
     * @param params     请求参数
     */
    public void postAsynBackString(String url, int type, String clientType, String params, Callback callback) {
        Log.e("Async request-----url: " + url + "\n" + "params: " + params);
        Request.Builder requestBuild = new Request.Builder()
                .url(url);
        Headers headers = null;
        // Encryption, URL-encoding and the token header form one step. If gAppKey is null or
        // shorter than 16 characters, or any part throws, the message is logged, params keeps its
        // plain value and no headers are attached to the request.
        try {
            //加密数据转码
            String encrypt = AesUtil.encrypt(BaseInfo.gAppKey.substring(0, 16), BaseInfo.gIv, params);
            // URL-encoding lets the encrypted text serve both as the POST body and as the GET
            // query string built below.
            params = URLEncoder.encode(encrypt, "utf-8");
            Log.e("Async request-----encodeData: " + params);
            // The token is hashed over the URL-encoded string, which is the same value that goes
            // into the body or the query.
            headers = setHeaderToken(params, requestBuild);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        //创建一个支持Post的请求
        if (HttpActionParams.PostMethod == type) {
            HttpActionParams.method = "POST";
            // The body is sent with the text/plain content type taken from HttpActionParams.
            RequestBody body = RequestBody.create(MediaType.parse(HttpActionParams.contentType), params);

            requestBuild.method("POST", body);
            //创建一个支持Get的请求
        } else {
            HttpActionParams.method = "GET";
            // GET appends the whole encoded string as the raw query: url U with params P becomes
            // "U?P". Any type value other than PostMethod takes this branch.
            String requestUrl = String.format("%s?%s", url, params);
            requestBuild.url(requestUrl);
        }

        // For an unknown clientType this is null; the exception that newCall then throws is caught
        // below and reported rather than thrown to the caller.
        OkHttpClient client = okHttpClientMap.get(clientType);

        try {
            // enqueue returns at once. The Callback runs later on an OkHttp worker thread, and
            // StringCallBack forwards its result to the main thread.
            client.newCall(requestBuild.build()).enqueue(callback);
        } catch (Exception e) {
            // Only exceptions thrown while creating or enqueueing the call land here; network
            // failures reach callback.onFailure instead.
            LogReportUtils.getDefault().onErrReport(0,
                    1,
                    "postSynBackString: " + e.getMessage(),
                    "from postSynBackString:" + url,
                    "params: " + params + ", header:" + (headers == null ? "" : headers.toString()));
        }
    }

    private Headers setHeaderToken(String params, Request.Builder requestBuild) {

        // Token example: app id "1", app key "k" and params "p" hash the string "1kp". If either
        // static is null, string concatenation puts the text "null" in its place.
        String xbetoken = MD5.getMD5String(BaseInfo.gAppId+BaseInfo.gAppKey+params);
        Headers headers = getHeaders()
                .set("x-be-appToken", xbetoken)
                .build();
        // Replaces every header already on the builder with this set.
        requestBuild.headers(headers);
        Log.e("Async request-----headers: " + headers.toString());
        return headers;
    }

    /**
     * 同步POST，直接返回结果----请求
     *
     * @param url        请求url
     * @param clientType HttpSession缓存中的client
     * @param params     请求参数
     * @return 请求的结果
     */
    public String postSynBackString(String url, String clientType, String params) {
        // Blocks the calling thread until a response arrives or a timeout fires (15 s connect, 10
        // s write, 15 s read), so Android does not allow it on the main thread.
        Log.e("sync request-----url: " + url + "\n" + "params: " + params);

        Request.Builder requestBuild = new Request.Builder()
                .url(url);
        Headers headers = null;
        try {
            //加密数据转码
            String encrypt = AesUtil.encrypt(BaseInfo.gAppKey.substring(0, 16), BaseInfo.gIv, params);
            params = URLEncoder.encode(encrypt, "utf-8");
            Log.e("Async request-----encodeData: " + params);

            headers = setHeaderToken(params, requestBuild);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        //创建一个支持Post的请求
        HttpActionParams.method = "POST";
        RequestBody body = RequestBody.create(MediaType.parse(HttpActionParams.contentType), params);
        // Always a POST; the url is set again to the same value given above.
        requestBuild.url(url).method("POST", body);


        OkHttpClient client = okHttpClientMap.get(clientType);
        Call call = client.newCall(requestBuild.build());
        String result;
        try {
            // The status code is not checked, so the body text of any response, whatever its code,
            // becomes the returned result; only thrown exceptions reach the catch.
            Response response = call.execute();
            result = response.body().string();
        } catch (Exception e) {
            // On failure the caller gets a string such as {"ret":0,"msg":"timeout"} instead of an
            // exception.
            JSONObject object = new JSONObject();
            try {
                object.put("ret", 0);// 网络异常
                object.put("msg", e.getMessage());
            } catch (JSONException e1) {
            }
            result = object.toString();

            LogReportUtils.getDefault().onErrReport(0,
                    1,
                    "postSynBackString: " + e.getMessage(),
                    "from postSynBackString:" + url,
                    "params: " + params + ", header:" + (headers == null ? "" : headers.toString()));
            // When the host cannot be resolved, the host part of url is passed to
            // DoMain.compareAndSet.
            if (e instanceof UnknownHostException) {
                DoMain.compareAndSet(Uri.parse(url).getHost());
            }
        }

        return result;
    }

}
