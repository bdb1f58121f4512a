/*
 * Assembles one form-encoded POST to the platform and sends it through OkHttpManger. A caller
 * chains getInstance, a target URL, any number of parameters and options, and then build, which
 * adds the shared values from BaseInfo and freezes everything into paramsStr. Only after that
 * should execute or executeSync be called, since both send url and paramsStr as they stand.
 * execute answers on the callback and rotates the domain on an unknown host, while executeSync
 * blocks and returns the body.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.net.Uri;

import com.obmenia.BeSdk;
import com.obmenia.DoMain;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.HttpActionParams;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.okhttp.StringCallBack;
import com.obmenia.sdk.widget.LoadingDialog;
import okhttp3.Call;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one platform request. getInstance() starts a new builder; build() adds the common
 * parameters and execute/executeSync send the form string through OkHttpManger.
 */
public class HttpUtils {
    private String url;
    /**
     * Insertion-ordered, so the form string lists parameters in the order they were added; putting
     * a key again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Stays empty until build runs, so sending before build posts an empty body.
     */
    private String paramsStr = "";
    private boolean canUsePhoneState = true;
    private Activity dialogActivity;
    private String dialogMsg;

    /**
     * Every call returns a fresh builder, so parameters never carry over from one request to
     * another.
     */
    public static HttpUtils getInstance() {
        return new HttpUtils();
    }

    public HttpUtils post() {
        return this;
    }

    public HttpUtils postBASE_URL() {
        return url(BaseService.getBASE_URL());
    }

    public HttpUtils postPay_URL() {
        return url(BaseService.getURL_PAY());
    }

    public HttpUtils postTHIRD_LOGIN_URL() {
        return url(BaseService.getTHIRD_LOGIN_URL());
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils addDo(String action) {
        return addParams("do", action);
    }

    public HttpUtils addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Shows the loading dialog with msg on activity until the answer arrives, when isShow is true.
     */
    public HttpUtils isShowprogressDia(Activity activity, boolean isShow, String msg) {
        // Passing false clears any activity set earlier, so execute shows no dialog; msg is stored
        // either way.
        this.dialogActivity = isShow ? activity : null;
        this.dialogMsg = msg;
        return this;
    }

    /**
     * False keeps the device id out of the request.
     */
    public HttpUtils isCanUsePhoneState(boolean canUsePhoneState) {
        this.canUsePhoneState = canUsePhoneState;
        return this;
    }

    public HttpUtils build() {
        // appid and channel overwrite whatever the caller put under those keys.
        params.put("appid", BaseInfo.gAppId);
        params.put("channel", BaseInfo.gChannelId);
        // A time the caller set is kept; otherwise it is the current Unix time in seconds, so
        // 1700000000123 ms gives 1700000000.
        if (!params.containsKey("time")) {
            params.put("time", System.currentTimeMillis() / 1000);
        }
        LoginReturn session = BaseInfo.gSessionObj;
        // uid and sessionid are added only for a session that carries user info.
        if (session != null && session.getInfo() != null) {
            params.put("uid", session.getInfo().getUid());
            params.put("sessionid", session.getSessionId());
        }
        if (canUsePhoneState) {
            params.put("device", CommonUtils.getDeviceParams(BeSdk.getInstance().getApplication()));
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A null value drops the whole pair, key included.
                if (entry.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                // Keys go in as written and only values are URL-encoded as UTF-8: the value "a
                // b&c" becomes "a+b%26c", so do=login and that name give do=login&name=a+b%26c.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        paramsStr = sb.toString();
        return this;
    }

    /**
     * Sends on OkHttp's threads; the callback runs on the main thread.
     */
    public void execute(final Callback<?> callback) {
        // The dialog appears on the calling thread before the request is queued.
        if (dialogActivity != null) {
            LoadingDialog.showDialogForLoading(dialogActivity, dialogMsg);
        }
        OkHttpManger.getInstance().postAsynBackString(url, HttpActionParams.PostMethod, HttpActionParams.standardClient,
                paramsStr, new StringCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // For a host that does not resolve, DoMain rotates the domain group whose
                        // current entry has this URL's host, so later requests use the next
                        // domain; the superclass handling still runs afterwards.
                        if (e instanceof UnknownHostException) {
                            DoMain.compareAndSet(Uri.parse(url).getHost());
                        }
                        super.onFailure(call, e);
                    }

                    @Override
                    public void onFail(int errorCode, Exception e) {
                        // Failures reach the caller together with the URL and the form string.
                        callback.onFailure(errorCode, e.getMessage(), url, paramsStr);
                    }

                    @Override
                    public void onResponse(String result) {
                        callback.onResponse(result, url, paramsStr);
                    }
                });
    }

    /**
     * Sends on the calling thread and hands the answer to the callback there.
     */
    public void executeSync(Callback<?> callback, String clientType) {
        // This blocks the calling thread, so Android forbids calling it on the main thread; the
        // callback receives the raw body.
        callback.onResponse(executeSync(clientType), url, paramsStr);
    }

    public String executeSync(String clientType) {
        // clientType selects the client OkHttpManger uses, whereas execute always passes the
        // standard client.
        return OkHttpManger.getInstance().postSynBackString(url, clientType, paramsStr);
    }
}
