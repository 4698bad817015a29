/*
 * Main menu screen of the app: it inflates a layout of seven section buttons plus a version label,
 * and each button starts its section with startActivityForResult using a request code from
 * requestCodeFor. When content is refreshed, the first pass logs the launch, activates the engine
 * state and may reschedule exchange. Every pass then looks in the session for an unfinished
 * document, offers a restore dialog for it, and resets the button labels. checkPrerequisites
 * enables each button only if the user holds at least one right from that button's array. Leaving
 * through the exit screen or receiving result code 102 finishes the activity and kills the
 * process.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.ui.activities.AcceptActivity;
import ru.obvonex.tabletpos.ui.activities.CardPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CardSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CashPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.EditRevaluationDocumentActivity;
import ru.obvonex.tabletpos.ui.activities.ExternalServiceActivity;
import ru.obvonex.tabletpos.ui.activities.ExternalServicePaymentActivity;
import ru.obvonex.tabletpos.ui.activities.InventoryActivity;
import ru.obvonex.tabletpos.ui.activities.InventoryResultActivity;
import ru.obvonex.tabletpos.ui.activities.ReturnActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.activities.WriteOffActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.dialog.RestoreSessionDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

import static ru.obvonex.tabletpos.engine.access.UserRight.*;

public class StartActivity extends BaseSmartActivity
{
    /**
     * Each rights array gates one button: the button is enabled if the user holds any listed
     * right. Some rights sit in more than one array (CASH_OPERATIONS_OPEN_TARE,
     * MANAGEMENT_REPORTS_ALCOHOL_REPORT, the EGAIS accept, write-off and return rights), so a
     * single right can enable several buttons.
     */
    private static final UserRight[] cashOperationRights = {
            CASH_OPERATIONS_SELL, CASH_OPERATIONS_PAYBACK, CASH_OPERATIONS_PAYBACK_BY_SUM,
            CASH_OPERATIONS_OPEN_SESSION, CASH_OPERATIONS_CLOSE_SESSION,
            CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME, CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME,
            CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION, CASH_OPERATIONS_OPEN_TARE
    };
    private static final UserRight[] egaisOperationRights = {
            COMMODITIES_OPERATIONS_EGAIS_ACCEPT, COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF,
            COMMODITIES_OPERATIONS_EGAIS_RETURN, COMMODITIES_OPERATIONS_EGAIS_MOVEMENT,
            COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON, COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST,
            COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST, COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST,
            COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC, CASH_OPERATIONS_OPEN_TARE, MANAGEMENT_REPORTS_ALCOHOL_REPORT
    };
    private static final UserRight[] commodityOperationRights = {
            COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD, COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT,
            COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE, COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE,
            COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT,
            COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL, COMMODITIES_OPERATIONS_INVENTORY_CREATE,
            COMMODITIES_OPERATIONS_INVENTORY_EDIT,
            COMMODITIES_OPERATIONS_ACCEPT,
            COMMODITIES_OPERATIONS_REVALUATION_JOURNAL,
            COMMODITIES_OPERATIONS_EGAIS_ACCEPT, COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF, COMMODITIES_OPERATIONS_EGAIS_RETURN,
            COMMODITIES_OPERATIONS_RETURN, COMMODITIES_OPERATIONS_WRITE_OFF
    };
    private static final UserRight[] reportRights = {
            CASH_REPORTS_X_REPORT, CASH_REPORTS_Z_REPORT,
            MANAGEMENT_REPORTS_STOCK_REPORT, MANAGEMENT_REPORTS_SALES_REPORT, MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT,
            MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT, MANAGEMENT_REPORTS_PROCUREMENT_REPORT,
            DOCUMENTS_JOURNAL, OPERATIONS_JOURNAL, MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT,
            MANAGEMENT_REPORTS_ALCOHOL_REPORT
    };
    private static final UserRight[] settingsRights = {
            SETTINGS_HARDWARE, SETTINGS_MAIN, SETTINGS_SESSION, SETTINGS_USERS, SETTINGS_DICTIONARIES,
            SETTINGS_EXCHANGE, SETTINGS_EGAIS
    };
    private static final UserRight[] serviceRights = {
            SERVICE_DATABASE, SERVICE_LICENSING, SERVICE_EXCHANGE, SERVICE_FEEDBACK
    };

    /**
     * Filled by StartActivity$$ViewBinder and set back to null by its unbind.
     */
    @Bind(R.id.button_cash_operations) Button buttonCashOperations;
    @Bind(R.id.button_alcohol_operations) Button buttonAlcoholOperations;
    @Bind(R.id.button_commodities_operations) Button buttonCommoditiesOperations;
    @Bind(R.id.button_reports) Button buttonReports;
    @Bind(R.id.button_settings) Button buttonSettings;
    @Bind(R.id.button_service) Button buttonService;
    @Bind(R.id.button_external_service) Button buttonExternalService;
    @Bind(R.id.version) TextView textVersion;

    /**
     * Instance flag, so the once-only launch work in refreshContent runs again if a new instance
     * of this activity is created.
     */
    private boolean launchLogged = false;

    @Override
    protected void initContent()
    {
        // inflate with a non-null root attaches the layout to arenaLayout and returns that root,
        // so inputView holds arenaLayout itself, not the inflated child.
        inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_start, arenaLayout);

        arenaLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareContent()
    {
        // Each section button starts its activity for a result with a per-class request code;
        // onActivityResult compares against requestCodeFor(ExitActivity.class) in the same way.
        buttonCashOperations.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, CashOperationsActivity.class);
                startActivityForResult(intent, requestCodeFor(CashOperationsActivity.class));
            }
        });

        buttonAlcoholOperations.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, AlcoholOperationsActivity.class);
                startActivityForResult(intent, requestCodeFor(AlcoholOperationsActivity.class));
            }
        });

        buttonCommoditiesOperations.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, CommoditiesOperationsActivity.class);
                startActivityForResult(intent, requestCodeFor(CommoditiesOperationsActivity.class));
            }
        });

        buttonReports.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, ReportsActivity.class);
                startActivityForResult(intent, requestCodeFor(ReportsActivity.class));
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routed through openSettings so that this button and the restore dialog's
                // settings action open the same screen.
                openSettings();
            }
        });

        buttonService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, ServiceActivity.class);
                startActivityForResult(intent, requestCodeFor(ServiceActivity.class));
            }
        });

        buttonExternalService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, ExternalServiceActivity.class);
                startActivityForResult(intent, requestCodeFor(ExternalServiceActivity.class));
            }
        });
    }

    @Override
    protected Integer getCaptionResId()
    {
        return R.string.start_a_screen_caption;
    }

    @Override
    protected void refreshContent()
    {
        // Logs the launch event, activates the engine and optionally reschedules exchange exactly
        // once per instance; the flag is set before the exchange step.
        if (!launchLogged)
        {
            EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, getString(R.string.registered_event_launch_text));
            engineState.activate();

            launchLogged = true;

            // Exchange is rescheduled only when auto exchange is enabled in the settings.
            if(AppSettings.getInstance().isAutoExchangeEnabled())
                ExchangeController.rescheduleExchange(this);
        }

        // Runs on every refresh, so the restore dialog can appear again each time this screen
        // refreshes while an unfinished document remains.
        ensureUserLoggedIn();

        updateButtonTexts();
    }

    /**
     * Picks at most one unfinished document to restore, according to the session UI mode. Any mode
     * other than the two cases handled leaves dialogInfo null, so no dialog is shown.
     */
    private void ensureUserLoggedIn()
    {
        RestoreDialogInfo dialogInfo = null;

        switch (sessionManager.getUiMode())
        {
            // The checks run in a fixed priority order: sell receipt, payback against a source,
            // payback by sum, write-off, return, accept, inventory, revaluation. Only the first
            // match is offered. For example, a sell receipt with 2 positions plus a pending
            // write-off offers only the sell restore.
            case NORMAL:
                // A payback receipt that has a source is restored as PAYBACK even when it has no
                // positions. Without a source, a payback receipt needs positions to be restored as
                // PAYBACK_BY_SUM.
                if (sessionManager.getSellReceipt().getPositionCount() > 0)
                    dialogInfo = buildCashSellRestore(sessionManager);
                else if(sessionManager.getPaybackReceipt().getSource() != null)
                    dialogInfo = buildCashPaybackRestore(sessionManager, OperationType.PAYBACK);
                else if(sessionManager.getPaybackReceipt().getPositionCount() > 0)
                    dialogInfo = buildCashPaybackRestore(sessionManager, OperationType.PAYBACK_BY_SUM);
                else if(sessionManager.getWriteOffCount() > 0)
                    dialogInfo = buildWriteOffRestore();
                else if(sessionManager.getReturnCount() > 0)
                    dialogInfo = buildReturnRestore();
                else if(sessionManager.getAcceptCount() > 0)
                    dialogInfo = buildAcceptRestore();
                else if(sessionManager.getInventoryCount() > 0)
                    dialogInfo = buildInventoryRestore(sessionManager);
                else if(sessionManager.getRevaluationCount() > 0)
                    dialogInfo = buildRevaluationRestore();
                break;
            // In this mode only receipts are restored, through the external service screen. A
            // payback receipt that has a source gives no dialog here.
            case NON_INTERACTIVE_RECEIPT:
                if (sessionManager.getSellReceipt().getPositionCount() > 0)
                    dialogInfo = buildExternalServiceRestore(OperationType.SELL, DocType.SELL);
                else if (sessionManager.getPaybackReceipt().getPositionCount() > 0 &&
                        sessionManager.getPaybackReceipt().getSource() == null)
                    dialogInfo = buildExternalServiceRestore(OperationType.PAYBACK_BY_SUM, DocType.PAYBACK);

        }
        if(dialogInfo != null)
            showRestoreDialog(dialogInfo);
    }

    @Override
    public void onBackPressed()
    {
        // Back opens ExitActivity for a result instead of finishing; onActivityResult closes the
        // app only when that screen returns RESULT_OK.
        Intent intent = new Intent(this, ExitActivity.class);
        startActivityForResult(intent, requestCodeFor(ExitActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result codes 101 and 102 are kept away from the base handler. 101 is neither passed on
        // nor handled here; 102 ends the app below.
        if (resultCode != 101 && resultCode != 102)
            super.onActivityResult(requestCode, resultCode, data);

        // закрываем приложение
        if (resultCode == 102)
        {
            // Result code 102 finishes the activity and kills the process no matter which child
            // activity returned it.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // закрываем приложение по "Выход из программы"
        if (requestCode == requestCodeFor(ExitActivity.class) && resultCode == RESULT_OK)
        {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void updateButtonTexts()
    {
        // Labels are set only once inputView has been set by initContent.
        if (inputView != null)
        {
            // Labels are parsed as HTML, so markup in the string resources is shown as styled text
            // rather than raw tags.
            buttonCommoditiesOperations.setText(Html.fromHtml(getString(R.string.start_a_button_commodities_operations)));
            buttonAlcoholOperations.setText(Html.fromHtml(getString(R.string.start_a_button_alcohol_operations)));
            buttonReports.setText(Html.fromHtml(getString(R.string.start_a_button_reports)));
            buttonCashOperations.setText(Html.fromHtml(getString(R.string.start_a_button_cash_operations)));
            buttonSettings.setText(Html.fromHtml(getString(R.string.start_a_button_settings)));
            buttonService.setText(Html.fromHtml(getString(R.string.start_a_button_service)));

            // The external service label comes from settings as plain text, the same header
            // checkPrerequisites requires to be non-empty.
            buttonExternalService.setText(AppSettings.getInstance().getExternalServiceHeader());

            textVersion.setText("4.8.0.17");
        }
    }

    /**
     * Enables each button when the user holds any right from its array; the external service
     * button needs EXTERNAL_SERVICE alone. For example, a user holding only
     * MANAGEMENT_REPORTS_ALCOHOL_REPORT gets the alcohol and reports buttons enabled and the rest
     * disabled. The method always returns true.
     */
    @Override
    protected boolean checkPrerequisites()
    {
        buttonCashOperations.setEnabled(hasAnyPermission(cashOperationRights));
        buttonAlcoholOperations.setEnabled(hasAnyPermission(egaisOperationRights));
        buttonCommoditiesOperations.setEnabled(hasAnyPermission(commodityOperationRights));
        buttonReports.setEnabled(hasAnyPermission(reportRights));
        buttonSettings.setEnabled(hasAnyPermission(settingsRights));
        buttonService.setEnabled(hasAnyPermission(serviceRights));
        buttonExternalService.setEnabled(hasPermission(EXTERNAL_SERVICE));

        // кнопка внешнего сервиса видна, только если заданы его заголовок и адрес
        AppSettings appSettings = AppSettings.getInstance();
        // The button is shown only when both the header and the URL are non-empty. Its enabled
        // state is still set above even when it is hidden.
        boolean displayButton = !appSettings.getExternalServiceHeader().isEmpty() &&
                !appSettings.getExternalServiceUrl().isEmpty();

        buttonExternalService.setVisibility(displayButton ? View.VISIBLE : View.GONE);

        return true;
    }

    @Override
    protected boolean redirectToStartIfPending()
    {
        // Sets redirectHandled and returns false, so no redirect is reported from this screen.
        redirectHandled = true;
        return false;
    }

    private void openSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, requestCodeFor(SettingsActivity.class));
    }

    /**
     * The restore button is enabled only when dialogInfo.allowed is true; the settings button
     * follows settingsRights. Cancelling goes through onBackPressed and so opens the exit screen.
     * The decline text comes from the DocType stored in mode.
     */
    private void showRestoreDialog(final RestoreDialogInfo dialogInfo)
    {
        RestoreSessionDialog restoreDlg = new RestoreSessionDialog(this);
        restoreDlg.setRestoreEnabled(dialogInfo.allowed);
        restoreDlg.setSettingsEnabled(hasAnyPermission(settingsRights));
        restoreDlg.setListener(new RestoreSessionDialog.RestoreListener()
        {
            @Override
            public void onRestore()
            {
                // Restore opens the section activity with the RestoreSessionInfo extra, using that
                // section's own request code.
                Intent intent = new Intent(StartActivity.this, dialogInfo.activityClass);
                intent.putExtras(dialogInfo.extras);
                startActivityForResult(intent, requestCodeFor(dialogInfo.activityClass));
            }

            @Override
            public void onSettings()
            {
                openSettings();
            }
        });
        restoreDlg.setCancelListener(new RestoreSessionDialog.CancelListener()
        {
            @Override
            public void onCancel()
            {
                onBackPressed();
            }
        });
        restoreDlg.show(dialogInfo.mode.getDeclineText());
    }

    /**
     * Always targets CashOperationsActivity with the sell right. When an action type is set and is
     * not EMPTY, the extra names a payment activity: CardSellPaymentActivity for a fiscal receipt,
     * CashSellPaymentActivity otherwise. With no action, the class in the extra is null.
     */
    private RestoreDialogInfo buildCashSellRestore(SessionState sessionManager)
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CashOperationsActivity.class;

        if(sessionManager.getActionType() != null && sessionManager.getActionType() != ActionType.EMPTY)
        {
            if (sessionManager.getSellReceipt().isFiscal())
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(CardSellPaymentActivity.class, new UserRight[]{CASH_OPERATIONS_SELL}, OperationType.SELL));
            else
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(CashSellPaymentActivity.class, new UserRight[]{CASH_OPERATIONS_SELL}, OperationType.SELL));
        }
        else
            dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                    new BaseActivity.RestoreSessionInfo(null, new UserRight[]{CASH_OPERATIONS_SELL}, OperationType.SELL));

        dialogInfo.allowed = hasPermission(CASH_OPERATIONS_SELL);
        dialogInfo.mode = DocType.SELL;
        return dialogInfo;
    }

    /**
     * Same structure as the sell restore for payback receipts. Both the required right and allowed
     * depend on operationType: PAYBACK uses CASH_OPERATIONS_PAYBACK, and any other value uses
     * CASH_OPERATIONS_PAYBACK_BY_SUM.
     */
    private RestoreDialogInfo buildCashPaybackRestore(SessionState sessionManager, OperationType operationType)
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CashOperationsActivity.class;
        if(sessionManager.getActionType() != null && sessionManager.getActionType() != ActionType.EMPTY)
        {
            if (sessionManager.getPaybackReceipt().isFiscal())
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(CardPaybackPaymentActivity.class,
                                new UserRight[]{operationType == OperationType.PAYBACK ? CASH_OPERATIONS_PAYBACK : CASH_OPERATIONS_PAYBACK_BY_SUM}, operationType));
            else
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(CashPaybackPaymentActivity.class,
                                new UserRight[]{operationType == OperationType.PAYBACK ? CASH_OPERATIONS_PAYBACK : CASH_OPERATIONS_PAYBACK_BY_SUM}, operationType));
        }
        else
            dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                    new BaseActivity.RestoreSessionInfo(null, new UserRight[]{operationType == OperationType.PAYBACK ? CASH_OPERATIONS_PAYBACK : CASH_OPERATIONS_PAYBACK_BY_SUM}, operationType));

        dialogInfo.allowed = hasPermission(operationType == OperationType.PAYBACK ? CASH_OPERATIONS_PAYBACK : CASH_OPERATIONS_PAYBACK_BY_SUM);
        dialogInfo.mode = DocType.PAYBACK;

        return dialogInfo;
    }

    /**
     * The write-off, return, accept and revaluation builders all open
     * CommoditiesOperationsActivity with one document activity and one right. allowed and the
     * extra check the same right.
     */
    private RestoreDialogInfo buildWriteOffRestore()
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CommoditiesOperationsActivity.class;
        dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                new BaseActivity.RestoreSessionInfo(WriteOffActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_WRITE_OFF}, OperationType.WRITE_OFF));

        dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_WRITE_OFF);
        dialogInfo.mode = DocType.WRITE_OFF;
        return dialogInfo;
    }

    private RestoreDialogInfo buildReturnRestore()
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CommoditiesOperationsActivity.class;
        dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                new BaseActivity.RestoreSessionInfo(ReturnActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_RETURN}, OperationType.RETURN));

        dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_RETURN);
        dialogInfo.mode = DocType.RETURN;
        return dialogInfo;
    }

    private RestoreDialogInfo buildAcceptRestore()
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CommoditiesOperationsActivity.class;
        dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                new BaseActivity.RestoreSessionInfo(AcceptActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_ACCEPT}, OperationType.ACCEPT));

        dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_ACCEPT);
        dialogInfo.mode = DocType.ACCEPT;
        return dialogInfo;
    }

    private RestoreDialogInfo buildRevaluationRestore()
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CommoditiesOperationsActivity.class;
        dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                new BaseActivity.RestoreSessionInfo(EditRevaluationDocumentActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_CREATE_REVALUATION}, OperationType.REVALUATION));

        // Revaluation restore is gated by COMMODITIES_OPERATIONS_CREATE_REVALUATION.
        dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_CREATE_REVALUATION);
        dialogInfo.mode = DocType.REVALUATION;
        return dialogInfo;
    }

    /**
     * Chooses the inventory target by the stored document id and the edit right. For example, a
     * stored id of 42 and a user with only VIEW_INVENTORY_JOURNAL gives InventoryResultActivity
     * with allowed true.
     */
    private RestoreDialogInfo buildInventoryRestore(SessionState sessionManager)
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = CommoditiesOperationsActivity.class;
        // When the stored id equals -1L, restore needs both the journal-view and create rights;
        // any other id follows the edit or view-only path below.
        if(sessionManager.getInventoryDocumentId() == -1L)
        {
            dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                    new BaseActivity.RestoreSessionInfo(InventoryActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL, COMMODITIES_OPERATIONS_INVENTORY_CREATE}, OperationType.INVENTORY));
            dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL) && hasPermission(COMMODITIES_OPERATIONS_INVENTORY_CREATE);
        }
        else
        {
            // Only the edit right picks the branch; allowed in that branch also needs the
            // journal-view right.
            if(hasPermission(COMMODITIES_OPERATIONS_INVENTORY_EDIT))
            {
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(InventoryActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL, COMMODITIES_OPERATIONS_INVENTORY_EDIT}, OperationType.INVENTORY));
                dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL) && hasPermission(COMMODITIES_OPERATIONS_INVENTORY_EDIT);
            }
            else
            {
                dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                        new BaseActivity.RestoreSessionInfo(InventoryResultActivity.class, new UserRight[]{COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL}, OperationType.INVENTORY));
                dialogInfo.allowed = hasPermission(COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL);
            }
        }
        dialogInfo.mode = DocType.INVENTORY;
        return dialogInfo;
    }

    /**
     * Used for receipts in non-interactive mode: opens ExternalServiceActivity, targets
     * ExternalServicePaymentActivity, and gates restore on EXTERNAL_SERVICE. The operation and doc
     * types come from the caller.
     */
    private RestoreDialogInfo buildExternalServiceRestore(OperationType opType, DocType docType)
    {
        RestoreDialogInfo dialogInfo = new RestoreDialogInfo();
        dialogInfo.activityClass = ExternalServiceActivity.class;
        dialogInfo.extras.putParcelable("EXTRA_IN_RESTORE_SESSION_INFO",
                new BaseActivity.RestoreSessionInfo(ExternalServicePaymentActivity.class, new UserRight[]{EXTERNAL_SERVICE}, opType));

        dialogInfo.allowed = hasPermission(EXTERNAL_SERVICE);
        dialogInfo.mode = docType;
        return dialogInfo;
    }

    /**
     * Holder passed from a builder to showRestoreDialog. Every builder sets activityClass, mode
     * and allowed. extras starts as a new empty Bundle per instance, and allowed defaults to
     * false.
     */
    private static class RestoreDialogInfo
    {
        public Class<? extends Activity> activityClass;
        public Bundle extras = new Bundle();
        public DocType mode;
        public boolean allowed = false;
    }
}
