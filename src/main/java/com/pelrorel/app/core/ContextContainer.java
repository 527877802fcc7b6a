/*
 * Abstract base that gives subclasses one fixed Context.
 */
package com.pelrorel.app.core;

import android.content.Context;

/**
 * Context容器
 */
public abstract class ContextContainer {
    protected final Context context;

    public ContextContainer(Context context) {
        this.context = context;
    }
}
