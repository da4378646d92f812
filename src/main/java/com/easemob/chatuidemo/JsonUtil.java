/*
 * Static Gson helpers that read and write JSON. getGson builds a new Gson on each call, with dates
 * formatted as yyyy-MM-dd HH:mm:ss, and the other methods all go through it.
 */
package com.easemob.chatuidemo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {


    public static <T> T fromJson(String json, Class<T> className) {
        Gson gson = getGson();
        T object = gson.fromJson(json, className);
        return object;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Deprecated
    public static <T> List<T> toJsonArray(String json) {
        Gson gson = getGson();
        // With a List<Object> type, the elements come back as Gson's default types, such as maps
        // and numbers, rather than as T.
        Type type = new TypeToken<List<Object>>() {
        }.getType();
        List<T> object = gson.fromJson(json, type);
        return object;
    }

    public static <T> String toJson(T t) {
        Gson gson = getGson();
        String string = gson.toJson(t);
        return string;
    }

    /**
     * Serialises a list to a JSON string. T is erased at runtime, so the type token carries no
     * element type.
     */
    public static <T> String fromJsonArray(List<T> t) {
        Gson gson = getGson();
        Type type = new TypeToken<ArrayList<T>>() {
        }.getType();
        String string = gson.toJson(t, type);
        return string;
    }

    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = builder.create();
        return gson;
    }
}
