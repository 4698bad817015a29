/*
 * Declares one overloaded inject method per fragment type, so an injector implementation can fill
 * in the dependencies of the fragment passed to it.
 */
package ru.obvonex.tabletpos.injection.members.fragment;

import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.ExchangeFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.MSExchangeAccessSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragment;

public interface FragmentInjector {
    /**
     * Chosen at compile time when the argument's static type is BaseFragment rather than one of
     * the four other fragment types below.
     */
    void inject(BaseFragment fragment);

    void inject(ExchangeFragment fragment);

    void inject(ReceiptPaymentFragment fragment);

    void inject(MSExchangeAccessSettingsFragment fragment);

    void inject(YClientsExchangeAccessSettingsFragment fragment);
}
