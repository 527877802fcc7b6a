/*
 * Uses reflection to fill the BindView fields declared on the activity's own class; fields of
 * superclasses are not visited. Each field gets findViewById's result, so the layout must be set
 * first or the fields get null.
 */
package com.pelrorel.app.utils.bind;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Fills the fields annotated with BindView with the views of the activity's layout.
 */
public final class BindSimple {

    private BindSimple() {
    }

    public static void bind(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            BindView bindView = field.getAnnotation(BindView.class);
            if (bindView == null) {
                continue;
            }
            int id = bindView.value();
            // A value of 0 means no numeric id was given, so the id name is looked up; an unknown
            // name also gives 0, and the field then gets null.
            if (id == 0) {
                id = activity.getResources().getIdentifier(bindView.id(), "id", activity.getPackageName());
            }
            // Makes private fields writable.
            field.setAccessible(true);
            try {
                field.set(activity, activity.findViewById(id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot bind " + field.getName(), e);
            }
        }
    }
}
