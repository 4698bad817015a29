/*
 * Error screen typed ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP. It has no fields, and each
 * handler only builds another action and shows its screen.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * Cancelling the card payment failed: retry, or go on to the EGAIS cancel.
 */
public class ErrorCancelPaymentAfterBankSlipAction extends AbstractButtonsAction {

    public ErrorCancelPaymentAfterBankSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_cancel_payment_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // A new CancelPaymentAfterBankSlipAction is built on each retry, so the cancel is repeated
        // from scratch.
        new CancelPaymentAfterBankSlipAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // Joins the after-receipt cancel path: both error screens end in
        // CancelSendReceiptToEgaisAction.
        new CancelSendReceiptToEgaisAction(activity).showScreen();
    }
}
