/*
 * Fills a ReceiptPaymentFragment's dependencies. injectMembers first runs the BaseFragment
 * injector on the instance, then sets clientService by asking the provider on each call.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;

public final class ReceiptPaymentFragmentMembersInjector implements
    MembersInjector<ReceiptPaymentFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;
  private final Provider<IntegrationClient> clientServiceProvider;

  public ReceiptPaymentFragmentMembersInjector(
      MembersInjector<BaseFragment> baseMembersInjector,
      Provider<IntegrationClient> clientServiceProvider) {
    // These checks run only when JVM assertions are enabled.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert clientServiceProvider != null;
    this.clientServiceProvider = clientServiceProvider;
  }

  @Override
  public void injectMembers(ReceiptPaymentFragment instance) {
    // A null fragment is rejected before either injection step touches it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseMembersInjector.injectMembers(instance);
    instance.clientService = clientServiceProvider.get();
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<ReceiptPaymentFragment> create(
      MembersInjector<BaseFragment> baseMembersInjector,
      Provider<IntegrationClient> clientServiceProvider) {
    return new ReceiptPaymentFragmentMembersInjector(baseMembersInjector, clientServiceProvider);
  }
}
