package com.pelrorel.app.core.gesture.circle;

import android.graphics.PointF;

import java.util.List;

/**
 * Decides whether a finger path is a circle. Around the path's centre it measures how much the
 * distance varies (coefficient of variation of the radius), which quadrants the path visits and
 * how far it turns.
 */
public class CircleCalculator {
    private static final int MIN_POINTS = 8;

    private final List<PointF> record;
    private final float tolerance;

    private float cvRadius = Float.MAX_VALUE;
    private boolean fullQuadrant;
    private boolean inDegree;
    private boolean circle;

    /**
     * @param tolerance the largest coefficient of variation of the radius that still counts as a
     *                  circle, e.g. 0.15
     */
    public CircleCalculator(List<PointF> record, float tolerance) {
        this.record = record;
        this.tolerance = tolerance;
    }

    public CircleCalculator doCalc() {
        int n = record == null ? 0 : record.size();
        if (n < MIN_POINTS) {
            return this;
        }
        float cx = 0, cy = 0;
        for (PointF p : record) {
            cx += p.x;
            cy += p.y;
        }
        cx /= n;
        cy /= n;

        double sum = 0, sumSquares = 0, turned = 0;
        boolean[] quadrants = new boolean[4];
        double previousAngle = Double.NaN;
        for (PointF p : record) {
            double dx = p.x - cx, dy = p.y - cy;
            double r = Math.hypot(dx, dy);
            sum += r;
            sumSquares += r * r;
            quadrants[(dx >= 0 ? 0 : 1) + (dy >= 0 ? 0 : 2)] = true;
            double angle = Math.atan2(dy, dx);
            if (!Double.isNaN(previousAngle)) {
                double step = angle - previousAngle;
                // the shorter way round between two neighbouring points
                if (step > Math.PI) step -= 2 * Math.PI;
                if (step < -Math.PI) step += 2 * Math.PI;
                turned += step;
            }
            previousAngle = angle;
        }
        double mean = sum / n;
        if (mean <= 0) {
            return this;
        }
        double variance = Math.max(0, sumSquares / n - mean * mean);
        cvRadius = (float) (Math.sqrt(variance) / mean);
        fullQuadrant = quadrants[0] && quadrants[1] && quadrants[2] && quadrants[3];
        inDegree = Math.abs(turned) >= 2 * Math.PI * (1 - tolerance);
        circle = cvRadius <= tolerance && fullQuadrant;
        return this;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isFullQuadrant() {
        return fullQuadrant;
    }

    public float getCvRadius() {
        return cvRadius;
    }

    /**
     * Whether the path turns a whole round (within the tolerance) around its centre.
     */
    public boolean getInDegree() {
        return inDegree;
    }
}
