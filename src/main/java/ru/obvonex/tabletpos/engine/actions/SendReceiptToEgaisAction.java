/*
 * Sends the marked receipt to EGAIS, the step ActionFactory uses for EMPTY, then continues with
 * payment. On failure it opens its error screen. The base class uses the amount sign and number
 * supplied here.
 */
package ru.obvonex.tabletpos.engine.actions;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class SendReceiptToEgaisAction extends AbstractEgaisSendAction {

    public SendReceiptToEgaisAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int getNameRes() {
        return R.string.action_send_receipt_to_egais_name_text;
    }

    @Override
    protected int getStateRes() {
        return R.string.action_send_receipt_to_egais_state_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.SEND_MARKED_RECEIPT_TO_EGAIS;
    }

    @Override
    protected void executeNext() {
        new PaymentAction(activity).showScreen();
    }

    @Override
    protected void executeNextAction() {
        new ErrorSendReceiptToEgaisAction(activity).showScreen();
    }

    @Override
    protected BigDecimal getAmount() {
        // The sign follows the operation: ONE for a sale, MINUS_ONE otherwise.
        return isSell() ? ONE : MINUS_ONE;
    }

    @Override
    protected long getTimestamp() {
        // The value is the engine's next number, not a clock reading.
        return engine.nextNumber();
    }
}
