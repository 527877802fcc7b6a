/*
 * LifeCycleComponent whose start and stop do nothing; subclasses can override just the one they
 * need.
 */
package com.pelrorel.app.component;

import com.pelrorel.app.core.LifeCycleComponent;

/**
 * LifeCycleComponent 空实现
 *
 */
public class LifeCycleComponentAdapter implements LifeCycleComponent {

    public LifeCycleComponentAdapter(){}

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
