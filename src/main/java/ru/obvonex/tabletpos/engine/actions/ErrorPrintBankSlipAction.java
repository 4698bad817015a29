/*
 * Error screen typed ERROR_PRINT_BANK_SLIP. Its two handlers each open one other action; the class
 * holds no state of its own.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The bank slip was not printed: retry, or cancel the card payment.
 */
public class ErrorPrintBankSlipAction extends AbstractButtonsAction {

    public ErrorPrintBankSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_print_bank_slip_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_PRINT_BANK_SLIP;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        // Retries only the slip print; the payment itself is not repeated.
        new PrintBankSlipAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        // Uses the bank-slip variant of the payment cancel, not the after-receipt one.
        new CancelPaymentAfterBankSlipAction(activity).showScreen();
    }
}
