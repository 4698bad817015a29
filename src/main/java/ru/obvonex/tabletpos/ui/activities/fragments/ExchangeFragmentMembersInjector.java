/*
 * Fills the ExchangeFragment's exchangeManager field from a provider after first delegating to the
 * BaseFragment injector, so every base field is already set when this field is assigned. It can be
 * built through the constructor or through create. injectMembers rejects a null instance before
 * any provider is called.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;

public final class ExchangeFragmentMembersInjector implements MembersInjector<ExchangeFragment> {
  private final MembersInjector<BaseFragment> fragmentInjector;
  private final Provider<ExchangeStorage> exchangeManagerProvider;

  public ExchangeFragmentMembersInjector(MembersInjector<BaseFragment> fragmentInjector,
      Provider<ExchangeStorage> exchangeManagerProvider) {
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert exchangeManagerProvider != null;
    this.exchangeManagerProvider = exchangeManagerProvider;
  }

  @Override
  public void injectMembers(ExchangeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.injectMembers(instance);
    // One get() call per injection; whether fragments share the same storage object depends on how
    // the provider is bound.
    instance.exchangeManager = exchangeManagerProvider.get();
  }

  public static MembersInjector<ExchangeFragment> create(MembersInjector<BaseFragment> fragmentInjector,
      Provider<ExchangeStorage> exchangeManagerProvider) {
    return new ExchangeFragmentMembersInjector(fragmentInjector, exchangeManagerProvider);
  }
}
