/*
 * Binds a fixed list of subscribers to the default EventBus: onStart registers each one and onStop
 * unregisters each one. Calls must alternate, because EventBus throws when an already-registered
 * subscriber is registered again. A null list makes both calls do nothing.
 */
package com.pelrorel.app.component.activity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DefaultActivityLifeCycleListener implements ActivityLifeCycleListener {

    private List<Object> subscribers;

    public DefaultActivityLifeCycleListener(List<Object> subscribers) {
        this.subscribers = subscribers;
    }

    @Override
    public void onStart() {
        if (subscribers != null) {
            for (Object subscriber : subscribers) {
                EventBus.getDefault().register(subscriber);
            }
        }
    }

    @Override
    public void onStop() {
        if (subscribers != null) {
            for (Object subscriber : subscribers) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }
}
