/*
 * Base for action steps that may do their work on a background thread. showScreen records the type
 * and then either jumps straight to executeNext when updateTotals returns true, or shows the
 * progress screen, runs execute off the main thread, and goes to executeNext on true or
 * executeNextAction on false.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.os.AsyncTask;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AsyncAction extends ActionViewBase {

    public AsyncAction(FragmentComponent activity) {
        super(activity);
    }

    /**
     * Returning true means the step is skipped: execute and configureScreen are never called.
     */
    protected abstract boolean updateTotals();

    protected abstract boolean execute();

    protected abstract void executeNext();

    protected abstract void executeNextAction();

    protected abstract ActionType getType();

    protected abstract void configureScreen();

    @Override
    public void showScreen() {
        dataStore.setActionType(getType());
        if (updateTotals()) {
            executeNext();
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    configureScreen();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // qualified to avoid AsyncTask.execute(Params...)
                    return AsyncAction.this.execute();
                }

                @Override
                protected void onPostExecute(Boolean validData) {
                    onResult(validData);
                }

                protected void onResult(Boolean validData) {
                    if (validData) executeNext();
                    else executeNextAction();
                }
            }.execute();
        }
    }
}
