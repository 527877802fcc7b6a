/*
 * Turns MainModule.activityLifeCycleListener into a Dagger Factory: get forwards to the static
 * method, which calls the module and throws a NullPointerException with the shown message on a
 * null result. Each call yields a new DefaultActivityLifeCycleListener over the module's one
 * subscriber list.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.component.activity.ActivityLifeCycleListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ActivityLifeCycleListenerFactory implements Factory<ActivityLifeCycleListener> {
  private final MainModule module;

  public MainModule_ActivityLifeCycleListenerFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public ActivityLifeCycleListener get() {
    return activityLifeCycleListener(module);
  }

  public static MainModule_ActivityLifeCycleListenerFactory create(MainModule module) {
    return new MainModule_ActivityLifeCycleListenerFactory(module);
  }

  public static ActivityLifeCycleListener activityLifeCycleListener(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.activityLifeCycleListener(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
