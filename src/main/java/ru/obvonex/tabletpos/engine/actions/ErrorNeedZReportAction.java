package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The register needs a Z report: print it and go back to the receipt, or cancel the payment.
 */
public class ErrorNeedZReportAction extends AbstractButtonsAction {

    public ErrorNeedZReportAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_need_z_report_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_NEED_Z_REPORT;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        new ZReportAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        new CancelPaymentAfterReceiptAction(activity).showScreen();
    }
}
