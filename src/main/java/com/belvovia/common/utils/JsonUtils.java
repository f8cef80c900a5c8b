package com.belvovia.common.utils;

/** Another name for GsonUtils.toJson. */
public final class JsonUtils {
    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }
}
