package net.torberex.common.utils;

import com.google.gson.Gson;

/**
 * Gson in both directions. Written in Java so fromJson hands Kotlin a platform type: an empty
 * string gives null.
 */
public final class JsonUtil {

    /**
     * Gson is thread-safe, so one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
