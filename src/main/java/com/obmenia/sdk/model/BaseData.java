package com.obmenia.sdk.model;

/**
 * Every platform answer: ret 1 is success, any other value a failure described by msg.
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
