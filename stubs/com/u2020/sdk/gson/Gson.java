// Thin wrapper handing on to Gson 2.10.1: holds a real com.google.gson.Gson.
package com.u2020.sdk.gson;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson real = new com.google.gson.Gson();

    public Gson() {
    }

    public String toJson(Object src) {
        return real.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        try {
            return real.fromJson(json, typeOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
