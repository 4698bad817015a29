/*
 * Menu screen for six management reports. Each button sends an analytics event naming its report,
 * then opens the matching report activity for a result. isEditMode turns each button on or off
 * according to the user's rights and reports whether any report is allowed. The buttons are
 * injected through @Bind by the view binder above, so both onBindControls and isEditMode need the
 * binding to have happened before they run.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import java.util.HashMap;
import java.util.Map;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ManagementReportsActivity extends AbstractActivity {
    /**
     * These fields are package-private because the binder class writes them directly. A renamed
     * field or id has to match the binder's assignments.
     */
    @Bind(R.id.button_stock_report)
    Button buttonStockReport;
    @Bind(R.id.button_procurement_report)
    Button buttonProcurementReport;
    @Bind(R.id.button_sales_report)
    Button buttonSalesReport;
    @Bind(R.id.button_consolidated_sales_report)
    Button buttonConsolidatedSalesReport;
    @Bind(R.id.button_gross_profit_report)
    Button buttonGrossProfitReport;
    @Bind(R.id.button_commodities_movements_report)
    Button buttonCommoditiesMovementsReport;

    /**
     * One map shared by all six click handlers. Each handler clears it and then puts a single
     * entry, so every event carries only the report that was clicked. Click handlers run on the
     * main thread one at a time, so two handlers never fill the map at once.
     */
    private Map<String, Object> reportParams = new HashMap<String, Object>();

    /**
     * Nothing extra to set up after init on this screen.
     */
    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        // The layout has to contain all six button ids. Otherwise the required lookups in the
        // binder fail.
        setContentView(R.layout.activity_management_reports);
    }

    @Override
    protected void onBindControls() {
        // The six listeners share one pattern: reset the params, record which report was chosen,
        // send the event under the same event name, then start the report screen. The request code
        // comes from requestCodeFor with the target class, so each report screen gets its own
        // code.
        buttonStockReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the same in all six handlers. Clearing first keeps the map at exactly
                // one entry no matter what was put before.
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Отчёт остатки в ценах реализации");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                final Intent intent = new Intent(ManagementReportsActivity.this, StockReportActivity.class);
                startActivityForResult(intent, requestCodeFor(StockReportActivity.class));
            }
        });

        buttonProcurementReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Отчёт по закупкам");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                final Intent intent = new Intent(ManagementReportsActivity.this, ProcurementReportActivity.class);
                startActivityForResult(intent, requestCodeFor(ProcurementReportActivity.class));
            }
        });

        buttonSalesReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Отчёт по продажам");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                final Intent intent = new Intent(ManagementReportsActivity.this, SalesReportActivity.class);
                startActivityForResult(intent, requestCodeFor(SalesReportActivity.class));
            }
        });

        buttonConsolidatedSalesReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Сводный отчёт по продажам");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                final Intent intent = new Intent(ManagementReportsActivity.this, ConsolidatedSalesReportActivity.class);
                startActivityForResult(intent, requestCodeFor(ConsolidatedSalesReportActivity.class));
            }
        });

        buttonGrossProfitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Отчёт по валовой прибыли");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                final Intent intent = new Intent(ManagementReportsActivity.this, GrossProfitReportActivity.class);
                startActivityForResult(intent, requestCodeFor(GrossProfitReportActivity.class));
            }
        });

        buttonCommoditiesMovementsReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportParams.clear();
                reportParams.put("Управленческие отчёты","Отчёт движение товаров");
                MoneyFormatter.reportMetricaEventWithParams(ManagementReportsActivity.this, "Отчёты", reportParams);

                // Same flow as the other five buttons, here for the commodities movements report.
                final Intent intent = new Intent(ManagementReportsActivity.this,
                        CommoditiesMovementsReportActivity.class);
                startActivityForResult(intent, requestCodeFor(CommoditiesMovementsReportActivity.class));
            }
        });
    }

    /**
     * Asks performOperation about each of the six report rights and enables only the buttons the
     * user may use. A disabled button does not deliver clicks, so its report cannot be opened from
     * here. The result is the OR of all six. For example, if only the sales right is granted, only
     * the sales button is enabled and the method returns true. It returns false only when all six
     * rights are denied.
     */
    @Override
    protected boolean isEditMode() {
        // All six checks are stored before any setEnabled call. The OR at the end reads these
        // stored values, so short-circuiting cannot skip enabling or disabling any button.
        final boolean stockReportEnabled = performOperation(UserRight.MANAGEMENT_REPORTS_STOCK_REPORT);
        final boolean salesReportEnabled = performOperation(UserRight.MANAGEMENT_REPORTS_SALES_REPORT);
        final boolean consolidatedSalesReportEnabled = performOperation(UserRight.MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT);
        final boolean grossProfitReportEnabled = performOperation(UserRight.MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT);
        final boolean procurementReportEnabled = performOperation(UserRight.MANAGEMENT_REPORTS_PROCUREMENT_REPORT);
        final boolean commoditiesMovementsEnabled =
                performOperation(UserRight.MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT);

        buttonStockReport.setEnabled(stockReportEnabled);
        buttonSalesReport.setEnabled(salesReportEnabled);
        buttonConsolidatedSalesReport.setEnabled(consolidatedSalesReportEnabled);
        buttonGrossProfitReport.setEnabled(grossProfitReportEnabled);
        buttonProcurementReport.setEnabled(procurementReportEnabled);
        buttonCommoditiesMovementsReport.setEnabled(commoditiesMovementsEnabled);

        return stockReportEnabled ||
                salesReportEnabled ||
                consolidatedSalesReportEnabled ||
                grossProfitReportEnabled ||
                procurementReportEnabled ||
                commoditiesMovementsEnabled;
    }
}
