/*
 * Base class that keeps one Activity both as a general Context and as its own type.
 */
package com.pelrorel.app.core;

import android.app.Activity;

/**
 * Activity容器
 */
public abstract class ActivityContainer extends ContextContainer {
    protected final Activity activity;

    public ActivityContainer(Activity activity) {
        // The parent stores the same object as a plain Context.
        super(activity);
        this.activity = activity;
    }
}
