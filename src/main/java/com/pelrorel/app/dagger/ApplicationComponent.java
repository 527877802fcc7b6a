/*
 * Exposes the app-wide SharedPreferences, MainApplication, Storage and AppEnvironment, supplied by
 * ApplicationModule under singleton scope, so that dependent components such as MainComponent can
 * draw on them.
 */
package com.pelrorel.app.dagger;

import android.content.SharedPreferences;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.AppEnvironment;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.dagger.module.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * DI：创建容器，声明注入目标（模块）
 *
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    SharedPreferences sharedPreferences();

    MainApplication mainApplication();

    Storage getStorage();

    AppEnvironment appEnvironment();

}
