package com.obmenia.sdk.net.http;

import com.obmenia.Code;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.widget.LoadingDialog;

/**
 * Parses an answer into the model and dispatches it: ret 1 goes to onNext, anything else, an
 * unreadable answer or a failed request goes to onErrorJavaBean (when parsed), onErrorData and
 * onError, in that order.
 */
public abstract class Callback<T extends BaseData> {
    private final Class<T> classOfT;

    public Callback(Class<T> classOfT) {
        this.classOfT = classOfT;
    }

    @SuppressWarnings("unchecked")
    public void onResponse(String json, String url, String params) {
        LoadingDialog.cancelDialogForLoading();
        T t = (T) JsonUtils.fromJson(json, classOfT);
        if (t == null) {
            onFailure(Code.CODE_JSON_ANALYSIS_ERROR, "json error: " + json, url, params);
        } else if (t.getRet() == 1) {
            onNext(t);
        } else {
            onErrorJavaBean(t);
            onErrorData(t.getRet(), t.getMsg(), url, params);
            onError(t.getRet(), t.getMsg(), null);
        }
    }

    public void onFailure(int ret, String msg, String url, String params) {
        LoadingDialog.cancelDialogForLoading();
        onErrorData(ret, msg, url, params);
        onError(ret, msg, null);
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int ret, String msg, String requestId);

    public void onErrorData(int ret, String msg, String url, String mParameters) {
    }

    protected void onErrorJavaBean(T t) {
    }
}
