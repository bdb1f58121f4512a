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
        String toJson = null;
         if(src == null) {
             toJson = gson.toJson(JsonNull.INSTANCE);
         }else{
             try {
                 toJson = gson.toJson(src);
             } catch (JsonSyntaxException e) {
                 e.printStackTrace();
             }
         }

         return toJson;
    }

    public static <T> Object fromJson(String json, Class<T> classOfT) {
        Object obj = null;
        try {
            obj = gson.fromJson(json, (Type) classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static Object fromJson(String json, Type typeOfT) {
        Object obj = null;
        try {
            obj = gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return obj;
    }

}
