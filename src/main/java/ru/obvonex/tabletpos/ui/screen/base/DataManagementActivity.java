/*
 * Loads a screen's cursors from a DataSource, either on an AsyncTask behind a wait dialog or
 * directly on the calling thread, as chosen at construction. The source is created in onStart and
 * dropped in onStop, so loadData must be called between the two. Each load closes and forgets the
 * previous cursors before adding the new set, and onStop closes them as well.
 */
package ru.obvonex.tabletpos.ui.screen.base;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;

@Deprecated
public abstract class DataManagementActivity extends BaseSmartActivity
{
    // источник данных
    public interface DataSource
    {
        /**
         * Called on the background thread in asynchronous mode, and on the caller's thread
         * otherwise.
         */
        Set<Cursor2<?>> getLoadables();
        void notifyLoaded();
    }

    // async task для загрузки данных
    private class LoadDataTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            showWaitDialog();
            super.onPreExecute();
        }

        /**
         * Captured when the task is constructed, so clearing dataSource in onStop does not affect
         * the background step.
         */
        private final DataSource source = dataSource;

        // загрузка данных
        // в бэкграунде
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on a background thread. Earlier cursors are closed before the new set is added,
            // holding the lock that a release on the UI thread takes.
            synchronized (DataManagementActivity.this) {
                releaseLoadables();
                loadables.addAll(source.getLoadables());
            }
            return null;
        }

        // если загрузка прервана
        @Override
        protected void onCancelled() {
            hideWaitDialog();
            super.onCancelled();
        }

        // когда загрузка закончена
        @Override
        protected void onPostExecute(Void result)
        {
            finishLoading(result);
        }

        protected void finishLoading(Void result)
        {
            hideWaitDialog();
            dataSource.notifyLoaded();
            super.onPostExecute(result);
        }
    };

    /**
     * Cursors from the latest load; they are closed and removed by releaseLoadables.
     */
    private Set<Cursor2<?>> loadables = new HashSet<>();

    private LoadDataTask loadTask;
    private boolean asyncLoad;
    private WaitDialog waitDialog;

	private DataSource dataSource;

    public DataManagementActivity(boolean asyncLoad)
    {
        this.asyncLoad = asyncLoad;
    }

	@Override
	protected void onStart()
    {
		super.onStart();
		dataSource = createDataSource();
	}

    @Override
    protected void onStop()
    {
        super.onStop();

        if (asyncLoad) {
            // cancel(false) does not interrupt doInBackground; the task then ends with
            // onCancelled, which hides the dialog, instead of onPostExecute.
            if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                loadTask.cancel(false);
            }
        }

        releaseLoadables();
        dataSource = null;
	}
    
    @Override
	protected void onDestroy()
    {
        hideWaitDialog();
        super.onDestroy();
	}

    private synchronized void releaseLoadables()
    {
        // Closes only cursors that are still open and empties the set; an empty set is a no-op.
        for (Iterator<Cursor2<?>> it = loadables.iterator(); it.hasNext();) {
            Cursor2<?> loadable = it.next();
            if (!loadable.isClosed()) {
                loadable.close();
            }
            it.remove();
        }
    }

    // источник данных экрана, запрашивается в onStart
	public abstract DataSource createDataSource();
    
	public void loadData()
    {
        // Does nothing until the engine is ready.
        if (engineState.isReady()) {
            if (asyncLoad) {
                loadTask = new LoadDataTask();
                loadTask.execute();
            } else {
                // The synchronous path runs on the caller's thread and needs dataSource set, i.e.
                // between onStart and onStop.
                releaseLoadables();
                loadables.addAll(dataSource.getLoadables());
                dataSource.notifyLoaded();
            }
        }
    }
    
	private void showWaitDialog()
    {
	    // Created lazily and discarded on hide, so each load gets a fresh dialog.
	    if (waitDialog == null) {
	        waitDialog = new WaitDialog(this, getResources().getString(R.string.wait_loading_data));
	    }
        waitDialog.show();
	}
	
	private void hideWaitDialog()
    {
	    if (waitDialog != null) {
	        waitDialog.dismiss();
	        waitDialog = null;
	    }
	}
}
