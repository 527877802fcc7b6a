package com.pelrorel.app.core;

/**
 * Global states
 */
public final class GlobalStates {
    /**
     * wait for update and interactive
     */
    public static volatile boolean waitForUpdateInteractive = false;
    /**
     * 最后一次等待可交互的时间
     */
    public static volatile long lastWaitInteractiveTime = Long.MIN_VALUE;
}
