/*
 * Fills BaseActivity's six injected service fields for the dependency-injection framework.
 * injectMembers first runs the injector for the AppCompatActivity superclass, then sets each field
 * from its own Provider. Instances come from create, which takes one provider per field plus the
 * superclass injector.
 */
package ru.obvonex.tabletpos.ui.screen.base;

import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;

public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Injector for the superclass members, run before this class's own fields.
   */
  private final MembersInjector<AppCompatActivity> superInjector;
  private final Provider<EngineFacade> engineStateProvider;
  private final Provider<EgaisDocumentActions> egaisStorageProvider;
  private final Provider<UtmExchange> egaisServiceProvider;
  private final Provider<CommodityService> integrationServiceProvider;
  private final Provider<SessionState> sessionManagerProvider;
  private final Provider<LicenseManager> licenseCheckerProvider;

  public BaseActivityMembersInjector(
      MembersInjector<AppCompatActivity> superInjector,
      Provider<EngineFacade> engineStateProvider,
      Provider<EgaisDocumentActions> egaisStorageProvider,
      Provider<UtmExchange> egaisServiceProvider,
      Provider<CommodityService> integrationServiceProvider,
      Provider<SessionState> sessionManagerProvider,
      Provider<LicenseManager> licenseCheckerProvider) {
    // These asserts only reject null arguments when Java assertions are enabled; otherwise a null
    // provider fails later in injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert engineStateProvider != null;
    this.engineStateProvider = engineStateProvider;
    assert egaisStorageProvider != null;
    this.egaisStorageProvider = egaisStorageProvider;
    assert egaisServiceProvider != null;
    this.egaisServiceProvider = egaisServiceProvider;
    assert integrationServiceProvider != null;
    this.integrationServiceProvider = integrationServiceProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert licenseCheckerProvider != null;
    this.licenseCheckerProvider = licenseCheckerProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null target fails at once with an explicit message instead of partway through.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector runs first, so inherited members are set before this class's own
    // fields.
    superInjector.injectMembers(instance);
    // get() is called once per field on every injection, so whether screens share an instance
    // depends on each provider's scope.
    instance.engineState = engineStateProvider.get();
    instance.egaisStorage = egaisStorageProvider.get();
    instance.egaisService = egaisServiceProvider.get();
    instance.integrationService = integrationServiceProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.licenseChecker = licenseCheckerProvider.get();
  }

  /**
   * Static factory that only forwards its arguments to the constructor.
   */
  public static MembersInjector<BaseActivity> create(
      MembersInjector<AppCompatActivity> superInjector,
      Provider<EngineFacade> engineStateProvider,
      Provider<EgaisDocumentActions> egaisStorageProvider,
      Provider<UtmExchange> egaisServiceProvider,
      Provider<CommodityService> integrationServiceProvider,
      Provider<SessionState> sessionManagerProvider,
      Provider<LicenseManager> licenseCheckerProvider) {
    return new BaseActivityMembersInjector(
        superInjector,
        engineStateProvider,
        egaisStorageProvider,
        egaisServiceProvider,
        integrationServiceProvider,
        sessionManagerProvider,
        licenseCheckerProvider);
  }
}
