/*
 * Builds an SSL socket factory from the platform's default trust manager and returns it paired
 * with that manager, because OkHttp's sslSocketFactory setter takes both.
 */
package com.obmenia.sdk.okhttp;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the OkHttp clients: the system's trust store and host name check.
 */
public class SSLSocketClient {

    public static class SSLParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Null when the system offers no X509 trust manager; the client then keeps its defaults.
     */
    public static SSLParams getSSLSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used and any others are skipped.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key managers mean no client certificate is sent; a null SecureRandom
                    // takes the default source.
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    SSLParams params = new SSLParams();
                    params.sslSocketFactory = sslContext.getSocketFactory();
                    params.trustManager = (X509TrustManager) trustManager;
                    return params;
                }
            }
        } catch (Exception e) {
            // Any failure, for example an unknown algorithm, is printed and falls through to
            // return null.
            e.printStackTrace();
        }
        return null;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
