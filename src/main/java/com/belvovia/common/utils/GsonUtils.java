/*
 * Both calls share one default-configured Gson, built once; a Gson instance may be used from
 * several threads.
 */
package com.belvovia.common.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
