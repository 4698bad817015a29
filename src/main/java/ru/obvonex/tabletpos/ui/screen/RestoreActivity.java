/*
 * Restores the database from a backup file named in the "inFilename" intent extra while showing
 * progress text. onCreate loads the journal template and reads the filename, and it finishes at
 * once if the extra is missing. onStart launches one RestoreTask, which runs in the background and
 * holds Locks.secondaryLock. Under that lock it installs a BackupUpgradeHandler, starts the
 * engine, calls DatabaseBackupHelper.restore, stops the engine and resets the handler. When the
 * task completes, finishRestore reinitializes the engine and finishes with RESULT_OK, and a
 * journal event is written only while restored is still true.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DatabaseBackupHelper;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.db.upgrade.BackupUpgradeHandler;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

public class RestoreActivity extends BaseActivity {
	/**
	 * Starts true and is set false when restore reports failure or the upgrade handler fails to
	 * reset; it only decides whether the journal entry is written.
	 */
	private boolean restored = true;
	private String filename;
	private String restoreTemplate;
	private TextView descriptionView;
	private RestoreTask restoreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initialization);
		descriptionView = (TextView)findViewById(R.id.description);
	  loadTemplate();
		readFilename();
	}
	
  private void loadTemplate() {
    restoreTemplate = getResources().getString(R.string.registered_event_restore_template);
  }
	
	private void readFilename() {
		Intent intent = getIntent();
		String extractedFilename = intent.getStringExtra("inFilename");
		if (extractedFilename == null) {
			// no filename specified - what to do?..
			finish();
		} else {
			filename = extractedFilename;
		}
	}
	
  @Override
  public void onBackPressed() {
    // do nothing...
  }
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("TabletPOS", "[RestoreActivity] onStart() called");
		// The null check keeps a second onStart, for example after the screen returns to the
		// foreground, from launching another restore.
		if (restoreTask == null) {
			restoreTask = new RestoreTask(filename);
			restoreTask.execute((Void)null);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("TabletPOS", "[RestoreActivity] onStop() called");
	  // Any stop ends the screen with RESULT_CANCELED; nothing here cancels a task that is already
	  // running.
	  setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	
	private class RestoreTask extends AsyncTask<Void, Void, Long> {
		private String filename;
		
		public RestoreTask(String filename) {
			this.filename = filename;
		}
		
		protected Long doInBackground(Void... nothing) {
		  // The lock covers the whole restore and is released in the outer finally, even when a
		  // step throws.
		  Locks.secondaryLock.lock();
			try {
    		engineState.setUpgradeHandler(new BackupUpgradeHandler(RestoreActivity.this, sessionManager));
    		// The handler is bound to descriptionView so it can show its progress on this screen.
    		engineState.getUpgradeHandler().attachView(RestoreActivity.this, descriptionView);
    		try {
    		  // The nested finally blocks stop the engine and save the orientation even if restore
    		  // throws, and they reset the handler even if the engine fails to start; a failed
    		  // reset counts as a failed restore.
    		  engineState.start();
    		  try {
    			  if (DatabaseBackupHelper.restore(RestoreActivity.this, filename)) {
    				  // Clears the session manager's state only after a successful restore.
    				  SessionManager.getInstance().clear();
    			  } else {
    				  restored = false;
    			  }
    		  } finally { 
    			  engineState.stop();
    			  saveOrientationPreference();
    		  }
    		} finally {
          if (!engineState.getUpgradeHandler().reset()) {
            restored = false;
          }
    		}
        // The returned value is always null; the outcome travels through the restored field.
        return null;
		  } finally {
		    Locks.secondaryLock.unlock();
		  }
		}
		
		protected void onPostExecute(Long result) {
			Log.d("TabletPOS", "[RestoreAsyncTask] Calling onAppLoadingFinish()");
			onRestoreDone(result);
		}
		
		protected void onRestoreDone(Long result) {
      // finishRestore runs whether or not the restore succeeded; only the journal event depends on
      // restored.
      finishRestore();
      if (restored) {
        EventJournal.logEvent(
            LogLevel.INFO,
            OperationType.SYSTEM,
            String.format(restoreTemplate, filename)
         );
      }
    }
	}
	/**
	 * Reinitializes the engine state and finishes the activity with a successful result.
	 */
	protected void finishRestore() {
    synchronized(RestoreActivity.this) {
      engineState.reinitialize();
      Log.d("TabletPOS", "[RestoreActivity] Result: OK");
      setResult(Activity.RESULT_OK, new Intent());
		  finish();
		}
	}
}
