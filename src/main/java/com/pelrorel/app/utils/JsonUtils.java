package com.pelrorel.app.utils;

import com.google.gson.Gson;

/**
 * JSON text of the objects sent to the page.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
