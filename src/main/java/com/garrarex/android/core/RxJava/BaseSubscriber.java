package com.garrarex.android.core.RxJava;

import android.util.Log;

import rx.Subscriber;

/**
 * A Subscriber that only needs onNext: completion is ignored and errors are logged.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = BaseSubscriber.class.getSimpleName();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged; subclasses that must show them to the user override onError.
        Log.e(TAG, "onError", e);
    }
}
