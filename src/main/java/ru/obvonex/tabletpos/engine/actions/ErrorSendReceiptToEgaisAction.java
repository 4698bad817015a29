package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The marked receipt was not sent to EGAIS: retry, or cancel the receipt and report the failure.
 */
public class ErrorSendReceiptToEgaisAction extends AbstractButtonsAction {

    public ErrorSendReceiptToEgaisAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_send_receipt_to_egais_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_SEND_MARKED_RECEIPT_TO_EGAIS;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        new SendReceiptToEgaisAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        new SendFailResultAction(activity).showScreen();
    }
}
