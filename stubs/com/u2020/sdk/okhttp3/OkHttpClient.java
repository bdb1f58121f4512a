// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.OkHttpClient.
package com.u2020.sdk.okhttp3;

import java.util.concurrent.TimeUnit;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class OkHttpClient {
    final okhttp3.OkHttpClient real;

    OkHttpClient(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    public okhttp3.Dispatcher dispatcher() {
        return real.dispatcher();
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real));
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder real = new okhttp3.OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            real.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            real.writeTimeout(timeout, unit);
            return this;
        }

        public Builder connectionPool(ConnectionPool pool) {
            real.connectionPool(pool.real);
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            real.hostnameVerifier(verifier);
            return this;
        }

        public Builder followRedirects(boolean follow) {
            real.followRedirects(follow);
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
            real.sslSocketFactory(factory, trustManager);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(real.build());
        }
    }
}
