/*
 * Card-payment cancel that getType reports as CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP, and
 * whose executeNextAction opens ErrorCancelPaymentAfterBankSlipAction. The cancel itself and the
 * EGAIS step after it come from AbstractCancelPaymentAction.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class CancelPaymentAfterBankSlipAction extends AbstractCancelPaymentAction {

    public CancelPaymentAfterBankSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected ActionType getType() {
        return ActionType.CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP;
    }

    @Override
    protected void executeNextAction() {
        new ErrorCancelPaymentAfterBankSlipAction(activity).showScreen();
    }
}
