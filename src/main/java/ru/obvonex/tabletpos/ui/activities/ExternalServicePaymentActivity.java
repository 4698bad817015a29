package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Clearable;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Refreshable;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.process.PaymentProcessFragment;

/**
 * Pays the receipt an external service made through a deep link (the session is in
 * NON_INTERACTIVE_RECEIPT mode): the process fragment runs the payment chain, which ends by sending
 * the result to the service. The operation comes as "IN_OPERATION_TYPE_ORDINAL" or, on a restore,
 * from the restore info.
 */
public class ExternalServicePaymentActivity extends AbstractActivity
        implements Refreshable, Clearable {
    private static final String TAG_PROCESS = "TAG_EXTERNAL_SERVICE_PAYMENT_PROCESS_FRAGMENT";

    private OperationType operationType;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_sell_payment);
        RestoreSessionInfo info = getRestoreSessionInfo();
        operationType = info != null ? info.source
                : OperationType.values()[getIntent().getIntExtra("IN_OPERATION_TYPE_ORDINAL", OperationType.SELL.ordinal())];
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
        if (!initialized && getSupportFragmentManager().findFragmentByTag(TAG_PROCESS) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PaymentProcessFragment.newInstance(operationType), TAG_PROCESS).commit();
        }
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.EXTERNAL_SERVICE);
    }

    @Override
    public void onBackPressed() {
        FragmentComponent fragment = (FragmentComponent) getSupportFragmentManager().findFragmentByTag(TAG_PROCESS);
        if (fragment == null) {
            super.onBackPressed();
        } else {
            fragment.onReset();
        }
    }

    @Override
    public void clear() {
        finish();
    }

    @Override
    public void refresh() {
        super.onBackPressed();
    }
}
