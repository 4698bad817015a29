/*
 * Card-payment cancel that getType reports as CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT, and whose
 * executeNextAction opens ErrorCancelPaymentAfterReceiptAction. The cancel itself and the EGAIS
 * step after it come from AbstractCancelPaymentAction.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class CancelPaymentAfterReceiptAction extends AbstractCancelPaymentAction {

    public CancelPaymentAfterReceiptAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected ActionType getType() {
        return ActionType.CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT;
    }

    @Override
    protected void executeNextAction() {
        new ErrorCancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
