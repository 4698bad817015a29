/*
 * Tabbed exchange settings screen whose edit mode follows performOperation for the
 * SETTINGS_EXCHANGE right. setupTabs fills the given page list with a schedule page and an access
 * page, each backed by a newly created fragment. Leaving asks for confirmation while
 * ExchangeClient reports the exchange as not configured.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeClient;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.MSExchangeAccessSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.MSExchangeScheduleSettingsFragment;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Настройки обмена
 */
public class MSExchangeSettingsActivity extends AbstractTabActivity {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_EXCHANGE);
    }

    @Override
    protected void setupTabs(final List<TabPage> pages) {

        final MSExchangeAccessSettingsFragment accessSettingsFragment = new MSExchangeAccessSettingsFragment();
        final MSExchangeScheduleSettingsFragment scheduleSettingsFragment = new MSExchangeScheduleSettingsFragment();

        TabPage schedulePage = new TabPage(R.string.ms_exchange_settings_a_tab_schedule, scheduleSettingsFragment);
        TabPage accessPage = new TabPage(R.string.ms_exchange_settings_a_tab_access, accessSettingsFragment);

        // The order of these add calls sets the tab order, so schedule is the first tab and access
        // the second.
        pages.add(schedulePage);
        pages.add(accessPage);
    }

    @Override
    public void onBackPressed() {
        // This check runs on every back press. When the exchange is configured, the screen closes
        // without a prompt. A yes answer runs the superclass back handling; any other answer, null
        // included, keeps the screen open.
        if (!ExchangeClient.isConfigured()) {
            // Есть незаполненные поля доступа: предупреждаем перед выходом
            YesNoDialog yesnoDialog = new YesNoDialog(getContext(), R.string.ms_exchange_settings_a_tab_access_have_blank_fields,
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(final Boolean aBoolean) {
                            if (BooleanUtils.isTrue(aBoolean)) {
                                MSExchangeSettingsActivity.super.onBackPressed();
                            }
                        }
                    }
            );
            yesnoDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
