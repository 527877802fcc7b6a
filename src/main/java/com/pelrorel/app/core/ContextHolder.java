/*
 * Pairs a Context with a value of any type; neither reference can be reassigned.
 */
package com.pelrorel.app.core;

import android.content.Context;

public class ContextHolder<T> {
    public final Context context;
    public final T value;

    public ContextHolder(final Context context, T value) {
        this.context = context;
        this.value = value;
    }
}
