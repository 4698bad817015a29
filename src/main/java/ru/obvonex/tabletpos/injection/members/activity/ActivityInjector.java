/*
 * Declares one overloaded inject method per activity type, so an injector implementation can fill
 * in the dependencies of the activity passed to it.
 */
package ru.obvonex.tabletpos.injection.members.activity;

import ru.obvonex.tabletpos.ui.activities.settings.YClientsExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

public interface ActivityInjector {
    void inject(YClientsExchangeSettingsActivity activity);

    void inject(CashOperationsActivity cashOperationsActivity);

    void inject(ExitActivity exitActivity);

    /**
     * Java picks the overload by the argument's compile-time type, so an activity referenced as
     * BaseActivity lands here.
     */
    void inject(BaseActivity baseActivity);
}
