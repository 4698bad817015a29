/*
 * Dagger factory for YClientsApi. Each get() calls the module's provideYClientsApi with a fresh
 * result from the OkHttpClient provider, without caching anything here. A null result becomes a
 * NullPointerException. The constructor's asserts reject null arguments only when assertions are
 * enabled at runtime.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.integration.api2.YClientsApi;

public final class YClientsApiFactory implements Factory {
  private final YClientsModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  
  public YClientsApiFactory(YClientsModule module, Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }
  
  @Override
  public Object get() {
    return getYClientsApi();
  }
  
  public YClientsApi getYClientsApi() {
    YClientsApi yClientsApi = module.provideYClientsApi(okHttpClientProvider.get());
    if (yClientsApi == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return yClientsApi;
  }
  
  public static Factory<YClientsApi> create(YClientsModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new YClientsApiFactory(module, okHttpClientProvider);
  }
}
