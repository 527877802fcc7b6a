package com.pelrorel.app.core.gesture.circle;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records one finger path per touch and checks it for a circle once the finger lifts. ACTION_DOWN
 * clears the shared FingerPath, and each ACTION_MOVE appends a point. ACTION_UP starts a new
 * thread that runs CircleCalculator over the recorded points and calls the listener only when the
 * result is a circle.
 */
public class CircleGestureListener implements View.OnTouchListener {

    private final FingerPath mFinger = new FingerPath();

    private final OnCircleEventListener onCircleEventListener;

    public CircleGestureListener(OnCircleEventListener onCircleEventListener) {
        this.onCircleEventListener = onCircleEventListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no listener, points are never recorded and no thread is started.
        if (onCircleEventListener != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mFinger.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first pointer is tracked, so other fingers are ignored.
                    mFinger.addPoint(motionEvent.getX(0), motionEvent.getY(0));
                    break;
                case MotionEvent.ACTION_UP:
                    // A new thread starts on every lift. The listener is therefore called on that
                    // thread, not on the thread that delivered the touch.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            calcAndNotify();
                        }
                    }).start();

                    break;
                default:
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the view and any other listeners still
        // handle it.
        return false;
    }

    private void calcAndNotify() {
        // Works on the points recorded since the last ACTION_DOWN.
        CircleCalculator mCircle = new CircleCalculator(mFinger.getRecord(), 0.15f).doCalc();
        if (mCircle.isCircle()) {
            Log.d("CircleGestureListener", "isCircle: " + mCircle.isCircle()
                            + ", isFullQuadrant: " + mCircle.isFullQuadrant());
            onCircleEventListener.onIsCircle(mCircle.getCvRadius(), mCircle.getInDegree(), mCircle.isFullQuadrant());
        }
    }
}
