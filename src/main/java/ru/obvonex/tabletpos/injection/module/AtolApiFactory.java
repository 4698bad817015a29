/*
 * Dagger factory for AtolApi. Each get() calls the module's provideYClientsGatewayApi with a fresh
 * result from the OkHttpClient provider, without caching anything here. A null result becomes a
 * NullPointerException. The constructor's asserts reject null arguments only when assertions are
 * enabled at runtime.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.integration.api2.AtolApi;

public final class AtolApiFactory implements Factory {
  private final YClientsModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  
  public AtolApiFactory(YClientsModule module, Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }
  
  @Override
  public Object get() {
    return getAtolApi();
  }
  
  public AtolApi getAtolApi() {
    AtolApi atolApi = module.provideYClientsGatewayApi(okHttpClientProvider.get());
    if (atolApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return atolApi;
  }
  
  public static Factory<AtolApi> create(YClientsModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new AtolApiFactory(module, okHttpClientProvider);
  }
}
