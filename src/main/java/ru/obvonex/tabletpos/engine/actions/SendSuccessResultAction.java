/*
 * Sends the success result to the external service, then shows the finish step. A failed send
 * opens the warning screen instead, and that screen handles what follows.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class SendSuccessResultAction extends AbstractExternalServiceAction {

    public SendSuccessResultAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected ActionType getType() {
        return ActionType.SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE;
    }

    @Override
    protected void executeNext() {
        new FinishAction(activity).showScreen();
    }

    @Override
    protected void executeNextAction() {
        new WarningSendSuccessResultAction(activity).showScreen();
    }
}
