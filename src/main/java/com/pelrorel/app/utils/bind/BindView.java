/*
 * Runtime-retained annotation holding an int value and a String id, both defaulted.
 */
package com.pelrorel.app.utils.bind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    int value() default 0;
    String id() default "";
}
