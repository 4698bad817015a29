/*
 * Sends a reversing cheque to EGAIS: bottle prices get the opposite sign of the original
 * operation, and the timestamp is offset from the next receipt number. Its executeNext resets the
 * whole session and refreshes the layout, ending the cancel chain, while executeNextAction opens
 * the matching error screen.
 */
package ru.obvonex.tabletpos.engine.actions;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class CancelSendReceiptToEgaisAction extends AbstractEgaisSendAction {

    public CancelSendReceiptToEgaisAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int getNameRes() {
        return R.string.action_cancel_send_receipt_to_egais_name_text;
    }

    @Override
    protected int getStateRes() {
        return R.string.action_cancel_send_receipt_to_egais_state_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS;
    }

    @Override
    protected void executeNext() {
        dataStore.reset();
        activity.refreshLayout();
    }

    @Override
    protected void executeNextAction() {
        new ErrorCancelSendReceiptToEgaisAction(activity).showScreen();
    }

    @Override
    protected BigDecimal getAmount() {
        // Sell receipts are reversed with MINUS_ONE, payback receipts with ONE.
        return isSell() ? MINUS_ONE : ONE;
    }

    @Override
    protected long getTimestamp() {
        return engine.nextNumber() + 1000L; // Для отмены передаём номер чека + 1000
    }

}
