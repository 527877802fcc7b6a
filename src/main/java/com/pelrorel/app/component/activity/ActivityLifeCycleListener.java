package com.pelrorel.app.component.activity;

/**
 * 生命周期回调函数
 */
public interface ActivityLifeCycleListener {

    /**
     * 启动时调用
     */
    void onStart();

    /**
     * 停止时调用
     */
    void onStop();
}
