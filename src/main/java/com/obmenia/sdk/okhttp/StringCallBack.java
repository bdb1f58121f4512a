/*
 * Adapts OkHttp callbacks, which run on a worker thread, into two abstract methods that run on the
 * main thread. onFailure and onResponse pack the outcome into a Message: arg1 is the success or
 * error flag, arg2 a status code, and obj the body or error text. They post it to a Handler on the
 * main looper, whose handleMessage calls onResponse(String) on success or onFail(code, Exception)
 * on error. The body is read on the worker thread, so subclasses never handle the Response
 * themselves.
 */
package com.obmenia.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 网络请求成功和失败处理类
 */
public abstract class StringCallBack implements okhttp3.Callback {

    //网路请求码
    private static final int NETWORKERROR = 0;
    private static final int NETWORKSUCCESS = 1;

    /**
     * Holds the last error built by handleMessage; each failure overwrites it.
     */
    private Exception exception;// 异常

    /**
     * Bound to the main looper, so results arrive on the main thread whichever thread constructs
     * this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {

                if (msg.arg1 == NETWORKERROR) {
                    if (msg.obj != null) {
                        exception = new Exception((String) msg.obj);
                    } else {
                        exception = new Exception("网络异常");
                    }
                    onFail(msg.arg2, exception);
                } else if (msg.arg1 == NETWORKSUCCESS) {
                    onResponse((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If a subclass's onResponse throws, that exception goes to onFail with the same
                // arg2 code, for example 200 for a body that failed to parse.
                onFail(msg.arg2, e);
            }

        }

    };


    /**
     * 网络请求失败返回
     *
     * @param call 网络请求
     * @param e    网络请求异常
     */
    @Override
    public void onFailure(Call call, IOException e) {
        try {
            Message message = Message.obtain();
            message.obj = e.getMessage();
            // A SocketTimeoutException gives code 408. A ConnectException, or another type from
            // its check below, gives 0 with a retry message, and any other IOException also gives
            // 0 because an obtained Message starts with arg2 cleared.
            if (e instanceof SocketTimeoutException) {
                message.obj = e.getMessage();
                message.arg2 = 408;
            }
            if (e instanceof ConnectTimeoutException || e instanceof ConnectException) {
                message.obj = "请求服务器超时请稍后再试: " + e.getMessage();
                message.arg2 = 0;
            }
            message.arg1 = NETWORKERROR;
            handler.sendMessage(message);
        } catch (Exception ex) {
        }

    }

    /**
     * 网络请求返回
     *
     * @param call 网络请求
     * @param response
     */
    @Override
    public void onResponse(Call call, Response response) {
        Message message = Message.obtain();
        try {
            // Only exactly 200 counts as success; a 201 or 204 body goes to onFail with that code.
            if (response.code() == 200) { //请求成功的操作
                if (response.body() != null) {
                    //成功返回json数据
                    message.obj = response.body().string();
                    message.arg1 = NETWORKSUCCESS;
                } else {
                    message.obj = "数据异常 : response body is null";
                    message.arg1 = NETWORKERROR;
                }
            } else { //链接失败的操作
                if (response.body() != null) {
                    message.obj = response.body().string();
                } else {
                    message.obj = "数据异常 : response body is null";
                }
                message.arg1 = NETWORKERROR;
            }
            // arg2 carries the HTTP code in both branches, so onFail receives, for example, 500
            // with the server's error body as the exception message.
            message.arg2 = response.code();
        } catch (Exception e) {
            e.printStackTrace();
            message.obj = "数据异常 : " + e.getMessage();
            message.arg1 = NETWORKERROR;
            message.arg2 = 0;
        }

        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * 网络请求失败回调（主线程）
     */
    public abstract void onFail(int errorCode, Exception e);

    public abstract void onResponse(String result);
}
