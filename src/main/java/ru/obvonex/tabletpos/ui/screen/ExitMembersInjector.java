/*
 * Dagger members injector for ExitActivity. injectMembers rejects a null target, runs the
 * BaseSmartActivity supertype injector, then assigns exchangeContext from the ExchangeStorage
 * provider. It calls get once per injection.
 */
package ru.obvonex.tabletpos.ui.screen;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

public final class ExitMembersInjector implements MembersInjector<ExitActivity> {
  private final MembersInjector<BaseSmartActivity> supertypeInjector;
  private final Provider<ExchangeStorage> exchangeContextProvider;

  public ExitMembersInjector(MembersInjector<BaseSmartActivity> supertypeInjector, Provider<ExchangeStorage> exchangeContextProvider) {  
    // These asserts check only when Java assertions are enabled; without them a null injector or
    // provider is stored silently and fails at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert exchangeContextProvider != null;
    this.exchangeContextProvider = exchangeContextProvider;  
  }

  @Override
  public void injectMembers(ExitActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The order matters: inherited members are injected first, so they are ready before
    // exchangeContext is set.
    supertypeInjector.injectMembers(instance);
    instance.exchangeContext = exchangeContextProvider.get();
  }

  public static MembersInjector<ExitActivity> create(MembersInjector<BaseSmartActivity> supertypeInjector, Provider<ExchangeStorage> exchangeContextProvider) {  
    return new ExitMembersInjector(supertypeInjector, exchangeContextProvider);
  }
}
