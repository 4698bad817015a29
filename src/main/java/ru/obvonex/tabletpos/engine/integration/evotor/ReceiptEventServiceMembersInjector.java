/*
 * Dagger members injector for ReceiptEventService. It first runs the injector for the
 * IntentService supertype, then sets the sender through setEvotorEngine, using a value obtained
 * from the provider at injection time. create is the static factory that builds it from the two
 * dependencies.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import android.app.IntentService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptEventServiceMembersInjector implements MembersInjector<ReceiptEventService> {
  private final MembersInjector<IntentService> intentServiceInjector;
  private final Provider<ReceiptSender> evotorEngineProvider;

  public ReceiptEventServiceMembersInjector(
      MembersInjector<IntentService> intentServiceInjector,
      Provider<ReceiptSender> evotorEngineProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null dependency fails
    // later, with a NullPointerException inside injectMembers.
    assert intentServiceInjector != null;
    this.intentServiceInjector = intentServiceInjector;
    assert evotorEngineProvider != null;
    this.evotorEngineProvider = evotorEngineProvider;
  }

  @Override
  public void injectMembers(ReceiptEventService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected before the service's own field.
    intentServiceInjector.injectMembers(instance);
    // get() is called on every injection; whether it returns the same sender each time depends on
    // the provider's scope.
    instance.setEvotorEngine(evotorEngineProvider.get());
  }

  public static MembersInjector<ReceiptEventService> create(
      MembersInjector<IntentService> intentServiceInjector,
      Provider<ReceiptSender> evotorEngineProvider) {
    return new ReceiptEventServiceMembersInjector(intentServiceInjector, evotorEngineProvider);
  }
}
