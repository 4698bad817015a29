/*
 * Supplies EgaisDocumentActions for injection: each get() call builds a fresh instance around an
 * EngineFacade drawn from the provider at that moment.
 */
package ru.obvonex.tabletpos.engine.egais;

import dagger.internal.Factory;
import javax.inject.Provider;
import ru.obvonex.tabletpos.engine.EngineFacade;

public final class EgaisClientFactory implements Factory<EgaisDocumentActions> {
    private final Provider<EngineFacade> clientProvider;

    public EgaisClientFactory(Provider<EngineFacade> clientProvider) {
        // Checked only with assertions enabled; otherwise a null provider fails on the first
        // get().
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public EgaisDocumentActions get() {
        return new EgaisDocumentActions(clientProvider.get());
    }

    public static Factory<EgaisDocumentActions> of(Provider<EngineFacade> clientProvider) {
        return new EgaisClientFactory(clientProvider);
    }

}
