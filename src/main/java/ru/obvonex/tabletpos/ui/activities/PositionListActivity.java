/*
 * Hosts a PositionListFragment for the operation type passed in the intent, and returns the chosen
 * positions to the caller. One or several selections are packed into a list and returned with
 * RESULT_OK before the activity finishes. The fragment also provides the data source the base
 * activity loads.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractCommodityInfoListFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.PositionListFragment;

public class PositionListActivity extends AbstractDataManagementActivity
        implements AbstractCommodityInfoListFragment.ListCallback, PositionListFragment.SelectionListener {
    private PositionListFragment positionListFragment;

    private OperationType operationType;

    public PositionListActivity() {
        super(false);
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    public void onBackPressed() {
        if (positionListFragment == null) {
            super.onBackPressed();
        } else {
            // Back is handled by the superclass only when canExit returns false; when it returns
            // true, the press is consumed here.
            if (!positionListFragment.canExit()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected boolean isEditMode() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // This must run before the fragment is created, because newInstance receives the
        // operationType it reads.
        readStoredOrientation();
        setContentView(R.layout.activity_commodity_list);

        // On recreation the existing fragment is found by its tag, so a second fragment is not
        // added.
        if (savedInstanceState == null) {
            positionListFragment = PositionListFragment.newInstance(true, false, operationType);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, positionListFragment, "TAG_LIST_FRAGMENT")
                    .commit();
        } else {
            positionListFragment = (PositionListFragment) getSupportFragmentManager()
                    .findFragmentByTag("TAG_LIST_FRAGMENT");
        }
    }

    @Override
    public ActivityCallbacks createDataSource() {
        // Returns null when the fragment is not attached.
        return positionListFragment != null ? positionListFragment.getContent() : null;
    }

    @Override
    public void refreshList() {
        reloadData();
    }

    protected void onPostInit() {
    }

    protected void readStoredOrientation() {
        // A missing extra defaults to 0, which selects the first OperationType constant; a value
        // outside the enum would throw.
        operationType = OperationType.values()[getIntent().getIntExtra("IN_OPERATION_TYPE", 0)];
    }

    @Override
    public void onPositionSelected(final SalePosition position) {
        // A single selection is wrapped in a one-element list, so callers always receive a list.
        final ArrayList<SalePosition> list = new ArrayList<>();
        list.add(position);
        returnPositions(list);
    }

    @Override
    public void onPositionsSelected(final ArrayList<SalePosition> list) {
        returnPositions(list);
    }

    private void returnPositions(final ArrayList<SalePosition> list) {
        final Intent result = new Intent();
        result.putParcelableArrayListExtra("OUT_POSITION_LIST ", list);
        setResult(RESULT_OK, result);
        finish();
    }
}
