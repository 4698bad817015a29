/*
 * Hub screen for commodity operations: five buttons each open one operations screen, and each
 * button is enabled only when the current user holds at least one matching right. isEditMode
 * checks those rights and sets the buttons' enabled state, and onBindControls wires the clicks.
 * onPostInit can jump straight into a sub-screen when the activity was started to restore an
 * interrupted session. Every sub-screen is started for a result, with a request code that
 * requestCodeFor gives for its class.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptAndRevaluationActivity;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.InventoriesListActivity;
import ru.obvonex.tabletpos.ui.activities.ReturnActivity;
import ru.obvonex.tabletpos.ui.activities.WriteOffActivity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Товарные операции
 */
public class CommoditiesOperationsActivity extends AbstractActivity {

    /**
     * Filled by the generated ViewBinder from these layout ids; they are null after unbind.
     */
    @Bind(R.id.button_accept_and_revaluation) Button buttonAcceptAndRevaluation;
    @Bind(R.id.button_database) Button buttonDatabase;
    @Bind(R.id.button_inventory) Button buttonInventory;
    @Bind(R.id.button_return) Button buttonReturn;
    @Bind(R.id.button_write_off) Button buttonWriteOff;

    @Override
    protected void onPostInit() {
        // Restore runs once: the flag is cleared at the end whether or not a screen was started.
        if (hasRestoreExtra) {
            BaseActivity.RestoreSessionInfo restoreSessionInfo = getRestoreSessionInfo();
            Class activity = null;
            // The restore is dropped when the info is missing or the user lacks its stored
            // permissions; activity then stays null and nothing is started.
            if (restoreSessionInfo != null && performOperations(restoreSessionInfo.permissions)) {
                switch (restoreSessionInfo.source) {
                    // Write-off and return resume in the activity class saved with the session,
                    // while accept and revaluation share one screen; any other source leaves
                    // activity null.
                    case WRITE_OFF:
                    case RETURN:
                        activity = restoreSessionInfo.activityClass;
                        break;
                    case ACCEPT:
                        activity = AcceptAndRevaluationActivity.class;
                        break;
                    case REVALUATION:
                        activity = AcceptAndRevaluationActivity.class;
                        break;
                    case INVENTORY:
                        activity = InventoriesListActivity.class;
                        break;
                }
            }

            if (activity != null) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, activity);
                // The target screen receives the whole session info under this extra key.
                intent.putExtra("EXTRA_IN_RESTORE_SESSION_INFO", restoreSessionInfo);
                startActivityForResult(intent, requestCodeFor(activity));
            }
            hasRestoreExtra = false;
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commodities_operations);
    }

    @Override
    protected void onBindControls() {
        // Clicks only start the screens; a button disabled in isEditMode fires no click, so the
        // rights check there is what gates each screen.
        buttonDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, BalanceDatabaseActivity.class);
                startActivityForResult(intent, requestCodeFor(BalanceDatabaseActivity.class));
                // Only the database button also reports an event, through
                // MoneyFormatter.reportMetricaEventWithKey.
                MoneyFormatter.reportMetricaEventWithKey(CommoditiesOperationsActivity.this, "Нажатие кнопок", "Список товаров");
            }
        });
        buttonInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, InventoriesListActivity.class);
                startActivityForResult(intent, requestCodeFor(InventoriesListActivity.class));
            }
        });
        buttonAcceptAndRevaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, AcceptAndRevaluationActivity.class);
                startActivityForResult(intent, requestCodeFor(AcceptAndRevaluationActivity.class));
            }
        });
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, ReturnActivity.class);
                startActivityForResult(intent, requestCodeFor(ReturnActivity.class));
            }
        });
        buttonWriteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommoditiesOperationsActivity.this, WriteOffActivity.class);
                startActivityForResult(intent, requestCodeFor(WriteOffActivity.class));
            }
        });
    }

    @Override
    protected boolean isEditMode() {
        // Each button is enabled when the user holds any one right of its group; for example, a
        // user with only COMMODITIES_OPERATIONS_INVENTORY_CREATE gets just the inventory button
        // enabled, and the method returns true.
        boolean workedAcceptRights = performOperation(UserRight.COMMODITIES_OPERATIONS_ACCEPT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_REVALUATION_JOURNAL);
        boolean workedDatabaseRights = performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT);
        boolean workedInventoryRights = performOperation(UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_CREATE);
        boolean workedReturnRights = performOperation(UserRight.COMMODITIES_OPERATIONS_RETURN);
        boolean workedWriteOff = performOperation(UserRight.COMMODITIES_OPERATIONS_WRITE_OFF);

        buttonAcceptAndRevaluation.setEnabled(workedAcceptRights);
        buttonDatabase.setEnabled(workedDatabaseRights);
        buttonInventory.setEnabled(workedInventoryRights);
        buttonReturn.setEnabled(workedReturnRights);
        buttonWriteOff.setEnabled(workedWriteOff);

        // Returns false only when all five groups are denied, that is, when every button is
        // disabled.
        return workedAcceptRights
                || workedInventoryRights
                || workedReturnRights
                || workedDatabaseRights
                || workedWriteOff;
    }

}
