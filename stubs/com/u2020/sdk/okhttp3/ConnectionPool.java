// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.ConnectionPool.
package com.u2020.sdk.okhttp3;

import java.util.concurrent.TimeUnit;

public final class ConnectionPool {
    final okhttp3.ConnectionPool real;

    public ConnectionPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.real = new okhttp3.ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
    }
}
