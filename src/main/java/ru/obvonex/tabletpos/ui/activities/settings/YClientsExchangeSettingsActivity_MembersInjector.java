/*
 * Fills the dependencies of YClientsExchangeSettingsActivity: first the inherited members through
 * the parent injector, then the syncService field from its provider. create is a static factory
 * around the constructor.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import dagger.MembersInjector;
import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;

public final class YClientsExchangeSettingsActivity_MembersInjector implements MembersInjector<YClientsExchangeSettingsActivity> {

    private final MembersInjector<AbstractTabActivity> superMembersInjector;
    private final Provider<IntegrationClient> syncServiceProvider;

    public YClientsExchangeSettingsActivity_MembersInjector(MembersInjector<AbstractTabActivity> superMembersInjector, Provider<IntegrationClient> syncServiceProvider) {
        // These asserts run only when Java assertions are enabled; otherwise the arguments are
        // stored unchecked.
        assert superMembersInjector != null;
        this.superMembersInjector = superMembersInjector;
        assert syncServiceProvider != null;
        this.syncServiceProvider = syncServiceProvider;
    }

    @Override
    public void injectMembers(YClientsExchangeSettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited members are injected first, and the subclass field is set afterwards.
        superMembersInjector.injectMembers(instance);
        // The provider is asked on every injection; whether it returns a shared instance depends
        // on that provider.
        instance.syncService = syncServiceProvider.get();
    }

    public static MembersInjector<YClientsExchangeSettingsActivity> create(MembersInjector<AbstractTabActivity> superMembersInjector, Provider<IntegrationClient> syncServiceProvider) {
        return new YClientsExchangeSettingsActivity_MembersInjector(superMembersInjector, syncServiceProvider);
    }
}
