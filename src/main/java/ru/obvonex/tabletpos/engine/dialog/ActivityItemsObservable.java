/*
 * Wraps the activity's getSubscriptions() result as an Observable built only through create, since
 * the constructor is private. Each subscription runs call, which emits the set returned at that
 * moment once and then completes.
 */
package ru.obvonex.tabletpos.engine.dialog;

import java.util.Set;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;

import rx.Observable;
import rx.Subscriber;

public class ActivityItemsObservable implements Observable.OnSubscribe<Set<Cursor2<?>>> {

    private final ActivityCallbacks activity;

    private ActivityItemsObservable(ActivityCallbacks activity) {
        this.activity = activity;
    }

    public static final Observable<Set<Cursor2<?>>> create(ActivityCallbacks activity) {
        return Observable.create(new ActivityItemsObservable(activity));
    }

    @Override public void call(Subscriber<? super Set<Cursor2<?>>> subscriber) {
        subscriber.onNext(activity.getSubscriptions());
        subscriber.onCompleted();
    }

}
