/*
 * Hosts the access settings layout as a standalone screen and, as AccessHost, reports that
 * commodities cannot be uploaded from here.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragment;

public class YClientsAccessSettingsActivity extends AbstractActivity implements YClientsExchangeAccessSettingsFragment.AccessHost {
    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_yclients_access);
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected boolean isEditMode() {
        // Always editable: unlike the exchange settings screen, no user right is checked.
        return true;
    }

    @Override public boolean canUploadCommodities() {
        return false;
    }
}
