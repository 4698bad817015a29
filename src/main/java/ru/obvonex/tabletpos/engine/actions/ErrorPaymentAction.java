/*
 * Error screen typed ERROR_PAYMENT. It keeps no state; retry and cancel each just open another
 * action's screen.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The card payment failed: retry, or cancel the marked receipt sent to EGAIS.
 */
public class ErrorPaymentAction extends AbstractButtonsAction {

    public ErrorPaymentAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_payment_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_PAYMENT;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // A new PaymentAction chooses again between the payment terminal and ICMP, so the retry
        // may take a different route.
        new PaymentAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // Skips any payment cancel and goes straight to the EGAIS cancel.
        new CancelSendReceiptToEgaisAction(activity).showScreen();
    }
}
