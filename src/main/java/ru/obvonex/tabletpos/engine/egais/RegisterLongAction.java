/*
 * Kotlin one-argument function bound to a single BCodeQueryDocument. When invoked with a Long id,
 * it sets that id on the document and then updates the document through the engine's DAO. Any
 * failure, checked exceptions included, reaches the caller unchanged through sneakyThrow.
 */
package ru.obvonex.tabletpos.engine.egais;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ru.obvonex.tabletpos.engine.data.CursorUtils;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.egais2.BCodeQueryDocument;

final class RegisterLongAction extends Lambda implements Function1 {
    /**
     * Changed on each invoke, because its id is overwritten with the latest argument before the
     * update.
     */
    final BCodeQueryDocument $document;

    RegisterLongAction(BCodeQueryDocument bCodeQueryDocument) {
        super(1);
        this.$document = bCodeQueryDocument;
    }

    @Override
    public Object invoke(Object o) {
        invoke((Long) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Long id) {
        try {
            this.$document.setId(id);
            DaoProvider daoManager = EngineProvider.getEngine();
            CursorUtils.updateOrThrow(daoManager.getBCodeQueryDocumentDao(), this.$document);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
