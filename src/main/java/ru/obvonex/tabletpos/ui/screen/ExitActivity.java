/*
 * Shows the exit screen with three choices: log out, exit or cancel. Log out clears the session
 * and finishes. Cancel finishes with result code 103. Exit asks whether to close the session, but
 * only when a session is open and the user holds the close-session right. After a yes, the code
 * may print X/Z reports on the register and then closes the software session. It may then export
 * documents, clears the document journal, and finishes with RESULT_OK, either directly or through
 * a silent operation when the Bluetooth switch-off setting is on.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.BooleanUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExportDocumentsTask;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

public class ExitActivity extends BaseSmartActivity {

	private Button logoutButton;
	private Button exitButton;
	private Button cancelButton;

	/**
	 * Filled by onInject and handed to ExportDocumentsTask when documents are exported after the
	 * session closes.
	 */
	@Inject
	ExchangeStorage exchangeContext;

	@Override
	protected void onInject(AppComponent component) {
		component.activityComponent().inject(this);
	}

	@Override
	protected void refreshContent() {
		// do nothing
	}

	@Override
	protected void prepareContent() {
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call is made here, so the caller receives Android's default
				// RESULT_CANCELED for a logout.
				SessionManager.getInstance().clear();
				finish();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an open session or without the right, no question is asked and the
				// screen exits straight away without closing anything.
				if (engineState.isSessionOpen() && hasPermission(UserRight.CASH_OPERATIONS_CLOSE_SESSION)) {

					new YesNoDialog(ExitActivity.this, R.string.exit_a_msg_do_you_want_to_close_session,
							new YesNoDialog.ResultCallback() {
						@Override
						public void onResult(Boolean answer) {
							// BooleanUtils.isTrue treats null as false, so a dismissed dialog with
							// no answer takes the same branches as "no".
							if (BooleanUtils.isTrue(answer)) {
								// Для начала проверим, не нужно ли
								// распечатать X или Z-отчет
								AppSettings settings = AppSettings.getInstance();
								// If either report is configured, register work must finish before
								// the session closes; otherwise the session closes at once.
								if (settings.isPrintXReportBeforeClosingSoftwareSession() ||
										settings.isPrintZReportBeforeClosingSoftwareSession()) {
									waitForCloseSession(settings);
								} else {
									ensureUserLoggedIn();
								}
							} else if (AppSettings.getInstance().isBluetoothSwitchoffEnabled()) {
								exitSilently();
							} else {
								logAndFinish();
							}
						}
					}).show();
				} else if (AppSettings.getInstance().isBluetoothSwitchoffEnabled()) {
					exitSilently();
				} else {
					logAndFinish();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 103 lets the caller tell a cancel apart from the RESULT_OK of the exit path.
				setResult(103, intent);
				finish();
			}
		});
	}

	@Override
	protected Integer getCaptionResId() {
		return R.string.exit_a_caption;
	}

	private void waitForCloseSession(final AppSettings settings) {
		// execute runs as a register operation under the waiting message, and onResult gets its
		// result back.
		stateSaver.startOperation(getString(R.string.cash_operations_a_msg_waiting_for_close_session),
				new FprintOperationController.OperationCallback() {
					@Override
					public OperationResult execute() {
						// The register's date and time are read first. Reports are printed only
						// if that returned PE_RES_OK; otherwise its result is returned as is.
						DateTimeResult sessionResult = engineState.getKkm().readDateTimeResult();
						OperationResult result = sessionResult;
						if (sessionResult.resultCode == ResultCode.PE_RES_OK) {
							if (settings.isPrintXReportBeforeClosingSoftwareSession()) {
								result = engineState.getKkm().printXReport();
								if (result.resultCode != ResultCode.PE_RES_OK) {
									return result;
								}
							}
							// The Z report needs both the setting and an open fiscal session in
							// the date/time result. The drawer opens only after a successful Z report. The
							// returned result is from the last operation run: Z, else X, else the
							// date/time read.
							if (sessionResult.sessionOpened && settings.isPrintZReportBeforeClosingSoftwareSession()) {
								result = engineState.getKkm().printZReport();
								if (result.resultCode == ResultCode.PE_RES_OK) {
									CashDrawer.openInBackground(getContext(), engineState.getKkm());
								}
							}
						}
						return result;
					}

					@Override
					public void onResult(OperationResult result) {
						// Only PE_RES_OK continues to the session close. Example: X prints fine
						// but Z fails, so result holds the Z code and goes to handleDeviceEvent.
						// The session stays open and the screen remains.
						switch (result.resultCode) {
							case PE_RES_OK:
								ensureUserLoggedIn();
								break;
							default:
								handleDeviceEvent(result, OperationType.SYSTEM);
						}
					}
				});
	}

	public void ensureUserLoggedIn() {
		// The software session is closed before export and journal cleanup, in that order.
		engineState.closeSoftwareSession();
		closeSessionIfOpen();
	}

	private void closeSessionIfOpen() {
		if (AppSettings.getInstance().isExportDocumentsAfterClosingSoftwareSession()) {
			syncCloseSession();
		} else {
			cleanupAndExit();
		}
	}

	private void syncCloseSession() {
		// The export range comes from the closing-session setting; the task itself does the
		// exporting.
		ExchangeDateFilter exportFilter = new ExchangeDateFilter();
		exportFilter.setMode(AppSettings.getInstance().getClosingSoftwareSessionExportRange());
		new ExportDocumentsTask(this, exportFilter, new ScopedLogger(OperationType.CLOSE_SESSION_EXCHANGE, true),
				exchangeContext) {
			@Override
			protected void onPostExecute(Object lastPeriod) {
				// The task hands back its period as an Object, and the cast assumes it is a String
				// or null.
				finishExport((String) lastPeriod);
			}

			protected void finishExport(String lastPeriod) {
				// The superclass post-processing runs first, and then cleanup runs whatever the
				// export produced. The journal is therefore cleared only after the export task has
				// completed.
				super.onPostExecute(lastPeriod);
				cleanupAndExit();
			}
		}.execute();
	}

	@Override
	protected void initContent() {
		// With a non-null root, inflate attaches the layout and returns the root itself, so
		// inputView becomes arenaLayout and the button lookups search it.
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_exit, arenaLayout);
		if (null != inputView)
		{
			logoutButton = (Button) inputView.findViewById(R.id.button_logout);
			exitButton = (Button) inputView.findViewById(R.id.button_exit);
			cancelButton = (Button) inputView.findViewById(R.id.button_cancel);

			// prepareContent attaches listeners to these buttons, so it depends on initContent having
			// found them first.
			logoutButton.setEnabled(canLogout());
		}
	}

	private void cleanupAndExit() {
		// clearDocuments runs off the UI thread under a progress message. onPostExecute then picks
		// the exit route on the UI thread.
		AsyncTask<Void, Void, Void> cleanupTask = new ProgressTask<Void, Void, Void>(getContext(), R.string.documents_journal_a_cleaning) {
			@Override
			protected Void doInBackground(Void... params) {
				// Теперь можно очистить журнал документов
				engineState.clearDocuments();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				if (AppSettings.getInstance().isBluetoothSwitchoffEnabled()) {
					exitSilently();
				} else {
					logAndFinish();
				}
			}
		};
		cleanupTask.execute();
	}

	private void exitSilently() {
		// The operation body does nothing and returns null. Finishing waits until stateSaver
		// delivers onResult, so anything startOperationSilently does around an operation happens
		// before the screen closes.
		stateSaver.startOperationSilently(new FprintOperationController.OperationCallback() {
			@Override
			public OperationResult execute() {
				return null;
			}
			@Override
			public void onResult(OperationResult result) {
				logAndFinish();
			}
		});
	}

	private void logAndFinish() {
		EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, getString(R.string.registered_event_exit_text));
		Intent intent = new Intent();
		// RESULT_OK marks the exit path, as opposed to 103 for cancel.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean checkPrerequisites() {
		return true;
	}

	private boolean canLogout() {
		// Logout is enabled when there is more than one item, or when the only item has a password
		// hash. A null or empty list disables it. Example: one item without a hash gives false,
		// and two items give true.
		List<Item> items = DictionaryRepository.getInstance().getItems();
		if (items == null || items.isEmpty()) {
			return false;
		}
		return items.size() > 1 || items.get(0).hasPasswordHash();
	}
}
