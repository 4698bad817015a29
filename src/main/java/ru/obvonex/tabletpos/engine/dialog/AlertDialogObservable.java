/*
 * Shows an AlertDialogFragment when subscribed and emits a null Void each time its dismiss
 * callback runs, then calls an optional click listener. The three factories choose plain text or a
 * string resource and whether a listener is attached. Each factory subscribes and observes on the
 * Android main thread, because call creates and shows the fragment. call never calls onCompleted
 * or onError, so subscribers get only onNext signals and must unsubscribe themselves.
 */
package ru.obvonex.tabletpos.engine.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AlertDialogObservable implements Observable.OnSubscribe<Void> {

    /**
     * Only one of message and messageRes is shown: a non-null message wins; otherwise messageRes
     * is used, and it is 0 when the text constructor was used.
     */
    private final CharSequence message;
    private final int messageRes;
    private final View.OnClickListener listener;
    private final FragmentManager manager;

    private AlertDialogObservable(CharSequence message, View.OnClickListener listener, FragmentManager manager) {
        this.message = message;
        this.messageRes = 0;
        this.listener = listener;
        this.manager = manager;
    }

    private AlertDialogObservable(int messageRes, View.OnClickListener listener, FragmentManager manager) {
        this.message = null;
        this.messageRes = messageRes;
        this.listener = listener;
        this.manager = manager;
    }

    /**
     * A null message here falls through to setMessageResource with messageRes 0.
     */
    public static final Observable<Void> showMessage(final CharSequence message, FragmentManager manager) {
        return Observable
                .create(new AlertDialogObservable(message, null, manager))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public static final Observable<Void> showResourceWithListener(final int messageRes, final View.OnClickListener listener, FragmentManager manager) {
        return Observable
                .create(new AlertDialogObservable(messageRes, listener, manager))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public static final Observable<Void> showResource(final int messageRes, FragmentManager manager) {
        return Observable
                .create(new AlertDialogObservable(messageRes, null, manager))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override public void call(final Subscriber<? super Void> subscriber) {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance();
        if (message != null) {
            fragment.setMessage(message);
        } else {
            fragment.setMessageResource(messageRes);
        }
        fragment.<AlertDialogFragment>setCallback(new AlertDialogFragment.DismissCallback() {
            @Override public void onDismissed() {
                // The check keeps a dismissal that comes after unsubscribing from reaching the
                // subscriber; the listener below still runs either way.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext((Void) null);
                }
                if (listener != null) {
                    // The listener always receives a null View, so it must not use its argument.
                    listener.onClick(null);
                }
            }
        }).showIn(manager);
    }

}
