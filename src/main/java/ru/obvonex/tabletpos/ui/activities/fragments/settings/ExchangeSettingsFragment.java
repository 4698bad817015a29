/*
 * Exchange settings screen whose applyExchangeSystem does nothing for any ExchangeSystemType.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;

public class ExchangeSettingsFragment extends AbstractExchangeSettingsFragment {
    @Override
    protected void applyExchangeSystem(ExchangeSystemType exchangeSystemType) {

    }
}
