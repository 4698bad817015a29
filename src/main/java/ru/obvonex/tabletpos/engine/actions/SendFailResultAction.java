/*
 * Sends the failure result to the external service. On success it clears dataStore and redraws the
 * layout, which ends the flow. On failure it shows the retry-or-ignore warning.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class SendFailResultAction extends AbstractExternalServiceAction {

    public SendFailResultAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected ActionType getType() {
        return ActionType.SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE;
    }

    @Override
    protected void executeNext() {
        dataStore.reset();
        activity.refreshLayout();
    }

    @Override
    protected void executeNextAction() {
        new WarningSendFailResultAction(activity).showScreen();
    }
}
