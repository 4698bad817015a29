/*
 * Prints the EGAIS slip held in dataStore and then sends the success result to the external
 * service. A print failure stores the printer's error message and opens the error screen. The step
 * is skipped unless the alcohol control type is USE_UTM and the order has marked alcohol.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class PrintEgaisSlipAction extends AsyncAction {

    public PrintEgaisSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected void configureScreen() {
        showInProgress(R.string.action_print_egais_slip_name_text, R.string.action_print_state_text, R.drawable.pic_print);
    }

    @Override
    protected boolean execute() {
        boolean result = true;
        InformBXml document = dataStore.getMarkedSlip();
        // No slip in dataStore counts as success, so the flow continues without printing.
        if (document != null) {
            OperationResult operationResult = engine.getKkm().printOperationResult(document);
            if ( operationResult.resultCode != ResultCode.PE_RES_OK ) {
                dataStore.setActionError(
                        engine.getKkm().getErrorMessage(
                                operationResult, activity.getContext().getResources()));
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean updateTotals() {
        return AppSettings.getInstance().getAlcoholControlType() != AlcoholControlType.USE_UTM
                || !hasMarkedAlcohol();
    }

    @Override
    protected ActionType getType() {
        return ActionType.PRINT_EGAIS_MARKED_SLIP;
    }

    @Override
    protected void executeNext() {
        new SendSuccessResultAction(activity).showScreen();
    }

    @Override
    protected void executeNextAction() {
        new ErrorPrintEgaisSlipAction(activity).showScreen();
    }
}
