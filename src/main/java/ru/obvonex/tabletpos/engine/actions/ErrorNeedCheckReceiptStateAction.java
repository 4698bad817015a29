package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The receipt may or may not be closed on the register: check its state, or cancel the payment.
 */
public class ErrorNeedCheckReceiptStateAction extends AbstractButtonsAction {

    public ErrorNeedCheckReceiptStateAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_need_check_receipt_state_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_NEED_CHECK_RECEIPT_STATE;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        new CheckReceiptStateAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
