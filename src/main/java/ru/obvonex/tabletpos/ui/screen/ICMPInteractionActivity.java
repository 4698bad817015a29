/*
 * Runs a card payment on an external terminal and prints its slip on the register. refreshContent
 * checks the terminal address and companion activation; when both pass, it binds the PCL service
 * and the Arcus controller, converts the intent's PaymentAuth, and starts TerminalConnectTask.
 * That task waits for the terminal, collects terminal broadcasts into the engine print buffer,
 * starts the transaction and polls until it ends; runBankOperation then prints the buffered slip
 * the requested number of times, offering a retry on failure. Every normal exit returns the
 * current auth data as "user_auth" with RESULT_OK, including Bluetooth switch-off and terminal
 * disconnect. The auth data, remaining copies and slip lines survive recreation through saved
 * state.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnolix.ips.arcus.ParametersHelper;
import com.alnolix.ips.arcus.UserAuthICMP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.arcus.ArcusController;
import ru.obvonex.tabletpos.engine.arcus.ArcusMessagesReceiver;
import ru.obvonex.tabletpos.engine.icmp.transport.PclHelper;
import ru.obvonex.tabletpos.engine.icmp.transport.PclServiceHelper;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

import org.apache.commons.lang3.BooleanUtils;

@SuppressWarnings("deprecation")
public class ICMPInteractionActivity extends BaseSmartActivity {
	/**
	 * Created in refreshContent only after the readiness check passes, and stopped in onDestroy,
	 * ensureUserLoggedIn and on Bluetooth switch-off.
	 */
	protected PclServiceHelper pclServiceHelper;
	protected ArcusController arcusController;
	protected BluetoothStateReceiver myBluetoothStateReceiver;
	protected AclDisconnectReceiver aclDisconnectReceiver;

	/**
	 * Guards every lifecycle method that touches the helpers, receivers or task, because those
	 * exist only after a passing check.
	 */
	private boolean isIcmpReady = true;

	private TextView statusView;

	private Button cancelButton;

	/**
	 * cancel(false) never interrupts the thread; the task's loops stop by checking isCancelled.
	 */
	private TerminalConnectTask connectTask;

	private String needInitializeIcmp;
	private String needSelectIcmp;
	private String printRepeat;

	/**
	 * Sent to the terminal by startTransaction and converted back to a PaymentAuth for every
	 * result intent.
	 */
	private UserAuthICMP userAuth;
	/**
	 * Counts the slip copies still to print; it is decremented only after a successful print.
	 */
	private int slipPrintCount;


	/**
	 * Copies fields across. A null sum or response code stays null; otherwise the sum is formatted
	 * as text and the Integer code becomes a string.
	 */
	private UserAuthICMP toIcmpAuth(PaymentAuth userAuth) {
		UserAuthICMP icmpAuth = new UserAuthICMP();
		icmpAuth.operType = toIcmpOperType(userAuth.operType);
		icmpAuth.setAmount(userAuth.sum != null ? MoneyFormatter.formatGroupedCentsAltTwo(userAuth.sum) : null);
		icmpAuth.currency = userAuth.currency;
		icmpAuth.rrn = userAuth.rrn;
		icmpAuth.responseCode = userAuth.responseCode != null ? String.valueOf(userAuth.responseCode) : null;
		icmpAuth.responseCodeDescription = userAuth.responseCodeDescription;
		return icmpAuth;
	}

	/**
	 * Only operation type 5 maps to 12; any other value gives -1. fromIcmpOperType is the exact
	 * reverse.
	 */
	private int toIcmpOperType(int operType) {
		int result = -1;
		if (operType == 5) {
			result = 12;
		}
		return result;
	}

	private PaymentAuth toPaymentAuth(UserAuthICMP icmpAuth) {
		PaymentAuth paymentAuth = new PaymentAuth();
		paymentAuth.operType = fromIcmpOperType(icmpAuth.operType);
		// new BigDecimal and Integer.valueOf both throw NumberFormatException if the terminal's
		// text is not a plain number.
		paymentAuth.sum = icmpAuth.getAmount() != null ? new BigDecimal(icmpAuth.getAmount()) : null;
		paymentAuth.currency = icmpAuth.currency;
		paymentAuth.rrn = icmpAuth.rrn;
		paymentAuth.responseCode = icmpAuth.responseCode != null ? Integer.valueOf(icmpAuth.responseCode) : null;
		paymentAuth.responseCodeDescription = icmpAuth.responseCodeDescription;
		return paymentAuth;
	}

	private int fromIcmpOperType(int operType) {
		int result = -1;
		if (operType == 12) {
			result = 5;
		}
		return result;
	}

	private static final String BUNDLE_KEY_USER_AUTH = "BUNDLE_KEY_USER_AUTH";
	private static final String BUNDLE_KEY_SLIP_COUNT = "BUNDLE_KEY_SLIP_COUNT";
	private static final String BUNDLE_KEY_PRINT_LINES = "BUNDLE_KEY_PRINT_LINES";

	@Override
	protected void refreshContent() {
		// The result is stored so that onStart, onStop and onDestroy know whether helpers and
		// receivers exist.
		isIcmpReady = checkIcmpReady();

		if (isIcmpReady) {
			String selectedIcmp = AppSettings.getInstance().getIcmpSwType();
			ParametersHelper.initParameters(getApplicationContext(), selectedIcmp);

			pclServiceHelper = new PclServiceHelper();
			pclServiceHelper.bind(this);

			arcusController = new ArcusController();
			int arcusPort = AppSettings.getInstance().getIcmpArcusPort();
			arcusController.bind(this, arcusPort);

			// Skipped when userAuth already holds a value, so the intent is read and converted
			// only once.
			if (userAuth == null) {
				Bundle extras = getIntent().getExtras();
				PaymentAuth paymentAuth = (PaymentAuth) extras.get("user_auth");
				userAuth = toIcmpAuth(paymentAuth);
				// Without the extra, two slip copies are printed.
				slipPrintCount = extras.getInt("slip_count", 2);
			}

			// Each refresh starts a new task, and the field keeps only the latest for
			// cancellation.
			connectTask = new TerminalConnectTask();
			connectTask.execute();
		}
	}

	@Override
	protected void initViews() {
		Resources res = getResources();
		needSelectIcmp = res.getString(R.string.icmpa_icmp_does_not_selected);

		needInitializeIcmp = res.getString(R.string.icmpa_icmp_connection_error);

		printRepeat = res.getString(R.string.icmpa_msg_repeat_print_on_fprint_suffix);
	}

	private boolean checkIcmpReady() {
		String message = null;

		// PclHelper is initialised before activateCompanion is tried. An empty address shows the
		// select-terminal message, and a failed activation shows the connection-error message.
		PclHelper.init(getApplicationContext());

		String icmpTerminalAddres = AppSettings.getInstance().getIcmpPaymentTerminalAddress();

		if (icmpTerminalAddres == null || icmpTerminalAddres.isEmpty()) {
			message = needSelectIcmp;
		} else if (!PclHelper.activateCompanion(icmpTerminalAddres)) {
			message = needInitializeIcmp;
		}

		if (message != null) {
			InfoMessageDialog dialog = new InfoMessageDialog(this, message, new InfoMessageDialog.OnCloseListener() {
				@Override public void onClosed() {
					// Calls the base class's back handling directly, because this class's own
					// onBackPressed does nothing.
					ICMPInteractionActivity.super.onBackPressed();
				}
			});
			dialog.show();
			return false;
		}

		return true;
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_icmp_interaction);

		statusView = (TextView) findViewById(R.id.text);

		cancelButton = (Button) findViewById(R.id.button_cancel);
	}

	@Override
	protected void prepareContent() {
		// A cancelled task skips onPostExecute and runs onCancelled, which leaves the screen
		// without printing anything.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Просто прекращаем в фоновом потоке ожидание (установку связи с терминалом), получение ответа и проверку инициализации)
				connectTask.cancel(false);
			}
		});
	}

	@Override
	protected Integer getCaptionResId() {
		return null;
	}

	// ***** ACTIVITY *****

	@Override protected void onDestroy() {
		super.onDestroy();

		// The helpers and the connect task are created in refreshContent only when the terminal
		// check passed.
		if (isIcmpReady) {
			pclServiceHelper.unbind(this);
			arcusController.unbind(this);

			pclServiceHelper.stop(this);
			arcusController.stop(this);

			connectTask.cancel(false);
		}
	}

	@Override protected void onStart() {
		super.onStart();

		// Registration here and unregistration in onStop must stay paired under the same flag, or
		// unregisterReceiver would get an unregistered receiver.
		if (isIcmpReady) {
			registerBluetoothReceiver();
			registerAclReceiver();
		}
	}

	@Override protected void onStop() {
		super.onStop();

		if (isIcmpReady) {
			unregisterReceiver(myBluetoothStateReceiver);
			unregisterReceiver(aclDisconnectReceiver);
		}
	}


	// ***** БИЗНЕС-ЛОГИКА *****

	private ArcusMessagesReceiver registerPrintReceiver() {
		// Listens for six Arcus actions and writes what arrives into the engine print buffer.
		// runBankOperation and updateStatus read that buffer. The receiver is registered from the
		// background task, which unregisters it on each path.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alnolix.ips.arcus.ACTION_PRINT");
		filter.addAction("com.alnolix.ips.arcus.ACTION_STATUS");
		filter.addAction("com.alnolix.ips.arcus.ACTION_TRACE");
		filter.addAction("com.alnolix.ips.arcus.ACTION_END_TRANSACTION");
		filter.addAction("com.alnolix.ips.arcus.ACTION_BEGIN_TRANSACTION");
		filter.addAction("com.alnolix.ips.arcus.ACTION_STORERC");

		ArcusMessagesReceiver printReceiver = new ArcusMessagesReceiver(engineState.getPrintBuffer());
		registerReceiver(printReceiver, filter);
		return printReceiver;
	}

	private void registerAclReceiver() {
		IntentFilter filter = new IntentFilter();
		// Fires for any device's ACL disconnect; AclDisconnectReceiver filters by the configured
		// terminal address.
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		aclDisconnectReceiver = new AclDisconnectReceiver();
		registerReceiver(aclDisconnectReceiver, filter);
	}

	private void registerBluetoothReceiver() {
		myBluetoothStateReceiver = new BluetoothStateReceiver();
		IntentFilter bluetoothIntentFilter = new IntentFilter();
		bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(myBluetoothStateReceiver, bluetoothIntentFilter);
	}

	protected void ensureUserLoggedIn() {
	    // Tells the controller the terminal is gone, stops both helpers, then returns the current
	    // auth data with RESULT_OK.
	    arcusController.notifyTerminalDisconnected();
		arcusController.stop(this);
		pclServiceHelper.stop(this);

		Intent intent = new Intent();
		intent.putExtra("user_auth", toPaymentAuth(userAuth));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A snapshot of the slip text, kept in saved state so a recreated screen can reprint without
	 * running a new transaction.
	 */
	private ArrayList<String> printLines;

	private void runBankOperation() {
		if (printLines == null) {
			printLines = new ArrayList<String>();
		}
		// The snapshot is rebuilt from the buffer on every attempt, so retries save the same lines
		// the register prints.
		printLines.clear();
		printLines.addAll(engineState.getPrintBuffer().getItems());

		stateSaver.startOperationWithPaperCheck(getResources().getText(R.string.icmpa_waiting_for_frint_to_finish_bank_operation).toString(),
				new FprintOperationController.OperationCallback() {
					@Override
					public OperationResult execute() {
						List<String> lines = engineState.getPrintBuffer().getItems();
						OperationResult res = new OperationResult();
						res.resultCode = ResultCode.PE_RES_OK;
						if (!lines.isEmpty()) {
							// Prints the whole buffer once for each remaining copy and stops at
							// the first failure, keeping the count. Example: count 2, the first
							// print succeeds (1 left) and the second fails. The dialog's "yes"
							// reruns this method, which prints only the one remaining copy. An
							// empty buffer sets the count to 0 and prints nothing.
							while (slipPrintCount > 0) {
								res = engineState.getKkm().printText(lines);
								if (res.resultCode != ResultCode.PE_RES_OK) {
									break;
								}
								slipPrintCount--;
							}
						} else {
							slipPrintCount = 0;
						}
						return res;
					}

					@Override
					public void onResult(OperationResult result) {
						// Zero means that all copies printed or that there was nothing to print.
						if (slipPrintCount == 0) {
							returnResult();
						} else {
							String devTitle = describeDeviceEvent(result);
							// describeDeviceEvent may return null, and then only the repeat-print
							// question is shown.
							YesNoDialog dialog = new YesNoDialog(ICMPInteractionActivity.this,
									(devTitle != null ? devTitle : "") + printRepeat,
									new YesNoDialog.ResultCallback() {
										@Override
										public void onResult(Boolean btn) {
											if (BooleanUtils.isTrue(btn)) {
												// Повтор фискальной печати
												runBankOperation();
											} else {
												// Выход без повтора фискальной печати
												returnResult();
											}
										}
									});
							dialog.show();
						}
					}
				}, true);
	}

	private void returnResult() {
		// Returns the same data as ensureUserLoggedIn but leaves the helpers for onDestroy to
		// stop.
		Intent intent = new Intent();
		intent.putExtra("user_auth", toPaymentAuth(userAuth));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean checkPrerequisites() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(BUNDLE_KEY_USER_AUTH, userAuth);
		outState.putInt(BUNDLE_KEY_SLIP_COUNT, slipPrintCount);
		if (printLines != null) {
			// Only present once runBankOperation has run at least once.
			outState.putStringArrayList(BUNDLE_KEY_PRINT_LINES, printLines);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userAuth = savedInstanceState.getParcelable(BUNDLE_KEY_USER_AUTH);
		// getInt gives 0 when the key is absent.
		slipPrintCount = savedInstanceState.getInt(BUNDLE_KEY_SLIP_COUNT);
		printLines = savedInstanceState.getStringArrayList(BUNDLE_KEY_PRINT_LINES);
	}

	@Override
	public void onBackPressed() {
		// Отключаем бэк в данной активити
	}

	/**
	 * Runs the terminal transaction off the UI thread and hands over to runBankOperation once it
	 * ends.
	 */
	private class TerminalConnectTask extends AsyncTask<Void, Integer, Long> {

		private ArcusMessagesReceiver printReceiver;
		private String statusReceived;

		@Override
		protected Long doInBackground(Void... params) {
			// The buffer is cleared first; saved lines refill it and skip the whole transaction,
			// so onPostExecute goes straight to printing.
			engineState.getPrintBuffer().clear();
			if (printLines != null && !printLines.isEmpty()) {
				engineState.getPrintBuffer().getItems().addAll(printLines);
			} else {
				Log.d("TabletPOS", "[ICMPInteractionAsyncTask] doInBackground() called");

				// Polls every 50 ms. Interrupts are ignored, so only cancellation or a connection
				// ends the wait.
				while (!arcusController.isTerminalConnected() && !isCancelled()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException ignored) {
					}
				}
				if (!isCancelled()) {

					Log.d("TabletPOS", "terminalConnected");
					printReceiver = registerPrintReceiver();

					if (!isCancelled()) {

						try {
							// Waits 500 ms after registering the receiver before starting the
							// transaction.
							Thread.sleep(500);
						} catch (InterruptedException ignored) {
						}

						if (!isCancelled()) {
							try {
								Log.d("TabletPOS", "startTransaction");
								arcusController.startTransaction(userAuth);

								// Polls every 100 ms. The empty publishProgress call only triggers
								// onProgressUpdate so the status text is refreshed.
								while (!printReceiver.isTransactionEnded() && !isCancelled()) {
									try {
										publishProgress();
										Thread.sleep(100);
									} catch (InterruptedException ignored) {
									}
								}
							} finally {
								// finally unregisters the receiver even when startTransaction
								// throws.
								unregisterReceiver(printReceiver);
							}
						} else {
							unregisterReceiver(printReceiver);
						}
					} else {
						unregisterReceiver(printReceiver);
					}
				}

			}
			// The result is always null, and finishTransaction ignores it.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateStatus(progress);
		}

		@Override
		protected void onPostExecute(Long result) {
			// AsyncTask calls this only when the task was not cancelled.
			finishTransaction(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ICMPInteractionActivity.super.onBackPressed();
		}

		protected void finishTransaction(Long result) {
			Log.d("TabletPOS", "[ICMPInteractionAsyncTask] Calling onPostExecute()");
			runBankOperation();
		}

		protected void updateStatus(Integer ... progress) {
			super.onProgressUpdate(progress);

			// onProgressUpdate already runs on the UI thread, so runOnUiThread runs the Runnable
			// at once. The text changes only when the buffer's name is non-null and differs from
			// the last one shown.
			String value = engineState.getPrintBuffer().getName();
			if (value != null && !value.equals(statusReceived)) {
				statusReceived = value;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						statusView.setText(statusReceived);
					}
				});
			}
		}

	}

	class BluetoothStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int extra = extras.getInt(BluetoothAdapter.EXTRA_STATE);

			// Turning off and off both stop the helpers and finish with the current auth data as
			// RESULT_OK; all other states are ignored.
			switch (extra) {
				case BluetoothAdapter.STATE_TURNING_OFF:
				case BluetoothAdapter.STATE_OFF:
					arcusController.stop(ICMPInteractionActivity.this);
					pclServiceHelper.stop(ICMPInteractionActivity.this);

					Intent intent1 = new Intent();
					intent1.putExtra("user_auth", toPaymentAuth(userAuth));
					ICMPInteractionActivity.this.setResult(RESULT_OK, intent1);
					finish();

					break;

				default:
					break;
			}
		}
	}

	class AclDisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null configured address never matches. Only the configured terminal's disconnect
			// ends the screen, through ensureUserLoggedIn.
			String address = AppSettings.getInstance().getIcmpPaymentTerminalAddress();
			if (address != null && address.equals(((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress())) {
				ensureUserLoggedIn();
			}
		}
	}
}
