package com.obmenia.sdk.net.http;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;

/**
 * A Callback whose error hook only logs, so callers override what they need.
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Class<T> classOfT) {
        super(classOfT);
    }

    @Override
    protected void onError(int ret, String msg, String requestId) {
        Log.e("request failed, ret: " + ret + ", msg: " + msg);
    }
}
