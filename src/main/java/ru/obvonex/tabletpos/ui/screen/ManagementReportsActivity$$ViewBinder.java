/*
 * Puts the six report buttons of ManagementReportsActivity into its fields when the activity is
 * bound, and clears those fields on unbind. ButterKnife's Finder looks up each id in the given
 * source. The quoted field text is used to name the field when an error is reported.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class ManagementReportsActivity$$ViewBinder<T extends ManagementReportsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every button follows the same two steps. findRequiredView fails if the layout has no view with
   * that id, and castView fails if the view is not a Button. The single local view is reused for
   * all six lookups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.button_stock_report, "field 'buttonStockReport'");
    target.buttonStockReport = (Button) finder.castView(view, R.id.button_stock_report, "field 'buttonStockReport'");
    view = (View) finder.findRequiredView(source, R.id.button_procurement_report, "field 'buttonProcurementReport'");
    target.buttonProcurementReport = (Button) finder.castView(view, R.id.button_procurement_report, "field 'buttonProcurementReport'");
    view = (View) finder.findRequiredView(source, R.id.button_sales_report, "field 'buttonSalesReport'");
    target.buttonSalesReport = (Button) finder.castView(view, R.id.button_sales_report, "field 'buttonSalesReport'");
    view = (View) finder.findRequiredView(source, R.id.button_consolidated_sales_report, "field 'buttonConsolidatedSalesReport'");
    target.buttonConsolidatedSalesReport = (Button) finder.castView(view, R.id.button_consolidated_sales_report, "field 'buttonConsolidatedSalesReport'");
    view = (View) finder.findRequiredView(source, R.id.button_gross_profit_report, "field 'buttonGrossProfitReport'");
    target.buttonGrossProfitReport = (Button) finder.castView(view, R.id.button_gross_profit_report, "field 'buttonGrossProfitReport'");
    view = (View) finder.findRequiredView(source, R.id.button_commodities_movements_report, "field 'buttonCommoditiesMovementsReport'");
    target.buttonCommoditiesMovementsReport = (Button) finder.castView(view, R.id.button_commodities_movements_report, "field 'buttonCommoditiesMovementsReport'");
  }

  /**
   * Sets every button field back to null so the activity no longer holds its views. Once this
   * runs, any handler that touches a button finds null.
   */
  @Override public void unbind(T target) {
    target.buttonStockReport = null;
    target.buttonProcurementReport = null;
    target.buttonSalesReport = null;
    target.buttonConsolidatedSalesReport = null;
    target.buttonGrossProfitReport = null;
    target.buttonCommoditiesMovementsReport = null;
  }
}
