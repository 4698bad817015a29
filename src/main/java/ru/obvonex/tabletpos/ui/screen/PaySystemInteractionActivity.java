/*
 * Runs a payment-terminal operation in the background, prints the terminal's slip on the fiscal
 * printer a set number of times, and then returns the PaymentAuth to the caller. refreshContent
 * reads "user_auth" and "slip_count" once and starts PaySystemInteractionTask. The task's result
 * goes to onPostExecute, which either finishes at once or calls ensureUserLoggedIn to print. On a
 * print error, a YesNoDialog lets the user retry, which calls ensureUserLoggedIn again. userAuth,
 * slipsRemaining and slipLines are shared by all these steps, and they are saved to and restored
 * from the instance Bundle so an interrupted print can continue. The back button does nothing on
 * this screen.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

import org.apache.commons.lang3.BooleanUtils;

public class PaySystemInteractionActivity extends BaseSmartActivity {

    /**
     * This is static and is overwritten in refreshContent for three terminal models, so the new
     * value carries over to later launches in the same process. It is only used when the intent
     * has no "slip_count".
     */
    public static int defaultSlipCount = 2;

    /**
     * These three strings are loaded in initViews. The task and the print step read them later.
     */
    private String waitingMessage;
    private String repeatSuffix;
    private String closeSessionMessage;
    /**
     * Shows the progress text that the task publishes.
     */
    private TextView statusText;
    /**
     * Starts as the request taken from the intent. The task then replaces it with the terminal's
     * result, and finishWithResult returns it to the caller.
     */
    private PaymentAuth userAuth;
    /**
     * Number of slip copies still to print. It drops by one after each successful print, and 0
     * means printing is done.
     */
    private int slipsRemaining;
    /**
     * Stays null until the first print attempt. It keeps the slip lines across retries and is
     * emptied only after every copy has printed.
     */
    private ArrayList<String> slipLines;
    private boolean started;
    private PaySystemInteractionTask printTask;

    @Override
    protected boolean checkPrerequisites() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // slipLines is saved only when it exists. After a restore it is therefore null whenever no
        // print had begun.
        outState.putParcelable(BUNDLE_KEY_USER_AUTH, userAuth);
        outState.putInt(BUNDLE_KEY_SLIP_COUNT, slipsRemaining);
        if (slipLines != null)
            outState.putStringArrayList(BUNDLE_KEY_SLIP_LINES, slipLines);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        userAuth = (PaymentAuth) savedInstanceState.getParcelable(BUNDLE_KEY_USER_AUTH);
        // getInt gives 0 when the key is absent.
        slipsRemaining = savedInstanceState.getInt(BUNDLE_KEY_SLIP_COUNT);
        slipLines = savedInstanceState.getStringArrayList(BUNDLE_KEY_SLIP_LINES);
    }

    @Override
    public void onBackPressed() {
        //back button should be ignored during this operation
    }

    @Override
    protected void refreshContent() {
        // refreshContent may run repeatedly, and started keeps a second task from launching. A
        // non-null userAuth means state was restored, so the intent is not read again and the
        // restored slip count is kept.
        if (!started) {
            if (userAuth == null) {
                Bundle extras = getIntent().getExtras();
                // This branch runs only when no state was restored, so the intent is read just
                // once per operation.
                userAuth = (PaymentAuth) extras.get("user_auth");
                final PaymentModel paymentModel = AppSettings.getInstance().getPaymentSystemModel();
                if (paymentModel == PaymentModel.FPRINT_PAY_01 ||
                        paymentModel == PaymentModel.IPP320 ||
                        paymentModel == PaymentModel.D200) {
                    // For these three terminal models only, the static default takes the slip
                    // count from the settings.
                    defaultSlipCount = AppSettings.getInstance().getPaymentTerminalSlipCount();
                }
                // An explicit "slip_count" wins over the default. For example,
                // PaymentTerminalActivity passes 1, so one copy prints whatever defaultSlipCount
                // holds. Without the extra, the value is 2 unless one of the models above
                // overwrote it.
                slipsRemaining = extras.getInt("slip_count", defaultSlipCount);
            }

            printTask = new PaySystemInteractionTask();
            printTask.execute();
            started = true;
        }
    }

    @Override
    protected void initViews() {
        Resources res = getResources();
        waitingMessage = res.getString(R.string.pay_system_waiting_for_frint_to_finish_bank_operation);
        repeatSuffix = res.getString(R.string.pay_system_msg_repeat_print_on_fprint_suffix);
        closeSessionMessage = res.getString(R.string.pay_system_operation_close_session_is_in_progress);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_pay_system_interaction);
        statusText = (TextView)findViewById(R.id.text);
    }

    @Override
    protected void prepareContent() {
        //no header here
    }

    @Override
    protected Integer getCaptionResId() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt a background call that is already running. AsyncTask
        // then calls onCancelled instead of onPostExecute, so no print starts after the screen is
        // gone.
        printTask.cancel(false);
    }

    /**
     * Loads the terminal's receipt lines into slipLines and prints the remaining copies inside
     * stateSaver's paper-checked operation, showing waitingMessage meanwhile. execute does the
     * printing and onResult decides what happens next.
     */
    private void ensureUserLoggedIn() {
        if (slipLines == null)
            slipLines = new ArrayList<String>();
        // Lines are fetched only when none are held. A retry after a partial failure therefore
        // reprints the same lines instead of asking the terminal again.
        if (slipLines.isEmpty())
            slipLines.addAll(engineState.getPaymentTerminal().getReceiptLines());

        stateSaver.startOperationWithPaperCheck(
                waitingMessage,
                new FprintOperationController.OperationCallback() {
                    @Override
                    public OperationResult execute() {
                        // The result starts as OK, so when slipsRemaining is already 0 the loop is
                        // skipped and success is returned.
                        OperationResult result = new OperationResult();
                        result.resultCode = ResultCode.PE_RES_OK;
                        if (slipLines != null && !slipLines.isEmpty()) {
                            // Example: slipsRemaining is 2. The first print succeeds and it
                            // becomes 1. If the second print fails, the failure is returned with 1
                            // left and the lines kept, and a retry prints just that one copy.
                            while (slipsRemaining > 0) {
                                result = engineState.getKkm().printText(slipLines);
                                if (result.resultCode == ResultCode.PE_RES_OK) {
                                    slipsRemaining--;
                                } else {
                                    return result;
                                }
                            }
                            // Clearing after the last copy means a later call would fetch fresh
                            // lines from the terminal.
                            slipLines.clear();
                            return result;
                        } else {
                            // With no lines to print, the count is forced to 0 so onResult
                            // finishes instead of offering a retry.
                            slipsRemaining = 0;
                            return result;
                        }
                    }

                    @Override
                    public void onResult(final OperationResult result) {
                        // A count of 0 means every copy printed or there was nothing to print. Any
                        // other value means a print failed partway.
                        if (slipsRemaining == 0) {
                            finishWithResult();
                        } else {
                            String eventDescription = describeDeviceEvent(result);
                            // A null device description leaves only the repeat suffix as the
                            // dialog text.
                            String dialogMsg = (eventDescription == null ? "" : eventDescription) + repeatSuffix;
                            YesNoDialog dialog = new YesNoDialog(PaySystemInteractionActivity.this, dialogMsg, new YesNoDialog.ResultCallback() {
                                @Override
                                public void onResult(Boolean result) {
                                    // BooleanUtils.isTrue treats null as false, so a dialog closed
                                    // without an answer finishes the screen.
                                    if (BooleanUtils.isTrue(result)) {
                                        ensureUserLoggedIn();
                                    } else {
                                        finishWithResult();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                }, true);
    }

    /**
     * The result is always RESULT_OK, even after a failed operation. The caller has to check the
     * returned PaymentAuth, which may be null.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("user_auth", userAuth);
        setResult(RESULT_OK, result);
        finish();
    }

    private static final String BUNDLE_KEY_USER_AUTH = "BUNDLE_KEY_USER_AUTH";
    private static final String BUNDLE_KEY_SLIP_COUNT = "BUNDLE_KEY_SLIP_COUNT";
    private static final String BUNDLE_KEY_SLIP_LINES = "BUNDLE_KEY_SLIP_LINES";

    private class PaySystemInteractionTask extends AsyncTask<Void, String, PaymentAuth> {
        @Override
        protected PaymentAuth doInBackground(Void... params) {
            Log.d("TabletPOS", "[PaySystemInteractionAsyncTask] doInBackground() called");
            // For types other than 5, getMessageForCode gives null.
            publishProgress(getMessageForCode(userAuth.operType));

            if (slipLines != null && !slipLines.isEmpty()) {
                return userAuth;
            } else {
                switch (userAuth.operType) {
                    // close session operation
                    case 5:
                        return engineState.getPaymentTerminal().printReport().document;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(PaymentAuth auth) {
            Log.d("TabletPOS", "[ICMPInteractionAsyncTask] Calling onPostExecute()");
            // The task's result replaces the request. A null or unsuccessful result finishes
            // without printing.
            userAuth = auth;
            if (userAuth == null || !userAuth.isSuccessful()) {
                finishWithResult();
            } else {
                ensureUserLoggedIn();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Guards against a progress call that passes no values.
            if(values == null || values.length == 0){
                return;
            }
            statusText.setText(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            PaySystemInteractionActivity.this.onBackPressed();
        }
    }

    /**
     * Maps an operation type to its status text. Only type 5 has one, and every other type gives
     * null.
     */
    private String getMessageForCode(int opCode) {
        String msg = null;
        switch (opCode) {
            // close session operation
            case 5:
                msg = closeSessionMessage;
                break;
        }
        return msg;
    }
}
