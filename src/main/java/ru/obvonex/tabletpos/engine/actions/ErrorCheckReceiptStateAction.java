/*
 * Error screen typed ERROR_CHECK_RECEIPT_STATE. Its handlers match those of
 * ErrorNeedCheckReceiptStateAction; only the title resource and the type differ.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The receipt state check failed: retry, or cancel the payment.
 */
public class ErrorCheckReceiptStateAction extends AbstractButtonsAction {

    public ErrorCheckReceiptStateAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_check_receipt_state_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_CHECK_RECEIPT_STATE;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // The new CheckReceiptStateAction reads the critical operation from dataStore again, so a
        // retry uses whatever operation is saved at that moment.
        new CheckReceiptStateAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // Gives up on the check and cancels the payment through the after-receipt path.
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
