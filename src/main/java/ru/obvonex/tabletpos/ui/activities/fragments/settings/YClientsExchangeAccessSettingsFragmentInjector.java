/*
 * Dagger member injector for the YClients exchange access settings fragment. It applies the
 * BaseFragment injector first, then sets the fragment's client from an IntegrationClient provider
 * and its errorFormatter from a RetrofitErrorFormatter provider. The create factory builds it from
 * the same three arguments.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import dagger.MembersInjector;
import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;

public final class YClientsExchangeAccessSettingsFragmentInjector implements MembersInjector<YClientsExchangeAccessSettingsFragment> {
  private final MembersInjector<BaseFragment> baseInjector;
  private final Provider<IntegrationClient> integrationClientProvider;
  private final Provider<RetrofitErrorFormatter> errorFormatterProvider;

  public YClientsExchangeAccessSettingsFragmentInjector(MembersInjector<BaseFragment> baseInjector,
                                                        Provider<IntegrationClient> integrationClientProvider,
                                                        Provider<RetrofitErrorFormatter> errorFormatterProvider) {
    // Java asserts are skipped unless the JVM enables them, so in normal runs null arguments pass
    // through and only fail when injectMembers dereferences them.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert integrationClientProvider != null;
    this.integrationClientProvider = integrationClientProvider;
    assert errorFormatterProvider != null;
    this.errorFormatterProvider = errorFormatterProvider;
  }

  @Override
  public void injectMembers(YClientsExchangeAccessSettingsFragment instance) {
    // A null fragment is rejected with a NullPointerException before the base injector or either
    // provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs before the subclass fields are set, so BaseFragment members are
    // available when client and errorFormatter are assigned.
    baseInjector.injectMembers(instance);
    // Each injection calls get() on the providers, so whether fragments share one client depends
    // on the provider's scoping.
    instance.client = integrationClientProvider.get();
    instance.errorFormatter = errorFormatterProvider.get();
  }

  public static MembersInjector<YClientsExchangeAccessSettingsFragment> create(MembersInjector<BaseFragment> baseInjector,
                                                                               Provider<IntegrationClient> integrationClientProvider,
                                                                               Provider<RetrofitErrorFormatter> errorFormatterProvider) {
    return new YClientsExchangeAccessSettingsFragmentInjector(baseInjector, integrationClientProvider, errorFormatterProvider);
  }
}
