/*
 * Shared stateless Kotlin one-argument function that accepts a Long id, ignores it and returns
 * Unit.
 */
package ru.obvonex.tabletpos.engine.egais;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreLongAction extends Lambda implements Function1 {
    public static final IgnoreLongAction INSTANCE = new IgnoreLongAction();

    IgnoreLongAction() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a Long causes a ClassCastException, while a null argument
        // passes through.
        invoke((Long) o);
        return Unit.INSTANCE;
    }

    // Intentionally does nothing with the id
    public final void invoke(Long id) {
    }
}
