/*
 * Warns that sending the failure result did not succeed and offers retry or ignore. Retry runs
 * SendFailResultAction again; ignore clears dataStore and redraws the layout, ending the flow the
 * same way a successful send does.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class WarningSendFailResultAction extends ActionViewBase {

    public WarningSendFailResultAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    public void showScreen() {
        dataStore.setActionType(ActionType.WARNING_SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE);
        showErrorWithReplyIgnore(R.string.action_send_result_to_external_service_name_text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the positive button's listener before retrying, so further
                        // presses on it do nothing while the send runs.
                        activity.getPositiveButton().setOnClickListener(null);
                        new SendFailResultAction(activity).showScreen();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dataStore.reset();
                        activity.refreshLayout();
                    }
                });
    }
}
