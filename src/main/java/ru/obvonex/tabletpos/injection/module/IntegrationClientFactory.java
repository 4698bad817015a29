/*
 * Dagger factory that builds an IntegrationClient by passing one value from each of four providers
 * (YClientsApi, AtolApi, ErrorFormatter and LicenseManager) to the module's
 * provideYClientsService. Nothing is cached here: each get() calls all four providers and the
 * module again. A null from the module becomes a NullPointerException.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.integration.api2.AtolApi;
import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsApi;

public final class IntegrationClientFactory implements Factory {
  private final YClientsModule module;
  private final Provider<YClientsApi> yClientsApiProvider;
  private final Provider<AtolApi> atolApiProvider;
  private final Provider<ErrorFormatter> errorFormatterProvider;
  private final Provider<LicenseManager> licenseManagerProvider;
  
  public IntegrationClientFactory(YClientsModule module, Provider<YClientsApi> yClientsApiProvider, Provider<AtolApi> atolApiProvider, Provider<ErrorFormatter> errorFormatterProvider, Provider<LicenseManager> licenseManagerProvider) {
    // These asserts check for null arguments only when assertions are enabled at runtime;
    // otherwise a null is stored and fails later in getIntegrationClient.
    assert (module != null);
    this.module = module;
    assert ((yClientsApiProvider != null));
    this.yClientsApiProvider = yClientsApiProvider;
    assert ((atolApiProvider != null));
    this.atolApiProvider = atolApiProvider;
    assert ((errorFormatterProvider != null));
    this.errorFormatterProvider = errorFormatterProvider;
    assert ((licenseManagerProvider != null));
    this.licenseManagerProvider = licenseManagerProvider;
  }
  
  @Override
  public Object get() {
    return getIntegrationClient();
  }
  
  public IntegrationClient getIntegrationClient() {
    // Arguments are evaluated left to right, so YClientsApi is resolved first, and a provider that
    // throws stops the build before the later providers run.
    IntegrationClient integrationClient = module.provideYClientsService(yClientsApiProvider.get(), atolApiProvider.get(), errorFormatterProvider.get(), licenseManagerProvider.get());
    if (integrationClient == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return integrationClient;
  }
  
  /**
   * Returns the same object as the constructor, typed as Factory<IntegrationClient>; the class
   * itself implements the raw Factory, which is why get() returns Object.
   */
  public static Factory<IntegrationClient> create(YClientsModule module, Provider<YClientsApi> yClientsApiProvider, Provider<AtolApi> atolApiProvider, Provider<ErrorFormatter> errorFormatterProvider, Provider<LicenseManager> licenseManagerProvider) {
    return new IntegrationClientFactory(module, yClientsApiProvider, atolApiProvider, errorFormatterProvider, licenseManagerProvider);
  }
}
