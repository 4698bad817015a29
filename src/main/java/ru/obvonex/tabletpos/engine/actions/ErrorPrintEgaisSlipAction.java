package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * The EGAIS slip was not printed: retry, or go on without it (the receipt is already printed).
 */
public class ErrorPrintEgaisSlipAction extends AbstractButtonsAction {

    public ErrorPrintEgaisSlipAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected int updateTotals() {
        return R.string.action_error_print_egais_slip_name_text;
    }

    @Override
    protected ActionType getType() {
        return ActionType.ERROR_PRINT_EGAIS_MARKED_SLIP;
    }

    /**
     * Повторить
     */
    @Override
    protected void configureScreen() {
        new PrintEgaisSlipAction(activity).showScreen();
    }

    /**
     * Отменить
     */
    @Override
    protected void execute() {
        new SendSuccessResultAction(activity).showScreen();
    }
}
