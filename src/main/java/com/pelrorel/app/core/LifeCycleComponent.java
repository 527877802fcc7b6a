/*
 * Component that its owner can start and stop.
 */
package com.pelrorel.app.core;

public interface LifeCycleComponent {
    void start();

    void stop();
}
