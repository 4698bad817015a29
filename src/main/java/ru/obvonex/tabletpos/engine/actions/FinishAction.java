package ru.obvonex.tabletpos.engine.actions;

import android.view.View;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

/**
 * Last step: the receipt is done. The button starts a new sale or payback.
 */
public class FinishAction extends ActionViewBase {

    public FinishAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    public void showScreen() {
        dataStore.setActionType(ActionType.FINISH);
        showFinished(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getPositiveButton().setOnClickListener(null);
                activity.hideProgress();
            }
        });
    }
}
