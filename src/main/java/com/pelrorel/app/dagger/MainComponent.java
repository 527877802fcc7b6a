/*
 * Declares an activity-scoped component that is built from MainModule, WebViewModule and
 * ManufactureModule, depends on ApplicationComponent, and injects MainActivity's fields.
 */
package com.pelrorel.app.dagger;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.dagger.module.MainModule;
import com.pelrorel.app.dagger.module.ManufactureModule;
import com.pelrorel.app.dagger.module.WebViewModule;

import dagger.Component;

/**
 * 声明属于这个容器的模块以及注入目标
 *
 */
@ActivityScope
@Component(modules = {MainModule.class, WebViewModule.class, ManufactureModule.class}, dependencies = {ApplicationComponent.class})
public interface MainComponent {

    void inject(MainActivity activity);
}
