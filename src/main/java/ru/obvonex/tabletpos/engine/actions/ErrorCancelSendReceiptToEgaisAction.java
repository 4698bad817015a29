/*
 * Error screen typed ERROR_CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS, the last step of the cancel chain.
 * Retry repeats the EGAIS cancel; the other handler opens no further action.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The EGAIS cancel failed: retry, or leave the flow.
 */
public class ErrorCancelSendReceiptToEgaisAction extends AbstractButtonsAction {

    public ErrorCancelSendReceiptToEgaisAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_cancel_send_receipt_to_egais_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // A fresh CancelSendReceiptToEgaisAction is built, so each retry runs the cancel anew.
        new CancelSendReceiptToEgaisAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // The store is cleared before refreshLayout so that the redrawn layout is built from the
        // emptied state, not the failed sale.
        dataStore.reset();
        activity.refreshLayout();
    }
}
