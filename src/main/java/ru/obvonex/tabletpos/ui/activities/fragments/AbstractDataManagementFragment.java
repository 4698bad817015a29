/*
 * Loads a fragment's data through an ActivityCallbacks content object built by createContent,
 * either directly on the calling thread or in a ProgressTask. reload creates the content, collects
 * the cursors it subscribes to into pendingSources, and then calls its refresh. releaseResources
 * cancels a running load, closes those cursors and drops the content. The set is guarded by the
 * fragment's lock, which both the UI-thread release and the background load take.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;

public abstract class AbstractDataManagementFragment extends BaseFragment {
	
	private Set<Cursor2<?>> pendingSources = new HashSet<Cursor2<?>>();
	private ActivityCallbacks content;
	private boolean async;
	private LoadTask loadTask;
	
    /**
     * The flag chooses between the background task and the direct path in reload.
     */
    public AbstractDataManagementFragment(boolean callLoadDataInOwnThread)
    {
        async = callLoadDataInOwnThread;
    }
    
    @Override
	protected void loadData() {
		// Only creates content; subscribing and refreshing happen in reload.
		content = createContent();
	}
    
    @Override
    protected void releaseResources() {
    	// cancel(false) lets a running background load finish but keeps onPostExecute from
    	// running, so refresh is not called on released content.
    	if (async && loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
    		loadTask.cancel(false);
    	releaseSources();
        content = null;
    }
    
    private synchronized void releaseSources() {
    	for (Iterator<Cursor2<?>> iterator = pendingSources.iterator(); iterator.hasNext(); ) {
    		Cursor2<?> cursor2 = iterator.next();
    		if (!cursor2.isClosed())
    			cursor2.close();
    		iterator.remove();
    	}
    }
    
    public void reload() {
    	// content is replaced before the task starts, and the task keeps its own reference to it.
    	content = createContent();
    	if (async) {
    		loadTask = new LoadTask(getContext());
    		loadTask.execute();
    	} else {
    		releaseSources();
    		pendingSources.addAll(content.getSubscriptions());
    		content.refresh();
    	}
    }
    
    public abstract ActivityCallbacks createContent();
    
   	private class LoadTask extends ProgressTask<Void, Void, Void> {

		public LoadTask(Context context) {
			super(context, R.string.wait_loading_data);
		}

		private final ActivityCallbacks source = content;
		
		@Override
		protected Void doInBackground(Void... params) {
			return loadSources(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onLoaded(result);
		}
		
		protected Void loadSources(Void... args) {
			// Runs on the background thread: old cursors are closed and new subscriptions opened
			// off the UI thread, holding the lock that a release on the UI thread takes.
			synchronized (AbstractDataManagementFragment.this) {
				releaseSources();
				pendingSources.addAll(source.getSubscriptions());
			}
			return null;
		}
		
		protected void onLoaded(Void result) {
			super.onPostExecute(result);
			content.refresh();
		}
	}

}
