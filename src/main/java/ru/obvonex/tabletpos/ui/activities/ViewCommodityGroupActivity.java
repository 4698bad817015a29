/*
 * Hosts a ViewCommodityGroupFragment for the group whose id arrives in the IN_COMMODITY_ID extra.
 * Edit mode needs the commodity edit or remove right, and the bind and post-init hooks do nothing.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.ViewCommodityGroupFragment;

public class ViewCommodityGroupActivity extends AbstractActivity {


    private ViewCommodityGroupFragment fragment;

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE);
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_commodity_group);

        // The tag lookup finds a fragment restored after recreation, so a new one is created and
        // added only on first creation. Without the extra the id passed is -1.
        fragment = (ViewCommodityGroupFragment) getSupportFragmentManager().findFragmentByTag("TAG_VIEW_COMMODITY_GROUP_FRAGMENT");

        if (fragment == null) {
            fragment = ViewCommodityGroupFragment.newInstance(getIntent().getLongExtra("IN_COMMODITY_ID", -1l));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, "TAG_VIEW_COMMODITY_GROUP_FRAGMENT")
                    .commit();
        }
    }

}
