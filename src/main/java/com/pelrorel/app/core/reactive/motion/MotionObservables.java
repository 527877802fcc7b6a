/*
 * Turns a stream of touch events, each wrapped with its context, into a stream of fixed integer
 * markers. One stream is for presses and one for releases. Each public method filters by action
 * type through eventType, which strips the pointer index, and then maps each surviving event to a
 * new ContextHolder. That holder keeps the original context but carries the caller's mapperValue
 * in place of the event. The methods share no state, so the same source can feed both at once.
 */
package com.pelrorel.app.core.reactive.motion;

import android.view.MotionEvent;

import com.pelrorel.app.core.ContextHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public final class MotionObservables {

    /**
     * Emits mapperValue, with the event's context, for every primary or secondary pointer release;
     * any other action is dropped before the map step runs.
     */
    public static <T> Observable<ContextHolder<Integer>> actionUp(Observable<ContextHolder<MotionEvent>> motionEventObservable, final Integer mapperValue) {
        return motionEventObservable.filter(new Predicate<ContextHolder<MotionEvent>>() {
            @Override
            public boolean test(ContextHolder<MotionEvent> motionEventContextHolder) throws Exception {
                return upEvent(motionEventContextHolder.value);
            }
        }).map(new Function<ContextHolder<MotionEvent>, ContextHolder<Integer>>() {
            @Override
            public ContextHolder<Integer> apply(ContextHolder<MotionEvent> motionEvent) throws Exception {
                return new ContextHolder<>(motionEvent.context, mapperValue);
            }
        });
    }

    /**
     * Mirrors actionUp for presses: both ACTION_DOWN and ACTION_POINTER_DOWN pass, so a second
     * finger touching down also emits mapperValue.
     */
    public static <T> Observable<ContextHolder<Integer>> actionDown(Observable<ContextHolder<MotionEvent>> motionEventObservable, final Integer mapperValue) {
        return motionEventObservable.filter(new Predicate<ContextHolder<MotionEvent>>() {
            @Override
            public boolean test(ContextHolder<MotionEvent> motionEventContextHolder) throws Exception {
                return downEvent(motionEventContextHolder.value);
            }
        }).map(new Function<ContextHolder<MotionEvent>, ContextHolder<Integer>>() {
            @Override
            public ContextHolder<Integer> apply(ContextHolder<MotionEvent> motionEvent) throws Exception {
                return new ContextHolder<>(motionEvent.context, mapperValue);
            }
        });
    }

    /**
     * Masks off the pointer-index bits so multi-touch actions compare equal to their constants;
     * for example a getAction() of 0x0106 (pointer 1 released) & 0xff gives 6, ACTION_POINTER_UP.
     */
    private static int eventType(MotionEvent event) {
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    /**
     * Counts the last finger lifting (ACTION_UP) and any extra finger lifting (ACTION_POINTER_UP)
     * as a release.
     */
    private static boolean upEvent(MotionEvent event) {
        int eventType = eventType(event);
        return eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_POINTER_UP;
    }

    private static boolean downEvent(MotionEvent event) {
        int eventType = eventType(event);
        return eventType == MotionEvent.ACTION_DOWN || eventType == MotionEvent.ACTION_POINTER_DOWN;
    }
}
