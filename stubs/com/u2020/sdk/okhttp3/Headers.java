// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.Headers.
package com.u2020.sdk.okhttp3;

public final class Headers {
    final okhttp3.Headers real;

    Headers(okhttp3.Headers real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return real.toString();
    }

    public static final class Builder {
        private final okhttp3.Headers.Builder real = new okhttp3.Headers.Builder();

        public Builder add(String name, String value) {
            real.add(name, value);
            return this;
        }

        public Builder set(String name, String value) {
            real.set(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(real.build());
        }
    }
}
