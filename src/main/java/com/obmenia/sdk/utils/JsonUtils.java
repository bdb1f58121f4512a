/*
 * Wraps one shared Gson instance for converting objects to and from JSON. Syntax errors are
 * printed and null is returned instead of an exception.
 */
package com.obmenia.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson;
    static {
        gson = new Gson();
    }

    private JsonUtils(){
    }

    public static String toJson(Object src) {
        String json = null;
         // A null source serializes JsonNull, which gives the text "null" rather than a Java null.
         if(src == null) {
             json = gson.toJson(JsonNull.INSTANCE);
         }else{
             try {
                 json = gson.toJson(src);
             } catch (JsonSyntaxException e) {
                 e.printStackTrace();
             }
         }

         return json;
    }

    /**
     * Returns Object rather than T, so callers must cast. Malformed JSON yields null.
     */
    public static <T> Object fromJson(String json, Class<T> classOfT) {
        Object result = null;
        try {
            result = gson.fromJson(json, (Type) classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes a Type instead of a Class so parameterized targets keep their element type.
     */
    public static Object fromJson(String json, Type typeOfT) {
        Object result = null;
        try {
            result = gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

}
