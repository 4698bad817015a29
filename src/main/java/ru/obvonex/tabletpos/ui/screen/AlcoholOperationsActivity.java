/*
 * Shows a menu screen of alcohol-related operations: four buttons, each of which opens another
 * activity. Clicks are wired in onBindControls, while isEditMode enables each button from the
 * current user's rights and reports whether any of them is usable.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisCatalogsActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisDocumentsActivity;
import ru.obvonex.tabletpos.ui.activities.OpenTareActivity;

public class AlcoholOperationsActivity extends AbstractActivity {
    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alcohol_operations);
    }

    @Override
    protected void onBindControls() {
        // Each listener only starts the target activity through the inherited launchActivity;
        // whether a button can be pressed is decided by isEditMode.
        buttonEgaisDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlcoholOperationsActivity.this.launchActivity(EgaisDocumentsActivity.class);
            }
        });

        buttonEgaisCatalogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlcoholOperationsActivity.this.launchActivity(EgaisCatalogsActivity.class);
            }
        });

        buttonOpenTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlcoholOperationsActivity.this.launchActivity(OpenTareActivity.class);
            }
        });

        buttonAlcoholReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AlcoholReportActivity lives in this same package, hence no import.
                AlcoholOperationsActivity.this.launchActivity(AlcoholReportActivity.class);
            }
        });
    }

    /**
     * Groups the rights per button: documents needs any of five EGAIS rights, catalogs any of
     * three, and the other two buttons need one right each. With || short-circuiting, later rights
     * in a group are not checked once one grants access. For example, a user holding only
     * CASH_OPERATIONS_OPEN_TARE gets only buttonOpenTare enabled and a return of true, while a
     * user with none of these rights gets all four buttons disabled and false.
     */
    @Override
    protected boolean isEditMode() {
        boolean hasEgaisDocs =
                performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ACCEPT) ||
                        performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF) ||
                        performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN) ||
                        performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT) ||
                        performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON);

        boolean hasEgaisCatalogs = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST);

        boolean hasOpenTare = performOperation(UserRight.CASH_OPERATIONS_OPEN_TARE);

        boolean hasAlcoholReport = performOperation(UserRight.MANAGEMENT_REPORTS_ALCOHOL_REPORT);

        buttonEgaisDocuments.setEnabled(hasEgaisDocs);
        buttonEgaisCatalogs.setEnabled(hasEgaisCatalogs);
        buttonOpenTare.setEnabled(hasOpenTare);
        buttonAlcoholReport.setEnabled(hasAlcoholReport);

        return hasEgaisDocs || hasEgaisCatalogs || hasOpenTare || hasAlcoholReport;
    }

    // ========= Controls =========

    @Bind(R.id.button_egais_documents) Button buttonEgaisDocuments;
    /**
     * These button fields are package-private so that AlcoholOperationsActivity$$ViewBinder can
     * assign and clear them directly.
     */
    @Bind(R.id.button_egais_catalogs) Button buttonEgaisCatalogs;
    @Bind(R.id.button_open_tare) Button buttonOpenTare;
    @Bind(R.id.button_alcohol_report) Button buttonAlcoholReport;
}
