package com.pelrorel.app.core.gesture.circle;

/**
 * Called when a recorded touch path is judged a circle.
 */
public interface OnCircleEventListener {

    void onIsCircle(float cvRadius, boolean inDegree, boolean isFullQuadrant);
}
