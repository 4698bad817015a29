/*
 * Dagger member injector for the MS exchange access settings fragment. It first applies the
 * BaseFragment injector and then fills the fragment's two fields from providers. The ExchangeApi
 * provider fills integrationSettings, and the RetrofitApi provider fills exchangeApi.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import dagger.MembersInjector;
import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;

public final class MSExchangeAccessSettingsFragmentInjector implements MembersInjector<MSExchangeAccessSettingsFragment> {
  private final MembersInjector<BaseFragment> baseInjector;
  private final Provider<ExchangeApi> exchangeApiProvider;
  private final Provider<RetrofitApi> retrofitApiProvider;

  public MSExchangeAccessSettingsFragmentInjector(MembersInjector<BaseFragment> baseInjector,
                                                  Provider<ExchangeApi> exchangeApiProvider,
                                                  Provider<RetrofitApi> retrofitApiProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise null providers are
    // stored and fail later in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert exchangeApiProvider != null;
    this.exchangeApiProvider = exchangeApiProvider;
    assert retrofitApiProvider != null;
    this.retrofitApiProvider = retrofitApiProvider;
  }

  @Override
  public void injectMembers(MSExchangeAccessSettingsFragment instance) {
    // Rejects a null target up front with an explicit message, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields are injected first, so inherited members are set before this fragment's own
    // ones.
    baseInjector.injectMembers(instance);
    // Each call asks the provider anew, so scoping decides whether instances are shared.
    instance.integrationSettings = exchangeApiProvider.get();
    instance.exchangeApi = retrofitApiProvider.get();
  }

  /**
   * Static factory mirroring the constructor.
   */
  public static MembersInjector<MSExchangeAccessSettingsFragment> create(MembersInjector<BaseFragment> baseInjector,
                                                                         Provider<ExchangeApi> exchangeApiProvider,
                                                                         Provider<RetrofitApi> retrofitApiProvider) {
    return new MSExchangeAccessSettingsFragmentInjector(baseInjector, exchangeApiProvider, retrofitApiProvider);
  }
}
