/*
 * Dagger Factory that builds an ExchangeFactory from five providers. The constructor stores the
 * providers, and create wraps them in a new factory. get delegates to createExchangeFactory, which
 * calls each provider's get and passes the results to the ExchangeFactory constructor, so every
 * get returns a new ExchangeFactory.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;

public final class ExchangeFactory_Factory implements Factory<ExchangeFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<IntegrationClient> configProvider;

  private final Provider<ExchangeApi> connectorProvider;

  private final Provider<ExchangeStorage> settingsProvider;

  private final Provider<RetrofitErrorFormatter> serviceProvider;

  public ExchangeFactory_Factory(
      Provider<Context> contextProvider, 
      Provider<IntegrationClient> configProvider, 
      Provider<ExchangeApi> connectorProvider, 
      Provider<ExchangeStorage> settingsProvider, 
      Provider<RetrofitErrorFormatter> serviceProvider) {
    // These null checks run only when Java assertions are enabled. Otherwise a null provider fails
    // later, on the first get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert connectorProvider != null;
    this.connectorProvider = connectorProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ExchangeFactory get() {
    return createExchangeFactory();
  }

  /**
   * Static entry point that does the same as calling the constructor with these providers.
   */
  public static Factory<ExchangeFactory> create(
      Provider<Context> contextProvider, 
      Provider<IntegrationClient> configProvider, 
      Provider<ExchangeApi> connectorProvider, 
      Provider<ExchangeStorage> settingsProvider, 
      Provider<RetrofitErrorFormatter> serviceProvider) {  
    return new ExchangeFactory_Factory(
        contextProvider, configProvider, connectorProvider, settingsProvider, serviceProvider);
  }

  /**
   * The provider order must match ExchangeFactory's parameters: Context, IntegrationClient,
   * ExchangeApi, ExchangeStorage, RetrofitErrorFormatter.
   */
  public ExchangeFactory createExchangeFactory() {
    return new ExchangeFactory(
        contextProvider.get(), configProvider.get(), connectorProvider.get(), settingsProvider.get(), serviceProvider.get());
  }
}
