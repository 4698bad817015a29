package ru.obvonex.tabletpos.engine.dialog;

import java.util.Set;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;

import rx.e_2;
import rx.f_2;

public class ActivityItemsObservable implements e_2.a_2<Set<Cursor2<?>>> {

    private final ActivityCallbacks activity;

    /**
     * The constructor is private, so instances come only from create.
     */
    private ActivityItemsObservable(ActivityCallbacks activity) {
        this.activity = activity;
    }

    public static final e_2<Set<Cursor2<?>>> create(ActivityCallbacks activity) {
        return e_2.a(new ActivityItemsObservable(activity));
    }

    @Override public void a(f_2<? super Set<Cursor2<?>>> subscriber) {
        // getSubscriptions() is read each time this runs, not when create is called, so a later
        // call sees the current set.
        subscriber.a(activity.getSubscriptions());
    }

}
