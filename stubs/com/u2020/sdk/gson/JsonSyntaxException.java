// Thin wrapper handing on to Gson 2.10.1: stands for com.google.gson.JsonSyntaxException.
package com.u2020.sdk.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
