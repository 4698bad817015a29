/*
 * Hosts EgaisLinkCommodityFragment in the container layout and always reports edit mode.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisLinkCommodityFragment;

public final class EgaisLinkCommodityActivity extends AbstractActivity {


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // Skipped when a restored fragment already occupies the container, so recreating the
        // activity does not add a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new EgaisLinkCommodityFragment()).commit();
        }
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected boolean isEditMode() {
        return true;
    }
}
