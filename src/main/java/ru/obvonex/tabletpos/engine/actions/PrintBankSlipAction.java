/*
 * Prints the bank terminal slip lines on the fiscal printer, one copy at a time with an operator
 * prompt between copies, then moves on to the receipt. Cash payments skip the step. The number of
 * copies left lives in dataStore, so each new instance created for the next copy sees the same
 * count.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.view.View;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class PrintBankSlipAction extends AsyncAction {

    /**
     * Set by execute on the background thread and read later by executeNext. It stays null when
     * the step was skipped.
     */
    List<String> codes;

    public PrintBankSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected boolean updateTotals() {
        return !isCashless();
    }

    @Override
    protected ActionType getType() {
        return ActionType.PRINT_BANK_SLIP;
    }

    @Override
    protected void configureScreen() {
        showInProgress(R.string.action_print_bank_slip_name_text, R.string.action_print_state_text, R.drawable.pic_print);
    }

    @Override
    protected boolean execute() {
        boolean result = true;
        codes = dataStore.getBankSlipLines();
        if (codes != null && !codes.isEmpty()) {
            // Zero means no copy count has been set for this payment yet, so it is set once: the
            // configured terminal slip count, or 2 when there is no payment terminal.
            if (dataStore.getSlipCount() == 0) {
                int count = engine.getPaymentTerminal() != null
                        ? AppSettings.getInstance().getPaymentTerminalSlipCount()
                        : 2;
                dataStore.setSlipCount(count);
            }
            OperationResult operationResult = engine.getKkm().printText(codes);
            if (operationResult.resultCode != ResultCode.PE_RES_OK) {
                dataStore.setActionError(engine.getKkm().getErrorMessage(operationResult, activity.getContext().getResources()));
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void executeNext() {
        // Goes straight to the receipt when there were no lines or the printer is the emulator.
        // Otherwise it waits for the operator before the next copy.
        if (codes == null || codes.isEmpty() || AppSettings.getInstance().getFprintUsageType().equals(UsageType.EMULATOR)) {
            new PrintReceiptAction(activity).showScreen();
        } else {
            showPrintingInterrupt(
                    R.string.action_print_bank_slip_name_text,
                    R.drawable.pic_print,
                    printListener);
        }
    }

    private View.OnClickListener printListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Example: with a count of 2, the first press leaves 1 and prints another copy. The
            // second press leaves 0 and goes on to the receipt.
            dataStore.decrementSlipCount();
            if (dataStore.getSlipCount() > 0) {
                new PrintBankSlipAction(activity).showScreen();
            } else {
                new PrintReceiptAction(activity).showScreen();
            }
        }
    };

    @Override
    protected void executeNextAction() {
        new ErrorPrintBankSlipAction(activity).showScreen();
    }
}
