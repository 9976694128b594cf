/*
 * Used with compose, it shows a progress dialog when the Flowable is subscribed and dismisses it
 * when the Flowable ends; with no context, or with showDialog false, the upstream passes through
 * unchanged.
 */
package com.dorronor.common.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorronor.common.utils.ProgressDialogUtil;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

/** Shows the progress dialog over context (when there is one) while the request runs. */
public class DialogTransformer<T> implements FlowableTransformer<T, T> {
    private final Context context;
    private final boolean showDialog;

    public DialogTransformer(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        if (context == null || !showDialog) return upstream;
        return upstream
                .doOnSubscribe(s -> onMain(() -> ProgressDialogUtil.showProgressDialog(context)))
                .doFinally(() -> onMain(() -> ProgressDialogUtil.dismiss(context)));
    }

    private static void onMain(Runnable r) {
        // Dialogs must be touched on the main thread, and these callbacks may run on a worker
        // thread, so the action is posted there unless the code is already on it.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
