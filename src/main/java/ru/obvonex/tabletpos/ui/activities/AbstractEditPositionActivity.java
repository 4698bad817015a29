/*
 * Opens one fragment for the position, chosen by the operation type, and returns the edited
 * position to the caller. createIntent and getPositionExtra handle the same extras at both ends.
 * onConfirm, from EditPositionListener, validates the position and returns it.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditPositionFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditPaybackPositionFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditSellPositionFragment;

/**
 * Edits one receipt position in its fragment (sell or payback by the operation type of the intent).
 * On confirmation the subclass validates the model; a valid position goes back in the result.
 */
public abstract class AbstractEditPositionActivity extends AbstractActivity
        implements AbstractEditPositionFragment.EditPositionListener {

    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final String EXTRA_OPERATION_TYPE = "IN_OPERATION_TYPE_ORDINAL";

    protected AbstractEditPositionFragment positionFragment;

    public static Intent createIntent(Context context, Class<? extends AbstractEditPositionActivity> target,
                                      SalePosition position, OperationType type) {
        Intent intent = new Intent(context, target);
        intent.putExtra(EXTRA_POSITION, position);
        // Sent as an ordinal, so both ends must use the same OperationType order.
        intent.putExtra(EXTRA_OPERATION_TYPE, type.ordinal());
        return intent;
    }

    public static SalePosition getPositionExtra(Intent data) {
        // Reads the same key from the start intent and from the result intent.
        return data.getParcelableExtra(EXTRA_POSITION);
    }

    /** @return the error to show, or null when the position may be saved */
    protected abstract String validate();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_sell_payment);
        // The tag finds the fragment the FragmentManager restored after recreation, so the
        // position from the intent is applied only on a first start.
        positionFragment = (AbstractEditPositionFragment) getSupportFragmentManager().findFragmentByTag("TAG_EDIT_POSITION_FRAGMENT");
        if (positionFragment == null) {
            SalePosition position = getPositionExtra(getIntent());
            // A missing extra falls back to SELL, and any type other than SELL gets the payback
            // fragment.
            OperationType type = OperationType.values()[getIntent().getIntExtra(EXTRA_OPERATION_TYPE, OperationType.SELL.ordinal())];
            positionFragment = type == OperationType.SELL
                    ? EditSellPositionFragment.newInstance(position)
                    : EditPaybackPositionFragment.newInstance(position);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, positionFragment, "TAG_EDIT_POSITION_FRAGMENT").commit();
        }
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    public void onConfirm() {
        String error = validate();
        if (error != null) {
            // On an error the screen stays open and the fragment keeps its input.
            showMessage(error);
        } else {
            Intent result = new Intent();
            // The result holds the position built by the fragment, not the one received in the
            // intent.
            result.putExtra(EXTRA_POSITION, positionFragment.buildPosition());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
