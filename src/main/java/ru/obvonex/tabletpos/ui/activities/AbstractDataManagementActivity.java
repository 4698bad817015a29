/*
 * Holds the cursors of the current load in one set. reloadData fills it, and releaseSubscriptions
 * closes and empties it before each reload and in onStop.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.obvonex.tabletpos.engine.data.Cursor2;

/**
 * An AbstractActivity showing data from cursors: reloadData() asks createDataSource() for its
 * subscriptions, keeps them open until the next reload or onStop, and then calls refresh(). With
 * async the subscriptions are opened on a background thread.
 */
public abstract class AbstractDataManagementActivity extends AbstractActivity {

    private final Set<Cursor2<?>> subscriptions = new HashSet<>();
    private final boolean async;
    private ActivityCallbacks callbacks;
    private AsyncTask<Void, Void, Void> loadTask;

    public AbstractDataManagementActivity(boolean async) {
        this.async = async;
    }

    public abstract ActivityCallbacks createDataSource();

    /**
     * Each call replaces callbacks, so a late onPostExecute refreshes the newest data source.
     */
    public void reloadData() {
        callbacks = createDataSource();
        if (async) {
            loadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Locks the same monitor as the synchronized releaseSubscriptions, which
                    // re-enters it, so releasing and refilling happen as one step against a
                    // concurrent onStop.
                    synchronized (AbstractDataManagementActivity.this) {
                        releaseSubscriptions();
                        subscriptions.addAll(callbacks.getSubscriptions());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread, and only if the task was not cancelled.
                    callbacks.refresh();
                }
            };
            loadTask.execute();
        } else {
            releaseSubscriptions();
            subscriptions.addAll(callbacks.getSubscriptions());
            callbacks.refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) lets doInBackground finish but keeps onPostExecute from calling
            // refresh on a stopped screen.
            loadTask.cancel(false);
        }
        releaseSubscriptions();
    }

    private synchronized void releaseSubscriptions() {
        for (Iterator<Cursor2<?>> it = subscriptions.iterator(); it.hasNext(); ) {
            Cursor2<?> cursor = it.next();
            // Cursors already closed elsewhere are only dropped from the set.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            it.remove();
        }
    }
}
