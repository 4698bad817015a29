/*
 * Asks the saved critical operation to check its result on the register and routes the flow by the
 * answer. execute stores that answer in closed, and executeNext reads it to pick the next step. A
 * failed check leads to the check error screen instead.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.error.CriticalOperationException;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * Asks the register whether the receipt whose printing ended in doubt was closed. A closed receipt
 * goes on to the EGAIS slip; an unclosed one is printed again.
 */
public class CheckReceiptStateAction extends AsyncAction {

    /**
     * Set only when checkResult returns without throwing. Otherwise it keeps Java's default of
     * false, so executeNext would then choose PrintReceiptAction.
     */
    private boolean closed;

    public CheckReceiptStateAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected boolean updateTotals() {
        return false;
    }

    @Override
    protected ActionType getType() {
        return ActionType.CHECK_RECEIPT_STATE;
    }

    @Override
    protected void configureScreen() {
        showInProgress(R.string.action_check_receipt_state_name_text,
                R.string.action_check_receipt_state_state_text, R.drawable.pic_print);
    }

    @Override
    protected boolean execute() {
        CriticalOperation operation = dataStore.getCriticalOperation();
        // With no saved operation there is nothing to ask the register about, so the step fails
        // with a fixed localized message instead of dereferencing null.
        if (operation == null) {
            dataStore.setActionError(activity.getContext().getString(
                    R.string.base_nested_a_fprint_close_receipt_error_can_not_check));
            return false;
        }
        try {
            // The register handle comes from engine.getKkm(). If the check throws
            // CriticalOperationException, its message becomes the action error shown on failure.
            closed = operation.checkResult(engine.getKkm());
            return true;
        } catch (CriticalOperationException e) {
            dataStore.setActionError(e.getMessage());
            return false;
        }
    }

    @Override
    protected void executeNext() {
        if (closed) {
            new PrintEgaisSlipAction(activity).showScreen();
        } else {
            new PrintReceiptAction(activity).showScreen();
        }
    }

    @Override
    protected void executeNextAction() {
        // The same retry-or-cancel screen is opened whichever way the check failed: a missing
        // operation or an exception.
        new ErrorCheckReceiptStateAction(activity).showScreen();
    }
}
