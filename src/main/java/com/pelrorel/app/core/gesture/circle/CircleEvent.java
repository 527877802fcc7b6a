/*
 * Immutable result of a circle gesture. It carries whether a circle was found, the cvRadius value,
 * the inDegree flag and whether the path covered a full quadrant. DefaultCircleEventListener
 * builds one and posts it on the default EventBus.
 */
package com.pelrorel.app.core.gesture.circle;

public class CircleEvent {
    private final boolean circle;
    private final float cvRadius;
    private final boolean inDegree;
    private final boolean fullQuadrant;

    public CircleEvent(boolean circle, float cvRadius, boolean inDegree, boolean fullQuadrant) {
        this.circle = circle;
        this.cvRadius = cvRadius;
        this.inDegree = inDegree;
        this.fullQuadrant = fullQuadrant;
    }

    public boolean isCircle() {
        return circle;
    }

    public float getCvRadius() {
        return cvRadius;
    }

    public boolean isInDegree() {
        return inDegree;
    }

    /**
     * 是否是完整象限
     */
    public boolean isFullQuadrant() {
        return fullQuadrant;
    }
}
