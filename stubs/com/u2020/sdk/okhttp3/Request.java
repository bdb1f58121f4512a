// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.Request.
package com.u2020.sdk.okhttp3;

public final class Request {
    final okhttp3.Request real;

    Request(okhttp3.Request real) {
        this.real = real;
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        public Builder method(String method, RequestBody body) {
            real.method(method, body == null ? null : body.real);
            return this;
        }

        public Builder headers(Headers headers) {
            real.headers(headers.real);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
