package ru.obvonex.tabletpos.engine.actions;

import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * Error screen for a failed delivery of the success result to the external service. It records
 * WARNING_SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE in the session; reply then starts
 * SendSuccessResultAction again, and ignore moves on to FinishAction. Each listener clears its own
 * button's handler first, so one tap starts at most one follow-up action.
 */
public class WarningSendSuccessResultAction extends ActionViewBase {

    public WarningSendSuccessResultAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    public void showScreen() {
        dataStore.setActionType(ActionType.WARNING_SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE);
        // The title reuses the sending screen's name text, and the subtitle shows the stored
        // action error.
        showErrorWithReplyIgnore(R.string.action_send_result_to_external_service_name_text,
                new View.OnClickListener() {
                    // Заново выслать ответ в сторонний сервис
                    @Override
                    public void onClick(View v) {
                        activity.getPositiveButton().setOnClickListener(null);
                        new SendSuccessResultAction(activity).showScreen();
                    }
                },
                new View.OnClickListener() {
                    // Пропустить ошибку
                    @Override
                    public void onClick(View v) {
                        // Skipping the error finishes without resending.
                        activity.getActionButton().setOnClickListener(null);
                        new FinishAction(activity).showScreen();
                    }
                });
    }
}
