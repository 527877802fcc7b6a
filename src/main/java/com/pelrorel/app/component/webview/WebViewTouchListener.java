/*
 * Watches touches on a view and opens SettingActivity whenever three pointers are down at the same
 * time. onTouch pushes each MotionEvent, paired with its view's context, into a PublishSubject.
 * The pipeline built in the constructor merges the down and up deltas, keeps a running sum, and
 * starts the activity each time that sum reaches three. The subscription is made once per
 * instance, so each listener keeps its own count.
 */
package com.pelrorel.app.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorel.app.activity.SettingActivity;
import com.pelrorel.app.core.ContextHolder;
import com.pelrorel.app.core.reactive.motion.MotionObservables;
import com.pelrorel.app.utils.reactive.ObserverAdapter;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class WebViewTouchListener implements View.OnTouchListener {
    /**
     * Bridges the imperative onTouch callback into the reactive pipeline; it is created before the
     * constructor subscribes to it.
     */
    private Subject<ContextHolder<MotionEvent>> subject = PublishSubject.create();

    public WebViewTouchListener() {
        // Counts pointers currently down (+1 on down, -1 on up) and opens settings at three
        Observable.merge(MotionObservables.actionDown(subject, 1), MotionObservables.actionUp(subject, -1))
                .scan(new BiFunction<ContextHolder<Integer>, ContextHolder<Integer>, ContextHolder<Integer>>() {
                    @Override
                    public ContextHolder<Integer> apply(ContextHolder<Integer> accumulate, ContextHolder<Integer> current) throws Exception {
                        Context context = accumulate.context;
                        Integer accValue = accumulate.value;
                        Integer currValue = current.value;
                        return new ContextHolder<>(context, accValue + currValue);
                    }
                })
                .filter(new Predicate<ContextHolder<Integer>>() {
                    @Override
                    public boolean test(ContextHolder<Integer> integerContextHolder) throws Exception {
                        // Passes on every arrival at three, so lifting one finger and touching
                        // again (3, 2, 3) opens the settings screen a second time.
                        return integerContextHolder.value == 3;
                    }
                })
                .subscribe(new ObserverAdapter<ContextHolder<Integer>>() {
                    @Override
                    public void onNext(ContextHolder<Integer> value) {
                        Log.i("WebViewTouchListener", "get three point touch :" + value);
                        Intent intent = new Intent(value.context, SettingActivity.class);
                        value.context.startActivity(intent);
                    }
                });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        subject.onNext(new ContextHolder<MotionEvent>(v.getContext(), event));
        // Returning false leaves the event unconsumed, so the view still handles scrolling and
        // clicks as usual.
        return false;
    }
}
