/*
 * Two-tab screen for tax rates, then tax groups, editable only with the dictionaries settings
 * right.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.TaxGroupsSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.TaxRatesSettingsFragment;

public class TaxSettingsActivity  extends AbstractTabActivity {
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    protected void setupTabs(List<TabPage> tabs) {
        TaxRatesSettingsFragment taxRatesFragment = new TaxRatesSettingsFragment();
        TaxGroupsSettingsFragment taxGroupsFragment = new TaxGroupsSettingsFragment();
        // The groups fragment listens for changes on the rates fragment. The wiring only works
        // because these same two instances are the ones placed in the tabs below.
        taxRatesFragment.setChangeListener(taxGroupsFragment);

        tabs.add(new TabPage(R.string.tax_settings_a_button_tax_rates, taxRatesFragment));
        tabs.add(new TabPage(R.string.tax_settings_a_button_tax_group, taxGroupsFragment));
    }
}
