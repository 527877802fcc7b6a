/*
 * Static helpers of RxJava functions for use in operator chains.
 */
package com.pelrorel.app.utils.reactive;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public final class Functions {

    private Functions() {
    }

    /**
     * For onErrorResumeNext: ends the stream quietly instead of with the error.
     */
    public static <T> Function<Throwable, ObservableSource<? extends T>> errorResumeEmpty() {
        return new Function<Throwable, ObservableSource<? extends T>>() {
            @Override
            public ObservableSource<? extends T> apply(Throwable throwable) {
                // The Throwable is dropped without being logged, and empty() completes at once
                // with no items, so downstream sees only onComplete.
                return Observable.empty();
            }
        };
    }
}
