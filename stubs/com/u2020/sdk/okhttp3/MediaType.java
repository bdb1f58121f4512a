// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.MediaType.
package com.u2020.sdk.okhttp3;

public final class MediaType {
    final okhttp3.MediaType real;

    private MediaType(okhttp3.MediaType real) {
        this.real = real;
    }

    /** Returns null if the string is not a valid media type, like okhttp3 does. */
    public static MediaType parse(String string) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(string);
        return parsed == null ? null : new MediaType(parsed);
    }
}
