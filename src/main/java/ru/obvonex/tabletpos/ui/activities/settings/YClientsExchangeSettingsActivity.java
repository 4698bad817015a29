/*
 * Two-tab screen for schedule and access settings, editable with the exchange settings right; as
 * AccessHost it allows commodity upload. Leaving is guarded: while isYclientsConfigured returns
 * false, back shows a yes/no dialog about blank fields and leaves only on a yes answer.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import java.util.List;

import javax.inject.Inject;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeScheduleSettingsFragment;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

import org.apache.commons.lang3.BooleanUtils;

public class YClientsExchangeSettingsActivity extends AbstractTabActivity implements YClientsExchangeAccessSettingsFragment.AccessHost {
    /**
     * Set through onInject, which injects this activity via the activity component.
     */
    @Inject IntegrationClient syncService;

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_EXCHANGE);
    }

    @Override
    protected void onInject(AppComponent component) {
        component.activityComponent().inject(this);
    }

    @Override
    protected void setupTabs(List<TabPage> tabs) {
        YClientsExchangeAccessSettingsFragment accessFragment = new YClientsExchangeAccessSettingsFragment();
        YClientsExchangeScheduleSettingsFragment scheduleFragment = new YClientsExchangeScheduleSettingsFragment();

        // The schedule tab comes first, even though the access fragment is created first.
        tabs.add(new TabPage(R.string.yclients_exchange_settings_a_tab_schedule, scheduleFragment));
        tabs.add(new TabPage(R.string.yclients_exchange_settings_a_tab_access, accessFragment));
    }

    @Override public void onBackPressed() {
        AppSettings settings = AppSettings.getInstance();

        // A configured state leaves at once; otherwise the user must confirm leaving with blank
        // fields.
        if (!settings.isYclientsConfigured()) {
            final YesNoDialog dialog =
                new YesNoDialog(
                    getContext(),
                    R.string.yclients_exchange_settings_a_tab_access_have_blank_fields,
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean value) {
                            // isTrue treats null and false alike, so any answer other than yes
                            // keeps the screen open.
                            if (BooleanUtils.isTrue(value)) {
                                // The qualified super call skips this override, so confirming does
                                // not reopen the dialog.
                                YClientsExchangeSettingsActivity.super.onBackPressed();
                            }
                        }
                    }
                );
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override public boolean canUploadCommodities() {
        return true;
    }
}
