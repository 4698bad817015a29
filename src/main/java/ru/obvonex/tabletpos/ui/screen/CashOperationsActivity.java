/*
 * Drives the cash operations screen: six buttons start the sell and payback receipt editors, the
 * cash drawer and payment terminal screens, and open or close the shift. Rights checked in
 * isEditMode enable the buttons and store the two payback flags that the payback click reads.
 * Closing a shift is a chain of CloseStep values dispatched by runCloseStep. Each step's method
 * names the next one, mostly from a device callback, a dialog answer, an async task or
 * onActivityResult. The chain runs confirmation, X report, Z report, payment terminal close,
 * software session close, document export and document cleaning, and a device error in a report
 * step stops it. onPostInit can also relaunch a receipt editor for a restored session.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExportDocumentsTask;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.PaybackType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackBySumReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.SelectReceiptForPaybackActivity;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

import org.apache.commons.lang3.BooleanUtils;

public class CashOperationsActivity extends AbstractActivity {

    @Bind(R.id.button_sell)
    Button buttonSell;
    @Bind(R.id.button_payback)
    Button buttonPayback;
    @Bind(R.id.button_open_session)
    Button buttonOpenSession;
    @Bind(R.id.button_close_session)
    Button buttonCloseSession;
    @Bind(R.id.button_cash_drawer)
    Button buttonCashDrawer;
    @Bind(R.id.button_payment_terminal_operations)
    Button buttonPaymentTerminalOperations;

    /**
     * Both are set by isEditMode and read by the payback click, and both stay false until
     * isEditMode runs. With both true the user picks the payback type; with only one true, that
     * screen opens directly.
     */
    private boolean canPayback;
    private boolean canPaybackBySum;

    /**
     * Passed unchanged to ExportDocumentsTask when documents are exported after a shift closes.
     */
    ExchangeStorage exchangeHandler;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_operations);
    }

    @Override
    protected void onPostInit() {
        // Runs once, because the flag is cleared after the attempt even when no screen is
        // launched. That happens when info is null, when the saved permissions fail
        // performOperations, or when the source is none of the three receipt kinds.
        if (hasRestoreExtra) {
            BaseActivity.RestoreSessionInfo info = getRestoreSessionInfo();
            Class targetClass = null;
            if (info != null && performOperations(info.permissions)) {
                switch (info.source) {
                    case SELL:
                        targetClass = EditSellReceiptActivity.class;
                        break;
                    case PAYBACK:
                        targetClass = EditPaybackReceiptActivity.class;
                        break;
                    case PAYBACK_BY_SUM:
                        targetClass = EditPaybackBySumReceiptActivity.class;
                        break;
                    default:
                        break;
                }
            }

            if (targetClass != null) {
                Intent intent = new Intent(this, targetClass);
                // The restored editor receives both the operation ordinal and the whole session
                // info. The request code comes from requestCodeFor on the chosen class, as for
                // every other launch here.
                intent.putExtra("IN_OPERATION_TYPE_ORDINAL", info.source.ordinal());
                intent.putExtra("EXTRA_IN_RESTORE_SESSION_INFO", info);
                startActivityForResult(intent, requestCodeFor(targetClass));
            }
            hasRestoreExtra = false;
        }
    }

    /**
     * Opens only the software session; when the settings ask for it, runOpenSession handles the
     * device side first. It is called directly from the open button and from runOpenSession's
     * success callback.
     */
    public void openSession() {
        engineState.openSoftwareSession();

        showMessageById(R.string.cash_operations_a_msg_session_opened);
    }

    @Override
    protected void onBindControls() {
        buttonSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sell editor is started without extras, unlike the payback-by-sum editor,
                // which is given its operation type.
                Intent intent = new Intent(CashOperationsActivity.this, EditSellReceiptActivity.class);
                startActivityForResult(intent, requestCodeFor(EditSellReceiptActivity.class));
            }
        });

        buttonPayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only when at least one flag is true, so the else branch
                // handles a single right. With neither flag set, nothing happens.
                if (canPayback && canPaybackBySum) {
                    final ItemPickerDialog<PaybackType> dialog = new ItemPickerDialog<>(CashOperationsActivity.this, getString(R.string.cash_operations_a_select_payback_type), PaybackType.values());
                    dialog.setCallback(new ListSelectDialog.ResultListener() {
                        @Override
                        public void onSelected(Integer selectedPosition) {
                            // A null position means no item was chosen, and then nothing is
                            // launched.
                            if (selectedPosition != null) {
                                PaybackType paybackType = dialog.itemAt(selectedPosition);
                                switch (paybackType) {
                                    case BY_RECEIPT:
                                        startActivityForResult(new Intent(CashOperationsActivity.this, SelectReceiptForPaybackActivity.class), requestCodeFor(SelectReceiptForPaybackActivity.class));
                                        break;
                                    case BY_SUM:
                                        Intent intent = new Intent(CashOperationsActivity.this, EditPaybackBySumReceiptActivity.class);
                                        // The by-sum editor learns its operation type from the
                                        // ordinal extra, the same way a restored session is passed
                                        // in onPostInit.
                                        intent.putExtra("IN_OPERATION_TYPE_ORDINAL", OperationType.PAYBACK_BY_SUM.ordinal());
                                        CashOperationsActivity.this.startActivityForResult(intent, requestCodeFor(EditPaybackBySumReceiptActivity.class));
                                        break;
                                }
                            }
                        }

                    });
                    dialog.showList(null, false);
                } else {
                    if (canPayback) {
                        startActivityForResult(new Intent(CashOperationsActivity.this, SelectReceiptForPaybackActivity.class), requestCodeFor(SelectReceiptForPaybackActivity.class));
                    } else if (canPaybackBySum) {
                        Intent intent = new Intent(CashOperationsActivity.this, EditPaybackBySumReceiptActivity.class);
                        intent.putExtra("IN_OPERATION_TYPE_ORDINAL", OperationType.PAYBACK_BY_SUM.ordinal());
                        CashOperationsActivity.this.startActivityForResult(intent, requestCodeFor(EditPaybackBySumReceiptActivity.class));
                    }
                }
            }
        });

        buttonOpenSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyFormatter.reportMetricaEventWithKey(CashOperationsActivity.this, "Нажатие кнопок", "Открыть смену");
                // An already open session only shows a warning. Otherwise the settings decide
                // whether the device's fiscal session is opened first or only the software
                // session.
                if (!engineState.isSessionOpen()) {
                    if (AppSettings.getInstance().isOpenHardwareSessionWithSoftwareSession()) {
                        runOpenSession();
                    } else {
                        openSession();
                    }
                } else {
                    showMessageById(R.string.cash_operations_a_warning_msg_session_already_opened);
                }
            }

            private void runOpenSession() {
                // startOperation shows the waiting message and takes a callback whose execute
                // talks to the device and whose onResult handles the outcome. Both report steps of
                // the close chain use the same pattern.
                stateManager.startOperation(getString(R.string.cash_operations_a_msg_waiting_for_open_session), new FprintOperationController.OperationCallback() {
                    @Override
                    public OperationResult execute() {
                        DateTimeResult dateTimeResult = engineState.getKkm().readDateTimeResult();
                        // The fiscal session is opened only when the device answers OK and reports
                        // no open session. If the device session is already open, the OK date-time
                        // result is returned, so the software session still opens. A failed read
                        // passes its error code on to onResult.
                        if (dateTimeResult.resultCode == ResultCode.PE_RES_OK && !dateTimeResult.sessionOpened) {
                            return engineState.getKkm().openFiscalSession();
                        } else {
                            return dateTimeResult;
                        }
                    }

                    @Override
                    public void onResult(OperationResult result) {
                        // Only OK opens the software session; any error goes to handleDeviceError
                        // and leaves the session closed.
                        if (result.resultCode == ResultCode.PE_RES_OK) {
                            openSession();
                        } else {
                            handleDeviceError(result, OperationType.CASH_OPERATIONS);
                        }
                    }
                });
            }
        });

        buttonCloseSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyFormatter.reportMetricaEventWithKey(CashOperationsActivity.this, "Нажатие кнопок", "Закрыть смену");
                // Every close starts at START, which checks the software session before the
                // confirmation dialog.
                runCloseStep(CloseStep.START);
            }
        });

        buttonCashDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyFormatter.reportMetricaEventWithKey(CashOperationsActivity.this, "Нажатие кнопок", "Работа с наличными");
                // The cash drawer screen is launched for a result, but onActivityResult here
                // reacts only to the two payment terminal screens.
                Intent intent = new Intent(CashOperationsActivity.this, CashDrawerActivity.class);
                CashOperationsActivity.this.startActivityForResult(intent, requestCodeFor(CashDrawerActivity.class));
            }
        });

        buttonPaymentTerminalOperations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CashOperationsActivity.this, PaymentTerminalActivity.class);
                CashOperationsActivity.this.startActivityForResult(intent, requestCodeFor(PaymentTerminalActivity.class));
            }
        });
    }

    /**
     * Last step of the close chain: clears stored documents inside a ProgressTask's
     * doInBackground, and no step follows it.
     */
    private void cleanDocuments() {
        new ProgressTask<Void, Void, Void>(getContext(), R.string.documents_journal_a_cleaning) {

            @Override
            protected Void doInBackground(final Void... params) {
                engineState.clearDocuments();

                return null;
            }
        }.execute();
    }

    /**
     * Dispatches one step of the close chain. Each called method starts the next step itself, so
     * the order is set by those methods, not by this switch. A step with async work returns at
     * once, and the chain resumes in that work's callback.
     */
    private void runCloseStep(CloseStep step) {
        switch (step) {
            case START:
                if (!engineState.isSessionOpen()) {
                    showMessageById(R.string.cash_operations_a_warning_msg_session_already_closed);
                    return;
                }
                // an open session falls through to the confirmation dialog
            case SHOW_CONFIRMATION_DIALOG:
                showCloseConfirmation();
                break;
            case PRINT_X_REPORT:
                printXReport();
                break;
            case PRINT_Z_REPORT:
                printZReport();
                break;
            case CLOSE_SESSION_IN_PAYMENT_TERMINAL:
                startPaymentTerminalClose();
                break;
            case CLOSE_SOFTWARE_SESSION:
                closeSoftwareSession();
                break;
            case EXPORT_DOCUMENTS:
                ensureReady();
                break;
            case THIN_DOCUMENTS:
                cleanDocuments();
                break;
            default:
                break;
        }
    }

    private void startPaymentTerminalClose() {
        AppSettings settings = AppSettings.getInstance();
        // The terminal close runs only when the setting asks for it and a terminal is available.
        // Otherwise the chain skips to closing the software session.
        if (settings.isCloseSessionInPaymentTerminalBeforeClosingSoftwareSession() && engineState.isPaymentTerminalAvailable()) {
            PaymentAuth paymentAuth = new PaymentAuth();
            // onActivityResult checks for this same operation type 5 to route the returned result
            // to handleBankOperationResult.
            paymentAuth.operType = 5;

            // With a terminal object present, PaySystemInteractionActivity is used; otherwise
            // ICMPInteractionActivity. Both get the auth request and a slip count of 1, and both
            // request codes lead back to onActivityResult.
            if (engineState.getPaymentTerminal() != null) {
                Intent intent = new Intent(this, PaySystemInteractionActivity.class);
                intent.putExtra("user_auth", paymentAuth);
                intent.putExtra("slip_count", 1);
                startActivityForResult(intent, requestCodeFor(PaySystemInteractionActivity.class));
            } else {
                Intent intent = new Intent(this, ICMPInteractionActivity.class);
                intent.putExtra("user_auth", paymentAuth);
                intent.putExtra("slip_count", 1);
                startActivityForResult(intent, requestCodeFor(ICMPInteractionActivity.class));
            }
        } else {
            runCloseStep(CloseStep.CLOSE_SOFTWARE_SESSION);
        }
    }

    private void showCloseConfirmation() {
        YesNoDialog dialog = new YesNoDialog(CashOperationsActivity.this, R.string.cash_operations_a_msg_do_you_really_want_to_close_session, new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean dialogResult) {
                // isTrue treats a null answer as no, so dismissing the dialog stops the chain
                // before anything is printed.
                if (BooleanUtils.isTrue(dialogResult)) {
                    runCloseStep(CloseStep.PRINT_X_REPORT);
                }
            }
        });
        dialog.show();
    }

    private void printXReport() {
        final AppSettings settings = AppSettings.getInstance();
        stateManager.startOperation(getString(R.string.cash_operations_a_msg_waiting_for_close_session), new FprintOperationController.OperationCallback() {
            @Override
            public OperationResult execute() {
                // The result starts as OK, so with X report printing turned off the chain moves on
                // to the Z report without touching the device.
                OperationResult result = new OperationResult();
                result.resultCode = ResultCode.PE_RES_OK;
                if (settings.isPrintXReportBeforeClosingSoftwareSession()) {
                    result = engineState.getKkm().printXReport();
                    if (result.resultCode == ResultCode.PE_RES_OK) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, getString(R.string.registered_event_xreport_text));
                    }
                }
                return result;
            }

            @Override
            public void onResult(OperationResult result) {
                // Any code other than OK goes to handleDeviceError, and the close chain stops here
                // with the session still open.
                switch (result.resultCode) {
                    case PE_RES_OK:
                        runCloseStep(CloseStep.PRINT_Z_REPORT);
                        break;
                    default:
                        handleDeviceError(result, OperationType.CASH_OPERATIONS);
                        break;
                }
            }
        });
    }

    private void printZReport() {
        final AppSettings settings = AppSettings.getInstance();
        stateManager.startOperation(getString(R.string.cash_operations_a_msg_waiting_for_close_session), new FprintOperationController.OperationCallback() {
            @Override
            public OperationResult execute() {
                OperationResult result = new OperationResult();
                result.resultCode = ResultCode.PE_RES_OK;
                // The Z report is printed only if the device reports OK and an open session. If
                // the device session is already closed, result is the OK date-time result, so the
                // chain continues without a Z report. A failed read passes its error on.
                if (settings.isPrintZReportBeforeClosingSoftwareSession()) {
                    DateTimeResult dateTimeResult = engineState.getKkm().readDateTimeResult();
                    result = dateTimeResult;
                    if (dateTimeResult.resultCode == ResultCode.PE_RES_OK && dateTimeResult.sessionOpened) {
                        result = engineState.getKkm().printZReport();
                        if (result.resultCode == ResultCode.PE_RES_OK) {
                            EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, getString(R.string.registered_event_zreport_text));
                            // After a successful Z report the event is journaled and then the cash
                            // drawer is opened in the background.
                            CashDrawer.openInBackground(getContext(), engineState.getKkm());
                        }
                    }
                }
                return result;
            }

            @Override
            public void onResult(OperationResult result) {
                switch (result.resultCode) {
                    case PE_RES_OK:
                    // This device code is treated like success, so the chain goes on to the
                    // payment terminal step. Any other non-OK code stops the chain in
                    // handleDeviceError.
                    case PE_ERR_DATETIME_SYNC_NOT_ALLOWED:
                        runCloseStep(CloseStep.CLOSE_SESSION_IN_PAYMENT_TERMINAL);
                        break;
                    default:
                        handleDeviceError(result, OperationType.CASH_OPERATIONS);
                        break;
                }
            }
        });
    }

    /**
     * At this point the device and terminal steps are done, and the software session is closed
     * without any further check before the chain moves to export.
     */
    private void closeSoftwareSession() {
        engineState.closeSoftwareSession();

        showMessageById(R.string.cash_operations_a_msg_session_closed);
        runCloseStep(CloseStep.EXPORT_DOCUMENTS);
    }

    private void ensureReady() {
        // With export turned off, the chain goes straight to cleaning documents.
        if (AppSettings.getInstance().isExportDocumentsAfterClosingSoftwareSession()) {
            exportDocuments();
        } else {
            runCloseStep(CloseStep.THIN_DOCUMENTS);
        }
    }

    private void exportDocuments() {
        ExchangeDateFilter periodFilter = new ExchangeDateFilter();
        // The export period is the range the settings define for shift closing.
        periodFilter.setMode(AppSettings.getInstance().getClosingSoftwareSessionExportRange());
        new ExportDocumentsTask(this, periodFilter, new ScopedLogger(OperationType.CLOSE_SESSION_EXCHANGE, true), exchangeHandler) {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The task's result is shown as a string. Cleaning follows whatever message the
                // export returns, so the export outcome does not stop the chain.
                showMessage((String) result);
                runCloseStep(CloseStep.THIN_DOCUMENTS);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the two payment terminal screens are handled here. Unless the screen
        // returned OK with a user_auth extra of operation type 5, the chain goes straight on to
        // closing the software session, so a cancelled terminal screen does not block the close.
        if (requestCode == requestCodeFor(ICMPInteractionActivity.class) || requestCode == requestCodeFor(PaySystemInteractionActivity.class)) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Object extra = data.getExtras().get("user_auth");
                PaymentAuth paymentAuth = (PaymentAuth) extra;
                if (paymentAuth != null) {
                    switch (paymentAuth.operType) {
                        case 5:
                            handleBankOperationResult(paymentAuth);
                            return;
                    }
                }
            }
            runCloseStep(CloseStep.CLOSE_SOFTWARE_SESSION);
        }
    }

    private void handleBankOperationResult(PaymentAuth paymentAuth) {
        // A failed terminal close shows the error and asks the user. Yes retries the terminal
        // step; no or a null answer journals the error and closes the software session anyway.
        if (!paymentAuth.isSuccessful()) {
            {
                final StringBuilder closeSessionErrorString = new StringBuilder();
                closeSessionErrorString.append(getString(R.string.cash_operations_a_bank_operation_error_prefix));
                // Example: with no description and error code 12, the text reads prefix, the
                // unknown-error text, then " (12).", and the dialog adds the suffix.
                if (paymentAuth.errorDescription == null) {
                    closeSessionErrorString.append(getString(R.string.pay_system_unknown_error));
                } else {
                    closeSessionErrorString.append(paymentAuth.errorDescription);
                }
                if (paymentAuth.errorCode != null) {
                    closeSessionErrorString.append(" (");
                    closeSessionErrorString.append(paymentAuth.errorCode);
                    closeSessionErrorString.append(").");
                }
                YesNoDialog yesNoDialog = new YesNoDialog(this, closeSessionErrorString.toString()
                        + getString(R.string.cash_operations_a_bank_operation_error_suffix), new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean dialogResult) {
                        if (BooleanUtils.isTrue(dialogResult)) {
                            runCloseStep(CloseStep.CLOSE_SESSION_IN_PAYMENT_TERMINAL);
                        } else {
                            EventJournal.logEvent(LogLevel.ERROR, OperationType.CASH_OPERATIONS, closeSessionErrorString.toString());
                            runCloseStep(CloseStep.CLOSE_SOFTWARE_SESSION);
                        }
                    }
                });
                yesNoDialog.show();
            }
        } else {
            // On success the terminal close is journaled and the chain proceeds.
            EventJournal.logEvent(LogLevel.INFO, OperationType.CASH_OPERATIONS, getString(R.string.registered_event_payment_terminal_close_session));
            runCloseStep(CloseStep.CLOSE_SOFTWARE_SESSION);
        }
    }

    @Override
    protected boolean isEditMode() {
        boolean canSell = performOperation(UserRight.CASH_OPERATIONS_SELL);
        canPayback = performOperation(UserRight.CASH_OPERATIONS_PAYBACK);
        canPaybackBySum = performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM);
        boolean canOpenSession = performOperation(UserRight.CASH_OPERATIONS_OPEN_SESSION);
        boolean canCloseSession = performOperation(UserRight.CASH_OPERATIONS_CLOSE_SESSION);
        boolean canUseCashDrawer = performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME) || performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME);
        boolean canUsePaymentTerminal = performOperation(UserRight.CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION);

        buttonSell.setEnabled(canSell);
        buttonPayback.setEnabled(canPayback || canPaybackBySum);
        buttonOpenSession.setEnabled(canOpenSession);
        buttonCloseSession.setEnabled(canCloseSession);
        buttonCashDrawer.setEnabled(canUseCashDrawer);
        buttonPaymentTerminalOperations.setEnabled(canUsePaymentTerminal && engineState.isPaymentTerminalAvailable());
        return
                canSell || canPayback || canPaybackBySum || canOpenSession || canCloseSession || canUseCashDrawer || canUsePaymentTerminal;
    }

    @Override
    protected void onInject(AppComponent appComponent) {
        appComponent.activityComponent().inject(this);
    }

    /**
     * Steps of the shift-closing chain in the order they run; runCloseStep dispatches them, and
     * START falls through to SHOW_CONFIRMATION_DIALOG.
     */
    private enum CloseStep {
        START,
        SHOW_CONFIRMATION_DIALOG,
        PRINT_X_REPORT,
        PRINT_Z_REPORT,
        CLOSE_SESSION_IN_PAYMENT_TERMINAL,
        CLOSE_SOFTWARE_SESSION,
        EXPORT_DOCUMENTS,
        THIN_DOCUMENTS,
    }
}
