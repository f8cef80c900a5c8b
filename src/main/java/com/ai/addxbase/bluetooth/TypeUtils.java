/*
 * Walks up from the callback's own class and returns the first concrete class given as the first
 * type argument of a generic superclass; it falls back to BaseResponseData when no level names
 * one.
 */
package com.ai.addxbase.bluetooth;

import com.ai.addxbase.bluetooth.response.BaseResponseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** The answer class a LocalWebSocketClient.Callback subclass was declared for. */
final class TypeUtils {
    private TypeUtils() {
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> getTypeClassFromParadigm(LocalWebSocketClient.Callback<T> callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable or a nested generic, such as Callback<T> or Callback<List<X>>,
                // is not a Class, so the search moves on to the next superclass.
                if (argument instanceof Class) {
                    return (Class<T>) argument;
                }
            }
        }
        return (Class<T>) BaseResponseData.class;
    }
}
