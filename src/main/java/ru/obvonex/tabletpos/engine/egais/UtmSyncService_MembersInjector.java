/*
 * Fills the injectable members of a UtmSyncService. The injector for the Service supertype runs
 * first, then setUtmExchange hands over a UtmExchange taken from the provider; create only wraps
 * the constructor.
 */
package ru.obvonex.tabletpos.engine.egais;

import android.app.Service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UtmSyncService_MembersInjector implements MembersInjector<UtmSyncService> {
    private final MembersInjector<Service> supertypeMembersInjector;
    private final Provider<UtmExchange> utmExchangeProvider;

    public UtmSyncService_MembersInjector(MembersInjector<Service> supertypeMembersInjector, Provider<UtmExchange> utmExchangeProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null argument is
        // stored and fails later, inside injectMembers.
        assert supertypeMembersInjector != null;
        this.supertypeMembersInjector = supertypeMembersInjector;
        assert utmExchangeProvider != null;
        this.utmExchangeProvider = utmExchangeProvider;
    }

    @Override
    public void injectMembers(UtmSyncService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The supertype members are set before setUtmExchange, so the Service part is filled
            // first.
            this.supertypeMembersInjector.injectMembers(instance);
            // The provider's get is called on each injection, so whether two services share one
            // UtmExchange depends on the provider.
            instance.setUtmExchange(utmExchangeProvider.get());
        }
    }

    public static MembersInjector<UtmSyncService> create(MembersInjector<Service> supertypeMembersInjector, Provider<UtmExchange> utmExchangeProvider) {
        return new UtmSyncService_MembersInjector(supertypeMembersInjector, utmExchangeProvider);
    }
}
