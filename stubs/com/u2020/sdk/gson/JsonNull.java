// Thin wrapper handing on to Gson 2.10.1: exposes the real JSON null element.
package com.u2020.sdk.gson;

public final class JsonNull {
    public static final com.google.gson.JsonNull INSTANCE = com.google.gson.JsonNull.INSTANCE;

    private JsonNull() {
    }
}
