/*
 * Wires the app's dependency graph by hand with Dagger runtime helpers. initialize builds one
 * provider per dependency in dependency order and wraps all but the Context provider in
 * ScopedProvider, so each object is created on first get() and then shared. The activity, fragment
 * and service injector classes are inner classes that build MembersInjectors from the outer
 * component's providers. A subclass injector is given its parent's injector and the extra
 * providers it needs. Builder requires an AppModule and default-constructs every other module
 * before handing itself to the constructor.
 */
package ru.obvonex.tabletpos.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.ScopedProvider;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EngineFactory;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.SettingsFactory;
import ru.obvonex.tabletpos.engine.device.manager.DeviceManager;
import ru.obvonex.tabletpos.engine.device.manager.DeviceManagerFactory;
import ru.obvonex.tabletpos.engine.egais.EgaisClientFactory;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.EgaisRepositoryFactory;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService_MembersInjector;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory_Factory;
import ru.obvonex.tabletpos.engine.integration.api2.AtolApi;
import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatterFactory;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsApi;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityRetrofitApi;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;
import ru.obvonex.tabletpos.engine.integration.cloud.ErrorTranslator;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptApi;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventService;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventServiceMembersInjector;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptSender;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;
import ru.obvonex.tabletpos.injection.members.activity.ActivityInjector;
import ru.obvonex.tabletpos.injection.members.fragment.FragmentInjector;
import ru.obvonex.tabletpos.injection.members.service.ServiceInjector;
import ru.obvonex.tabletpos.injection.module.AppModule;
import ru.obvonex.tabletpos.injection.module.AtolApiFactory;
import ru.obvonex.tabletpos.injection.module.CloudApiFactory;
import ru.obvonex.tabletpos.injection.module.CloudModule;
import ru.obvonex.tabletpos.injection.module.CloudServiceFactory;
import ru.obvonex.tabletpos.injection.module.ContextFactory;
import ru.obvonex.tabletpos.injection.module.DeviceClientFactory;
import ru.obvonex.tabletpos.injection.module.DeviceIdClientFactory;
import ru.obvonex.tabletpos.injection.module.DeviceIdProviderFactory;
import ru.obvonex.tabletpos.injection.module.EvotorApiFactory;
import ru.obvonex.tabletpos.injection.module.EvotorModule;
import ru.obvonex.tabletpos.injection.module.EvotorServiceFactory;
import ru.obvonex.tabletpos.injection.module.EvotorStoreFactory;
import ru.obvonex.tabletpos.injection.module.ExchangeServiceFactory;
import ru.obvonex.tabletpos.injection.module.GsonFactory;
import ru.obvonex.tabletpos.injection.module.GsonModule;
import ru.obvonex.tabletpos.injection.module.HttpClientModule;
import ru.obvonex.tabletpos.injection.module.IntegrationClientFactory;
import ru.obvonex.tabletpos.injection.module.LoggingClientFactory;
import ru.obvonex.tabletpos.injection.module.MoySkladApiFactory;
import ru.obvonex.tabletpos.injection.module.MoySkladModule;
import ru.obvonex.tabletpos.injection.module.MoySkladServiceFactory;
import ru.obvonex.tabletpos.injection.module.UpperDeviceIdClientFactory;
import ru.obvonex.tabletpos.injection.module.YClientsApiFactory;
import ru.obvonex.tabletpos.injection.module.YClientsModule;
import ru.obvonex.tabletpos.injection.module.YClientsStoreFactory;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.ExchangeFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.ExchangeFragmentMembersInjector;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragmentMembersInjector;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.MSExchangeAccessSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.MSExchangeAccessSettingsFragmentInjector;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragmentInjector;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseNestedActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

public final class AppComponentImpl implements AppComponent {

  /**
   * Supplies the Context taken from AppModule; most factories below receive it.
   */
  private Provider<Context> context;
  private Provider<SessionState> sessionProvider;
  /**
   * Holds a LicenseManager from DeviceIdProviderFactory. The engine, all four OkHttpClient
   * factories, IntegrationClient and the base injectors use it.
   */
  private Provider<LicenseManager> preferencesProvider;
  private Provider<DeviceManager> deviceProvider;
  private Provider<EngineFacade> engineProvider;
  private Provider<OkHttpClient> okHttpProvider;
  /**
   * Holds the YClientsApi built over okHttpProvider's client.
   */
  private Provider<YClientsApi> exchangeProvider;
  /**
   * Holds the AtolApi built over okHttpProvider's client.
   */
  private Provider<AtolApi> integrationProvider;
  private Provider<Gson> gsonProvider;
  /**
   * Holds the ErrorFormatter from YClientsStoreFactory, built from Gson and the Context.
   */
  private Provider<ErrorFormatter> integrationApiProvider;
  /**
   * Holds the IntegrationClient that combines the YClients and Atol APIs, the ErrorFormatter and
   * the LicenseManager.
   */
  private Provider<IntegrationClient> syncProvider;
  private Provider<OkHttpClient> remoteOkHttpProvider;
  /**
   * Holds the RetrofitApi from MoySkladApiFactory, built over remoteOkHttpProvider's client.
   */
  private Provider<RetrofitApi> paymentApiProvider;
  /**
   * Holds the ExchangeApi from MoySkladServiceFactory, built on paymentApiProvider.
   */
  private Provider<ExchangeApi> paymentRepositoryProvider;
  private Provider<ExchangeStorage> exchangeRepositoryProvider;
  /**
   * Holds the RetrofitErrorFormatter from ErrorFormatterFactory.
   */
  private Provider<RetrofitErrorFormatter> integrationRepositoryProvider;
  private Provider<ExchangeFactory> exchangeManagerProvider;
  private Provider<EgaisDocumentActions> egaisManagerProvider;
  private Provider<UtmExchange> utmSyncProvider;
  private Provider<OkHttpClient> tokenOkHttpProvider;
  /**
   * Holds the CommodityRetrofitApi from EvotorApiFactory, built over tokenOkHttpProvider's client.
   */
  private Provider<CommodityRetrofitApi> integrationAuthApiProvider;
  private Provider<ErrorTranslator> integrationAuthProvider;
  private Provider<CommodityService> integrationStoreProvider;
  private Provider<OkHttpClient> evotorOkHttpProvider;
  /**
   * Holds the ReceiptApi from CloudApiFactory, built over evotorOkHttpProvider's client.
   */
  private Provider<ReceiptApi> evotorApiProvider;
  private Provider<ReceiptSender> receiptEventProvider;

  private AppComponentImpl(Builder builder) {
    // Runs only when Java assertions are enabled. In practice the constructor is reached only from
    // Builder.build, which passes itself.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

    /**
     * The order of assignments matters. Each factory gets the current value of the provider fields
     * it names, so moving a line above the one that assigns its dependency would hand that factory
     * null. For example, deviceProvider needs sessionProvider, and engineProvider needs context,
     * session, preferences and device providers.
     */
    private void initialize(final Builder builder) {
        // The only provider here that is not passed through ScopedProvider.create.
        this.context = ContextFactory.create(builder.appModule);

        // ScopedProvider caches the result of the first get(), so the whole component shares one
        // SessionState.
        this.sessionProvider = ScopedProvider.create(SettingsFactory.create(context));

        this.preferencesProvider = ScopedProvider.create(DeviceIdProviderFactory.create(builder.appModule, context));

        this.deviceProvider = ScopedProvider.create(DeviceManagerFactory.create(context, sessionProvider));

        this.engineProvider = ScopedProvider.create(EngineFactory.create(context, sessionProvider, preferencesProvider, deviceProvider));

        // The first of four separate OkHttpClient providers. Each is built from the same
        // HttpClientModule and LicenseManager but by a different factory. This one serves the
        // YClients and Atol APIs; the others, in order, serve the MoySklad API, the Evotor API and
        // the cloud receipt API.
        this.okHttpProvider = ScopedProvider.create(DeviceClientFactory.create(builder.networkModule, preferencesProvider));

        this.exchangeProvider = ScopedProvider.create(YClientsApiFactory.create(builder.engineModule, okHttpProvider));

        this.integrationProvider = ScopedProvider.create(AtolApiFactory.create(builder.engineModule, okHttpProvider));

        this.gsonProvider = ScopedProvider.create(GsonFactory.create(builder.gsonModule));

        this.integrationApiProvider = ScopedProvider.create(YClientsStoreFactory.create(builder.engineModule, gsonProvider, context));

        // Needs exchangeProvider, integrationProvider, integrationApiProvider and
        // preferencesProvider, so it must come after all of them.
        this.syncProvider = ScopedProvider.create(IntegrationClientFactory.create(builder.engineModule, exchangeProvider, integrationProvider, integrationApiProvider, preferencesProvider));

        // A second client, separate from okHttpProvider, used only by MoySkladApiFactory.
        this.remoteOkHttpProvider = ScopedProvider.create(LoggingClientFactory.create(builder.networkModule, preferencesProvider));

        this.paymentApiProvider = ScopedProvider.create(MoySkladApiFactory.create(builder.exchangeModule, remoteOkHttpProvider));

        this.paymentRepositoryProvider = ScopedProvider.create(MoySkladServiceFactory.create(builder.exchangeModule, paymentApiProvider));

        this.exchangeRepositoryProvider = ScopedProvider.create(ExchangeServiceFactory.create(builder.appModule, context));

        this.integrationRepositoryProvider = ScopedProvider.create(ErrorFormatterFactory.create(gsonProvider, context));

        // Builds the ExchangeFactory from the Context, IntegrationClient, ExchangeApi,
        // ExchangeStorage and RetrofitErrorFormatter. exchangeManager() hands out this single
        // cached instance.
        this.exchangeManagerProvider = ScopedProvider.create(ExchangeFactory_Factory.create(context, syncProvider, paymentRepositoryProvider, exchangeRepositoryProvider, integrationRepositoryProvider));

        // The EGAIS chain: EgaisDocumentActions comes from the engine, and UtmExchange then comes
        // from the Context and those actions.
        this.egaisManagerProvider = ScopedProvider.create(EgaisClientFactory.of(engineProvider));

        this.utmSyncProvider = ScopedProvider.create(EgaisRepositoryFactory.of(context, egaisManagerProvider));

        // A third client, used only for the CommodityRetrofitApi behind integrationStoreProvider.
        this.tokenOkHttpProvider = ScopedProvider.create(DeviceIdClientFactory.create(builder.networkModule, preferencesProvider));

        this.integrationAuthApiProvider = ScopedProvider.create(EvotorApiFactory.create(builder.integrationModule, tokenOkHttpProvider));

        this.integrationAuthProvider = ScopedProvider.create(EvotorStoreFactory.create(builder.integrationModule, gsonProvider, context));

        this.integrationStoreProvider = ScopedProvider.create(EvotorServiceFactory.create(builder.integrationModule, integrationAuthApiProvider, integrationAuthProvider));

        // A fourth client, which feeds the ReceiptApi and then the ReceiptSender that only
        // ReceiptEventService receives.
        this.evotorOkHttpProvider = ScopedProvider.create(UpperDeviceIdClientFactory.create(builder.networkModule, preferencesProvider));

        this.evotorApiProvider = ScopedProvider.create(CloudApiFactory.create(builder.evotorModule, evotorOkHttpProvider));

        this.receiptEventProvider = ScopedProvider.create(CloudServiceFactory.create(builder.evotorModule, evotorApiProvider));
    }

    @Override
    public ExchangeFactory exchangeManager() {
    // The provider is scoped, so every call after the first returns the same ExchangeFactory.
    return exchangeManagerProvider.get();
  }

    @Override
    public FragmentInjector fragmentComponent() {
        // Each call creates a new subcomponent with fresh injectors, but the objects they inject
        // come from the shared scoped providers of this component.
        return new FragmentSubcomponentImpl();
    }

    @Override
    public ServiceInjector serviceComponent() {
        return new ServiceSubcomponentImpl();
    }

    @Override
    public ActivityInjector activityComponent() {
        return new ActivitySubcomponentImpl();
    }

  /**
   * Builds activity injectors in chains so each screen receives the base fields plus its own. The
   * abstract, tab, nested and smart injectors are only parents of other injectors; no inject
   * overload here uses them directly.
   */
  private final class ActivitySubcomponentImpl implements ActivityInjector {
    private MembersInjector<BaseActivity> baseActivityInjector;
    private MembersInjector<AbstractActivity> abstractActivityInjector;
    private MembersInjector<AbstractTabActivity> abstractTabActivityInjector;
    private MembersInjector<YClientsExchangeSettingsActivity> ySettingsActivityInjector;
    private MembersInjector<CashOperationsActivity> cashOperationsActivityInjector;
    private MembersInjector<BaseNestedActivity> baseNestedActivityInjector;
    private MembersInjector<BaseSmartActivity> baseSmartActivityInjector;
    private MembersInjector<ExitActivity> exitActivityInjector;

    private ActivitySubcomponentImpl() {
      initialize();
    }

      private void initialize() {
      // The noOp parent means this chain starts here. Every activity injected through it receives
      // the engine, EGAIS actions, UTM exchange, CommodityService, SessionState and
      // LicenseManager.
      this.baseActivityInjector =
            ru.obvonex.tabletpos.ui.screen.base.BaseActivityMembersInjector.create(
              MembersInjectors.noOp(),
                AppComponentImpl.this.engineProvider,
                AppComponentImpl.this.egaisManagerProvider,
                AppComponentImpl.this.utmSyncProvider,
                AppComponentImpl.this.integrationStoreProvider,
                AppComponentImpl.this.sessionProvider,
                AppComponentImpl.this.preferencesProvider);
      // delegatingTo reuses the given injector as is, so abstractActivityInjector and
      // abstractTabActivityInjector inject exactly the base fields.
      this.abstractActivityInjector = MembersInjectors.delegatingTo(this.baseActivityInjector);
      this.abstractTabActivityInjector = MembersInjectors.delegatingTo(this.abstractActivityInjector);
      // The YClients settings screen gets the base fields through the tab chain plus the
      // IntegrationClient.
      this.ySettingsActivityInjector =
            ru.obvonex.tabletpos.ui.activities.settings.YClientsExchangeSettingsActivity_MembersInjector.create(
              this.abstractTabActivityInjector, AppComponentImpl.this.syncProvider);
      // The cash operations screen gets the base fields plus ExchangeStorage.
      this.cashOperationsActivityInjector =
            ru.obvonex.tabletpos.ui.screen.CashOperationsMembersInjector.create(
              this.abstractActivityInjector, AppComponentImpl.this.exchangeRepositoryProvider);
      // A second delegating chain, from nested to smart, that also ends at the base injector.
      this.baseNestedActivityInjector = MembersInjectors.delegatingTo(this.baseActivityInjector);
      this.baseSmartActivityInjector = MembersInjectors.delegatingTo(this.baseNestedActivityInjector);
      // The exit screen gets the base fields through the smart chain plus ExchangeStorage.
      this.exitActivityInjector =
            ru.obvonex.tabletpos.ui.screen.ExitMembersInjector.create(
              this.baseSmartActivityInjector, AppComponentImpl.this.exchangeRepositoryProvider);
    }

    /**
     * Java picks the overload from the static type at compile time, so a subclass passed as
     * BaseActivity receives only the base fields.
     */
    @Override
    public void inject(BaseActivity activity) {
      baseActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(YClientsExchangeSettingsActivity yClientsExchangeSettingsActivity) {
      ySettingsActivityInjector.injectMembers(yClientsExchangeSettingsActivity);
    }

    @Override
    public void inject(CashOperationsActivity cashOperationActivity) {
      cashOperationsActivityInjector.injectMembers(cashOperationActivity);
    }

    @Override
    public void inject(ExitActivity exitActivity) {
        exitActivityInjector.injectMembers(exitActivity);
    }
  }

  /**
   * Both service injectors start from noOp, so each service receives only its own single
   * dependency.
   */
  private final class ServiceSubcomponentImpl implements ServiceInjector {
    private MembersInjector<UtmSyncService> utmSyncServiceInjector;
    private MembersInjector<ReceiptEventService> receiptEventServiceInjector;

    private ServiceSubcomponentImpl() {
      initialize();
    }

    private void initialize() {
      // UtmSyncService receives the shared UtmExchange.
      this.utmSyncServiceInjector =
          UtmSyncService_MembersInjector.create(
              MembersInjectors.noOp(), AppComponentImpl.this.utmSyncProvider);
      // ReceiptEventService receives the shared ReceiptSender.
      this.receiptEventServiceInjector =
          ReceiptEventServiceMembersInjector.create(
              MembersInjectors.noOp(), AppComponentImpl.this.receiptEventProvider);
    }

    @Override
    public void inject(UtmSyncService utmSyncService) {
      utmSyncServiceInjector.injectMembers(utmSyncService);
    }

    @Override
    public void inject(ReceiptEventService receiptEventService) {
        receiptEventServiceInjector.injectMembers(receiptEventService);
    }
  }

  /**
   * Mirrors the activity injectors for fragments: one base injector with the same six
   * dependencies, and four specific injectors layered on it.
   */
  private final class FragmentSubcomponentImpl implements FragmentInjector {
    private MembersInjector<BaseFragment> baseFragmentInjector;
    private MembersInjector<YClientsExchangeAccessSettingsFragment> yClientsAccessSettingsFragmentInjector;
    private MembersInjector<ExchangeFragment> exchangeFragmentInjector;
    private MembersInjector<ReceiptPaymentFragment> receiptPaymentFragmentInjector;
    private MembersInjector<MSExchangeAccessSettingsFragment> msExchangeAccessSettingsFragmentInjector;

    private FragmentSubcomponentImpl() {
      initialize();
    }

      private void initialize() {
      this.baseFragmentInjector =
            ru.obvonex.tabletpos.ui.activities.fragments.BaseFragmentMembersInjector.create(
              MembersInjectors.noOp(),
                AppComponentImpl.this.engineProvider,
                AppComponentImpl.this.egaisManagerProvider,
                AppComponentImpl.this.utmSyncProvider,
                AppComponentImpl.this.integrationStoreProvider,
                AppComponentImpl.this.sessionProvider,
                AppComponentImpl.this.preferencesProvider);
      // This settings fragment additionally receives the IntegrationClient and the
      // RetrofitErrorFormatter.
      this.yClientsAccessSettingsFragmentInjector =
    		YClientsExchangeAccessSettingsFragmentInjector.create(
              this.baseFragmentInjector, AppComponentImpl.this.syncProvider,
                AppComponentImpl.this.integrationRepositoryProvider);
      // The exchange fragment additionally receives ExchangeStorage.
      this.exchangeFragmentInjector =
            ExchangeFragmentMembersInjector.create(
              this.baseFragmentInjector, AppComponentImpl.this.exchangeRepositoryProvider);
      // The receipt payment fragment additionally receives the IntegrationClient.
      this.receiptPaymentFragmentInjector =
            ReceiptPaymentFragmentMembersInjector.create(
              this.baseFragmentInjector, AppComponentImpl.this.syncProvider);
      // This settings fragment additionally receives the ExchangeApi and the RetrofitApi it is
      // built on.
      this.msExchangeAccessSettingsFragmentInjector =
            MSExchangeAccessSettingsFragmentInjector.create(
              this.baseFragmentInjector,
              AppComponentImpl.this.paymentRepositoryProvider,
              AppComponentImpl.this.paymentApiProvider);
    }

    /**
     * As with activities, the static type decides the overload, so a fragment passed as
     * BaseFragment gets only the base fields.
     */
    @Override
    public void inject(BaseFragment baseFragment) {
      baseFragmentInjector.injectMembers(baseFragment);
    }

    @Override
    public void inject(YClientsExchangeAccessSettingsFragment yClientsExchangeAccessSettingsFragment) {
      yClientsAccessSettingsFragmentInjector.injectMembers(yClientsExchangeAccessSettingsFragment);
    }

    @Override
    public void inject(ExchangeFragment exchangeFragment) {
      exchangeFragmentInjector.injectMembers(exchangeFragment);
    }

    @Override
    public void inject(ReceiptPaymentFragment receiptPaymentFragment) {
      receiptPaymentFragmentInjector.injectMembers(receiptPaymentFragment);
    }

    @Override
    public void inject(MSExchangeAccessSettingsFragment msExchangeAccessSettingsFragment) {
        msExchangeAccessSettingsFragmentInjector.injectMembers(msExchangeAccessSettingsFragment);
    }
  }

  /**
   * Only the AppModule can be set from outside; build always fills in the other six modules with
   * new default instances.
   */
  public static final class Builder {
    private AppModule appModule;
    private YClientsModule engineModule;
    private HttpClientModule networkModule;
    private GsonModule gsonModule;
    private EvotorModule integrationModule;
    private MoySkladModule exchangeModule;
    private CloudModule evotorModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException when setAppModule was never called, so builder().build() on
     * its own throws before any provider is built.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      if (engineModule == null) {
        this.engineModule = new YClientsModule();
      }
      if (networkModule == null) {
        this.networkModule = new HttpClientModule();
      }
      if (gsonModule == null) {
        this.gsonModule = new GsonModule();
      }
      if (integrationModule == null) {
        this.integrationModule = new ru.obvonex.tabletpos.injection.module.EvotorModule();
      }
      if (exchangeModule == null) {
        this.exchangeModule = new ru.obvonex.tabletpos.injection.module.MoySkladModule();
      }
        if (evotorModule == null) {
            this.evotorModule = new ru.obvonex.tabletpos.injection.module.CloudModule();
        }
      return new AppComponentImpl(this);
    }

    /**
     * Rejects null at once with NullPointerException, so build never sees a module that was
     * explicitly set to null.
     */
    public Builder setAppModule(AppModule appModule) {
      if (appModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
