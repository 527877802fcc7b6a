package com.pelrorel.app.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the activity that ActivityEvent.jumpTo opens for a Connect. Read at runtime by
 * ActivityEvent.bind.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityEventConnection {
    ActivityEvent.Connect connect();
}
