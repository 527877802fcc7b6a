/*
 * Groups lifecycle components so one start or stop call reaches each of them in list order. Stop
 * does not reverse that order. add ignores null and returns this, so calls can be chained.
 */
package com.pelrorel.app.component;

import com.pelrorel.app.core.LifeCycleComponent;

import java.util.ArrayList;
import java.util.List;

public class CompositeLifeCycleComponent implements LifeCycleComponent {

    private List<LifeCycleComponent> componentList;

    public CompositeLifeCycleComponent(){
        this(new ArrayList<LifeCycleComponent>());
    }

    public CompositeLifeCycleComponent(List<LifeCycleComponent> componentList){
        // The given list is stored as-is, so later changes the caller makes to it are seen by
        // start and stop.
        this.componentList = componentList;
    }

    public CompositeLifeCycleComponent add(LifeCycleComponent component){
        if(component != null){
            this.componentList.add(component);
        }
        return this;
    }

    @Override
    public void start() {
        // Null entries can still arrive through a list passed to the constructor, so they are
        // skipped here too.
        for (LifeCycleComponent lifeCycleComponent : componentList) {
            if(lifeCycleComponent != null)
                lifeCycleComponent.start();
        }
    }

    @Override
    public void stop() {
        for (LifeCycleComponent lifeCycleComponent : componentList) {
            if(lifeCycleComponent != null){
                lifeCycleComponent.stop();
            }
        }
    }
}
