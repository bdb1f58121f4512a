// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.RequestBody.
package com.u2020.sdk.okhttp3;

public final class RequestBody {
    final okhttp3.RequestBody real;

    private RequestBody(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(okhttp3.RequestBody.create(
                contentType == null ? null : contentType.real, content));
    }
}
