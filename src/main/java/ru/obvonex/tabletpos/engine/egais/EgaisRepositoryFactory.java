/*
 * Supplies UtmExchange for injection: each get() resolves a Context and an EgaisDocumentActions
 * from their providers and builds a new UtmExchange from them, with no instance cached between
 * calls.
 */
package ru.obvonex.tabletpos.engine.egais;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class EgaisRepositoryFactory implements Factory<UtmExchange> {
    private final Provider<Context> contextProvider;
    private final Provider<EgaisDocumentActions> clientProvider;

    public EgaisRepositoryFactory(Provider<Context> contextProvider, Provider<EgaisDocumentActions> clientProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public UtmExchange get() {
        // The Context is resolved before the actions provider, matching the constructor's argument
        // order, and both are fetched anew on every call.
        return new UtmExchange(contextProvider.get(), clientProvider.get());
    }

    public static Factory<UtmExchange> of(Provider<Context> contextProvider,
        Provider<EgaisDocumentActions> clientProvider) {
        return new EgaisRepositoryFactory(contextProvider, clientProvider);
    }
}
