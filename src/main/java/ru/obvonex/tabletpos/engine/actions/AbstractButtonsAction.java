/*
 * Shows an error screen with reply and cancel buttons for a failed step: reply calls the
 * subclass's configureScreen and cancel calls its execute. The action type is stored in the
 * session before the screen is drawn. The title resource is whatever the subclass's updateTotals
 * returns.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.view.View;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AbstractButtonsAction extends ActionViewBase {

    public AbstractButtonsAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    public void showScreen() {
        dataStore.setActionType(getType());
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener clears its own button's handler before acting, so a second tap
                // cannot start the same step again.
                activity.getPositiveButton().setOnClickListener(null);
                configureScreen();
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getActionButton().setOnClickListener(null);
                execute();
            }
        };
        showErrorWithReplyCancel(updateTotals(), listener1, listener2);
    }

    protected abstract int updateTotals();
    protected abstract ActionType getType();
    protected abstract void configureScreen();
    protected abstract void execute();

}
