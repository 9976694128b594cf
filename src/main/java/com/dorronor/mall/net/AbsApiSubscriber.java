package com.dorronor.mall.net;

import io.reactivex.subscribers.DisposableSubscriber;

/** A request's subscriber: onSuccess with the parsed answer, onFailure with the error and its text. */
public abstract class AbsApiSubscriber<T> extends DisposableSubscriber<T> {
    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, String error);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        onFailure(t, t.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
