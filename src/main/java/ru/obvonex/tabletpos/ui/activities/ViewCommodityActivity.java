/*
 * Hosts a ViewCommodityFragment for the commodity whose id arrives in the IN_COMMODITY_ID extra.
 * Edit mode is on when the user holds any of the edit, remove or print-price commodity rights; the
 * bind and post-init hooks do nothing.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.ViewCommodityFragment;

public class ViewCommodityActivity extends AbstractActivity {


    private ViewCommodityFragment fragment;

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE);
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_commodity);

        // Looking the fragment up by tag first reuses the instance the fragment manager restores
        // after recreation, so a second copy is never added to the container. A missing extra
        // gives id -1.
        fragment = (ViewCommodityFragment) getSupportFragmentManager().findFragmentByTag("TAG_VIEW_COMMODITY_FRAGMENT");

        if (fragment == null) {
            fragment = ViewCommodityFragment.newInstance(getIntent().getLongExtra("IN_COMMODITY_ID", -1l));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, "TAG_VIEW_COMMODITY_FRAGMENT")
                    .commit();
        }
    }

}
