/*
 * A null list counts as empty, the same as a list with no elements.
 */
package com.pelrorel.app.utils;

import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
