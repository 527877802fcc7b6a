package com.pelrorel.app.core.gesture.circle;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts each detected circle as a CircleEvent on the default EventBus. The post happens on
 * whatever thread calls it.
 */
public class DefaultCircleEventListener implements OnCircleEventListener {
    @Override
    public void onIsCircle(float cvRadius, boolean inDegree, boolean isFullQuadrant) {
        EventBus.getDefault().post(new CircleEvent(true, cvRadius, inDegree, isFullQuadrant));
    }
}
