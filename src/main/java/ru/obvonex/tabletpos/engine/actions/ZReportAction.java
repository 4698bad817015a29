/*
 * Prints a Z report on the cash register as an asynchronous step, showing a print progress screen
 * meanwhile. When the register returns PE_RES_OK, the cash drawer is opened in the background;
 * otherwise the register's error message is stored. executeNext opens PrintReceiptAction and
 * executeNextAction opens ErrorZReportAction.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class ZReportAction extends AsyncAction {

    public ZReportAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected boolean updateTotals() {
        // Returns false regardless of the receipt, unlike the other actions, which check it.
        return false;
    }

    @Override
    protected ActionType getType() {
        return ActionType.Z_REPORT;
    }

    @Override
    protected void configureScreen() {
        showInProgress(
                R.string.action_zreport_name_text,
                R.string.action_zreport_state_text,
                R.drawable.pic_print);
    }

    @Override
    protected boolean execute() {
        boolean result = true;

        OperationResult rc = engine.getKkm().printZReport();
        if (rc.resultCode != ResultCode.PE_RES_OK) {
            // The register turns the result code into a localized message using the app resources.
            dataStore.setActionError(engine.getKkm().getErrorMessage(rc, activity.getContext().getResources()));
            result = false;
        } else {
            // Открыть ящик после Z-отчёта
            CashDrawer.openInBackground(activity.getContext(), engine.getKkm());
        }

        return result;
    }

    @Override
    protected void executeNext() {
        new PrintReceiptAction(activity).showScreen();
    }

    @Override
    protected void executeNextAction() {
        new ErrorZReportAction(activity).showScreen();
    }

}
