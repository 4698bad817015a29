package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The fiscal receipt was not printed: retry, or cancel the payment (a cash payment skips to the EGAIS cancel).
 */
public class ErrorPrintReceiptAction extends AbstractButtonsAction {

    public ErrorPrintReceiptAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_print_receipt_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_PRINT_RECEIPT;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        new PrintReceiptAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
