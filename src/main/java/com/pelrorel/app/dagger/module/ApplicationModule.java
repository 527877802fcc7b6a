/*
 * Supplies application-wide objects to the dependency graph, all built from the one
 * MainApplication passed to the constructor: a private preferences file named "share", the
 * application itself, a Storage bound to it, and an AppEnvironment. The three @Singleton methods
 * run at most once per component, while mainApplication hands back the held instance on every
 * call.
 */
package com.pelrorel.app.dagger.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.AppEnvironment;
import com.pelrorel.app.component.file.Storage;

import dagger.Provides;

import java.lang.reflect.Field;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {

    private MainApplication application;

    public ApplicationModule(MainApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        return application.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    @Provides
    MainApplication mainApplication() {
        return application;
    }

    @Provides
    @Singleton
    Storage storage() {
        return new Storage(application);
    }

    @Provides
    @Singleton
    AppEnvironment initAppEnvironment() {
        AppEnvironment appEnvironment = new AppEnvironment();
        // Copies each field declared on BuildConfig into the environment under the field's own
        // name; a field that cannot be read is skipped after its stack trace is printed, so the
        // loop still finishes.
        Field[] declaredFields = BuildConfig.class.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            String fieldName = declaredField.getName();
            try {
                Object val = declaredField.get(null);
                appEnvironment.setProperty(fieldName, val);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return appEnvironment;
    }

}
