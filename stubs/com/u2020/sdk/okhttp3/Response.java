// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.Response.
package com.u2020.sdk.okhttp3;

public final class Response {
    final okhttp3.Response real;

    Response(okhttp3.Response real) {
        this.real = real;
    }

    public int code() {
        return real.code();
    }

    /** Returns the real okhttp3 body. */
    public okhttp3.ResponseBody body() {
        return real.body();
    }
}
