/*
 * Settings screen for exchange with ASTU, shown as two tab pages: the exchange settings fragment
 * and the channel properties fragment. Editing depends on the SETTINGS_EXCHANGE right.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ASTUExchangeSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ChannelPropertiesSettingsFragment;

/**
 * Настройки обмена данными с АСТУ
 */
public class ASTUExchangeSettingsActivity extends AbstractTabActivity {

    @Override
    protected boolean isEditMode() {
        // Edit mode follows performOperation for SETTINGS_EXCHANGE, the same right the channel
        // properties editor screen checks.
        return performOperation(UserRight.SETTINGS_EXCHANGE);
    }

    @Override
    protected void setupTabs(List<TabPage> tabs) {
        // Pages appear in the order they are added, settings first and channels second.
        tabs.add(new TabPage(R.string.astu_exchange_settings_a_title_settings, new ASTUExchangeSettingsFragment()));
        tabs.add(new TabPage(R.string.astu_exchange_settings_a_title_channels, new ChannelPropertiesSettingsFragment()));
    }

}
