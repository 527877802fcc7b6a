package com.pelrorel.app.core.gesture.circle;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The points one finger passed through, in order.
 */
public class FingerPath {
    private final List<PointF> points = new ArrayList<>();

    public synchronized void clear() {
        points.clear();
    }

    public synchronized void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * A copy, so a new touch does not change a path being calculated.
     */
    public synchronized List<PointF> getRecord() {
        return new ArrayList<>(points);
    }
}
