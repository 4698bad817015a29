/*
 * Prints the cash register's X and Z reports. Each button asks for a yes/no confirmation, records
 * an analytics event, and starts a device operation through stateManager. Execute runs the printer
 * call and onResult journals the event and reports errors. Before printing, the Z report reads the
 * device's date and time state and skips printing when no session is open. When
 * AppSettings.isNewOrderTaxes is on, the Z-report button text and messages use the close-session
 * wording instead. isEditMode enables each button according to the user's rights.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import java.util.HashMap;
import java.util.Map;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import org.apache.commons.lang3.BooleanUtils;

public class CashReportsActivity extends AbstractActivity {

    @Bind(R.id.button_x_report) Button buttonXReport;
    @Bind(R.id.button_z_report) Button buttonZReport;

    /**
     * One map is reused for both buttons, and it is cleared before each event so every event
     * carries exactly one entry.
     */
    private Map<String, Object> reportData = new HashMap<String, Object>();

    @Override
    protected void onPostInit() {
        loadData();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_reports);
    }

    @Override
    protected void onBindControls() {
        buttonXReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Printing starts only when the dialog returns true. BooleanUtils.isTrue treats
                // both null and false as a refusal.
                YesNoDialog dialog = new YesNoDialog(CashReportsActivity.this, R.string.cash_reports_a_x_report_msg,
                        new YesNoDialog.ResultCallback() {
                            @Override
                            public void onResult(Boolean value) {
                                if (BooleanUtils.isTrue(value)) {
                                    reportData.clear();
                                    reportData.put("Кассовые отчёты", "X отчёт");
                                    MoneyFormatter.reportMetricaEventWithParams(CashReportsActivity.this, "Отчёты", reportData);
                                    printXReport();
                                }
                            }
                        });
                dialog.show();
            }
        });

        buttonZReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation text, the button label and the progress message all switch on
                // the same isNewOrderTaxes setting.
                YesNoDialog dialog = new YesNoDialog(CashReportsActivity.this, (AppSettings.getInstance().isNewOrderTaxes() ?
                        R.string.cash_reports_a_close_session_report_msg : R.string.cash_reports_a_z_report_msg),
                        new YesNoDialog.ResultCallback() {
                            @Override
                            public void onResult(Boolean value) {
                                if (BooleanUtils.isTrue(value)) {
                                    reportData.clear();
                                    reportData.put("Кассовые отчёты", "Z отчёт");
                                    MoneyFormatter.reportMetricaEventWithParams(CashReportsActivity.this, "Отчёты", reportData);
                                    printZReport();
                                }
                            }
                        });
                dialog.show();
            }
        });
        buttonZReport.setText(AppSettings.getInstance().isNewOrderTaxes() ?
                R.string.cash_reports_a_button_close_session_report : R.string.cash_reports_a_button_zreport);
    }

    /**
     * Печать X отчёта
     */
    private void printXReport() {
        // The X report only reads data, so unlike the Z report it does not check the session first
        // or open the drawer.
        stateManager.startOperation(getString(R.string.cash_reports_a_waiting_for_frint_x_report),
                new FprintOperationController.OperationCallback() {
                    @Override
                    public OperationResult execute() {
                        return engineState.getKkm().printXReport();
                    }

                    @Override
                    public void onResult(OperationResult result) {
                        // A successful print is journaled, and then the result goes to
                        // handleDeviceError whatever its code.
                        if (result.resultCode == ResultCode.PE_RES_OK) {
                            EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                    getString(R.string.registered_event_xreport_text));
                        }
                        handleDeviceError(result, OperationType.REPORTS);
                    }
                });
    }

    /**
     * Печать Z отчёта
     */
    private void printZReport() {
        // The progress text follows the same setting as the Z button's label.
        stateManager.startOperation(getString(AppSettings.getInstance().isNewOrderTaxes() ?
                        R.string.cash_reports_a_waiting_for_frint_close_session_report :
                        R.string.cash_reports_a_waiting_for_frint_z_report),
                new FprintOperationController.OperationCallback() {
                    // Set in execute and read in onResult of this same callback instance. It stays
                    // false when the date and time read fails.
                    boolean sessionClosed;

                    @Override
                    public OperationResult execute() {
                        // The session state comes from the date and time read. A failed read is
                        // returned as is, so onResult passes that error to handleDeviceError.
                        DateTimeResult dateTimeResult = engineState.getKkm().readDateTimeResult();
                        if (dateTimeResult.resultCode == ResultCode.PE_RES_OK) {
                            // For example, a read that succeeds with sessionOpened false sets this
                            // to true, returns an OK result without printing, and onResult then
                            // shows the session-closed message instead of journaling.
                            sessionClosed = !dateTimeResult.sessionOpened;
                            if (sessionClosed) {
                                return new OperationResult(ResultCode.PE_RES_OK);
                            }
                            OperationResult result = engineState.getKkm().printZReport();
                            if (result.resultCode == ResultCode.PE_RES_OK) {
                                // The cash drawer opens only after the Z report prints
                                // successfully.
                                CashDrawer.openInBackground(getContext(), engineState.getKkm());
                            }
                            return result;
                        }
                        return dateTimeResult;
                    }

                    @Override
                    public void onResult(OperationResult result) {
                        // The Z report event is journaled only after a successful print.
                        if (!sessionClosed && (result.resultCode == ResultCode.PE_RES_OK)) {
                            EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                    getString(R.string.registered_event_zreport_text));
                        }
                        // The session-closed message takes the place of device error handling,
                        // because the OK result built in execute is not a device outcome.
                        if (sessionClosed) {
                            showMessageById(R.string.z_report_error_session_closed);
                        } else {
                            handleDeviceError(result, OperationType.REPORTS);
                        }
                    }
                });
    }

    private void loadData() {
    }

    @Override
    protected boolean isEditMode() {
        // Both rights are checked, so each button's enabled state can be set on its own.
        boolean xReport = performOperation(UserRight.CASH_REPORTS_X_REPORT);
        boolean zReport = performOperation(UserRight.CASH_REPORTS_Z_REPORT);

        buttonXReport.setEnabled(xReport);
        buttonZReport.setEnabled(zReport);

        // The screen is editable when at least one of the two reports is allowed.
        return xReport || zReport;
    }

}
