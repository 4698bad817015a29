/*
 * Error screen typed ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT. It holds no state, and each
 * handler only opens another action's screen.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * Cancelling the card payment failed: retry, or go on to the EGAIS cancel.
 */
public class ErrorCancelPaymentAfterReceiptAction extends AbstractButtonsAction {

    public ErrorCancelPaymentAfterReceiptAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        // The same title resource as ErrorCancelPaymentAfterBankSlipAction; only getType tells the
        // two screens apart.
        return R.string.action_error_cancel_payment_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // Retries with the after-receipt cancel, not the bank-slip variant, so the retry matches
        // the step that failed here.
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // The way out is the EGAIS cancel, the same target the bank-slip variant uses.
        new CancelSendReceiptToEgaisAction(activity).showScreen();
    }
}
