/*
 * Error screen typed ERROR_Z_REPORT. Its handlers match those of ErrorNeedZReportAction; only the
 * title resource and the type differ.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The Z report failed: retry, or cancel the payment.
 */
public class ErrorZReportAction extends AbstractButtonsAction {

    public ErrorZReportAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_z_report_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_Z_REPORT;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // Each retry builds a new ZReportAction.
        new ZReportAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // Cancelling drops the sale through the after-receipt payment cancel.
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
