/*
 * Fills the dependency fields of a BaseFragment from Dagger providers. The constructor, or the
 * static create factory, captures one injector for the Fragment superclass and six providers.
 * injectMembers then runs the superclass injector first and assigns each field from one
 * Provider.get() call. The same providers serve every injection made through one instance, so
 * whether two fragments share an object depends on how each provider is bound.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;

/**
 * Each provider field below feeds exactly one field of the fragment of the same name, and
 * injectMembers reads them in declaration order.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {

    /**
     * Handles the members declared on the Fragment superclass; it runs before any of the six
     * fields here are assigned.
     */
    private final MembersInjector<Fragment> fragmentInjector;
    private final Provider<EngineFacade> sessionManagerProvider;
    private final Provider<EgaisDocumentActions> egaisServiceProvider;
    private final Provider<UtmExchange> egaisHelperProvider;
    private final Provider<CommodityService> integrationClientProvider;
    private final Provider<SessionState> storageProvider;
    private final Provider<LicenseManager> settingsProvider;

    public BaseFragmentMembersInjector(
            MembersInjector<Fragment> fragmentInjector,
            Provider<EngineFacade> sessionManagerProvider,
            Provider<EgaisDocumentActions> egaisServiceProvider,
            Provider<UtmExchange> egaisHelperProvider,
            Provider<CommodityService> integrationClientProvider,
            Provider<SessionState> storageProvider,
            Provider<LicenseManager> settingsProvider) {
        // These asserts only run when Java assertions are enabled; with them off, a null argument
        // is stored as is and surfaces as a NullPointerException on the first injectMembers call.
        assert fragmentInjector != null;
        this.fragmentInjector = fragmentInjector;

        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;

        assert egaisServiceProvider != null;
        this.egaisServiceProvider = egaisServiceProvider;
        assert egaisHelperProvider != null;
        this.egaisHelperProvider = egaisHelperProvider;
        assert integrationClientProvider != null;
        this.integrationClientProvider = integrationClientProvider;
        assert storageProvider != null;
        this.storageProvider = storageProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(BaseFragment instance) {
        // A null instance is rejected before any provider is asked for an object.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass fields are filled first, following the inheritance order, and then each
        // provider is asked once per injected fragment.
        fragmentInjector.injectMembers(instance);
        instance.sessionManager = this.sessionManagerProvider.get();
        instance.egaisService = this.egaisServiceProvider.get();
        instance.egaisHelper = this.egaisHelperProvider.get();
        instance.integrationClient = this.integrationClientProvider.get();
        instance.storage = this.storageProvider.get();
        instance.settings = this.settingsProvider.get();
    }

    /**
     * Builds the same object as the constructor but returns it typed as the MembersInjector
     * interface, so callers need not name this class.
     */
    public static MembersInjector<BaseFragment> create(
            MembersInjector<Fragment> fragmentInjector,
            Provider<EngineFacade> sessionManagerProvider,
            Provider<EgaisDocumentActions> egaisServiceProvider,
            Provider<UtmExchange> egaisHelperProvider,
            Provider<CommodityService> integrationClientProvider,
            Provider<SessionState> storageProvider,
            Provider<LicenseManager> settingsProvider) {
        return new BaseFragmentMembersInjector(
                fragmentInjector,
                sessionManagerProvider,
                egaisServiceProvider,
                egaisHelperProvider,
                integrationClientProvider,
                storageProvider,
                settingsProvider);
    }
}
