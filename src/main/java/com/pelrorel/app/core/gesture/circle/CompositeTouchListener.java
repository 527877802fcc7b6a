/*
 * Forwards each touch event to every delegate in list order. It reports the event as consumed if
 * at least one delegate returned true.
 */
package com.pelrorel.app.core.gesture.circle;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositeTouchListener implements View.OnTouchListener {
    private final List<View.OnTouchListener> delegates;

    public CompositeTouchListener(List<View.OnTouchListener> delegates) {
        // The copy keeps later changes to the caller's list from affecting dispatch.
        this.delegates = new ArrayList<>(delegates);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = false;
        if (delegates.isEmpty()) {
            return false;
        }
        // There is no early exit, so delegates after one that consumed the event still receive it.
        for (View.OnTouchListener l : delegates) {
            if (l.onTouch(view, motionEvent) && !consumed) {
                consumed = true;
            }
        }
        return consumed;
    }
}
