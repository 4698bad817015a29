/*
 * Dagger members injector for CashOperationsActivity. It runs the injector supplied for the
 * AbstractActivity supertype, then sets the activity's exchangeHandler field from the
 * ExchangeStorage provider. Instances come from the static create factory. Each injectMembers call
 * asks the provider again, so whether activities share one storage depends on how that provider is
 * bound.
 */
package ru.obvonex.tabletpos.ui.screen;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

public final class CashOperationsMembersInjector implements MembersInjector<CashOperationsActivity> {
  private final MembersInjector<AbstractActivity> supertypeInjector;
  private final Provider<ExchangeStorage> exchangeHandlerProvider;

  public CashOperationsMembersInjector(MembersInjector<AbstractActivity> supertypeInjector, Provider<ExchangeStorage> exchangeHandlerProvider) {  
    // The asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // and fails later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert exchangeHandlerProvider != null;
    this.exchangeHandlerProvider = exchangeHandlerProvider;  
  }

  @Override
  public void injectMembers(CashOperationsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled before the subclass field, so the inherited members are already
    // in place when exchangeHandler is assigned.
    supertypeInjector.injectMembers(instance);
    instance.exchangeHandler = exchangeHandlerProvider.get();
  }

  public static MembersInjector<CashOperationsActivity> create(MembersInjector<AbstractActivity> supertypeInjector, Provider<ExchangeStorage> exchangeHandlerProvider) {  
    return new CashOperationsMembersInjector(supertypeInjector, exchangeHandlerProvider);
  }
}
