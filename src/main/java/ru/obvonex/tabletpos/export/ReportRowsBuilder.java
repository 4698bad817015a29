/*
 * Builds the stock report as a list of rows for export. It starts with header rows that describe
 * the filter, the date and the totals, then a column title row, then one row per commodity read
 * from the cursor by index. The filter's group mode sets the layout. When grouping by commodity
 * group, each row gets the group's code and name in front and a group value at the end, and the
 * column title row gets the matching titles. Group records come from CommodityManager and group
 * values from the data source. Both are looked up again only when the group changes from one row
 * to the next.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.StockReportFilter;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ReportRowsBuilder extends ReportExporter {

    /**
     * The filter chooses the columns and which optional header rows appear. The commodities are
     * read in cursor order. totals may be null.
     */
    private StockReportFilter settings;
    private Cursor2<Commodity> commodities;
    private TotalsRecord totals;

    public ReportRowsBuilder(Context context, EngineFacade dataSource, ExportListener listener, Cursor2<Commodity> commodities, TotalsRecord totals, StockReportFilter settings) {

        super(context, dataSource, listener);
        // buildRows reads this inherited field to get the group values.
        this.dataSource = dataSource;
        this.commodities = commodities;
        this.totals = totals;
        this.settings = settings;
    }

    @Override
    protected List<ReportRow> buildRows() {
        List<ReportRow> rows = new LinkedList<ReportRow>();
        addHeaderRows(rows);
        BigDecimal isNotSoldInGroup = BigDecimal.ZERO;
        Commodity curGroup = null;

        for (int i = 0; i < commodities.getCount(); i++) {
            ReportRow row = new ReportRow();
            Commodity curCommodity = commodities.getItemAt(i);

            if (settings.getGroupMode() == StockReportFilter.StockGroupMode.GROUP_BY_COMMODITY_GROUP) {

                // The cached group is fetched again only when the parent id differs from it. A
                // commodity with no parent clears the cache. If findById returns null, curGroup
                // becomes null and the group cells are left empty.
                if (curCommodity.getParentId() != null && (curGroup == null || !curCommodity.getParentId().equals(curGroup.getId())))
                    curGroup = CommodityManager.findById(curCommodity.getParentId(), true);
                else if (curCommodity.getParentId() == null) {
                    curGroup = null;
                }

                // Empty strings keep the column count equal to the column title row even when
                // there is no group.
                row.addText(curGroup != null ? curGroup.getCode() : "");
                row.addText(curGroup != null ? curGroup.getName() : "");
            }

            row.addText(curCommodity.getCode());
            row.addText(curCommodity.getName());

            // For example, price 12.50 and quantity 3 give 37.50. Quantity is written as an
            // integer and the sum with cents.
            BigDecimal summ = MoneyMath.multiplyRounded(curCommodity.getPrice(), curCommodity.getQuantity());
            row.addNumber(MoneyFormatter.formatPlainInteger(curCommodity.getQuantity()));
            row.addNumber(MoneyFormatter.formatPlainCents(summ));

            if (settings.getGroupMode() == StockReportFilter.StockGroupMode.GROUP_BY_COMMODITY_GROUP) {
                Commodity prevItem = null;

                if (curGroup != null) {

                    if (i > 0) prevItem = commodities.getItemAt(i - 1);

                    // the group value is recalculated only when a new group starts
                    if (prevItem != null) {
                        // Example: items A and B in group g1, then C in group g2. A at index 0
                        // loads g1, B keeps that value, and C loads g2 because the item before it
                        // belongs to g1.
                        if (prevItem.getParentId() == null || !curGroup.getId().equals(prevItem.getParentId())) {
                            isNotSoldInGroup = dataSource.isNotSold(curGroup.getId());
                        }
                    } else {
                        isNotSoldInGroup = dataSource.isNotSold(curGroup.getId());
                    }
                } else {
                    // A row with no group loads the total balance only at index 0. A later row
                    // with no group repeats whatever value the row before it used.
                    if (i == 0) isNotSoldInGroup = dataSource.getTotalBalance();
                }
                row.addNumber(MoneyFormatter.formatPlainCents(isNotSoldInGroup));
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * Adds the report name, the type, an optional selection block, the date, the total balance,
     * the total sum and finally the column titles, in that order. settings.getName() and
     * getPriceFilter() must not be null, because they are dereferenced directly.
     */
    private void addHeaderRows(List<ReportRow> rows) {
        ReportRow row;

        row = new ReportRow();
        row.addText(context.getString(R.string.sr_a_export_header_report_name));
        rows.add(row);

        row = new ReportRow();
        row.addText(context.getString(R.string.sr_a_export_header_report_type));
        rows.add(row);

        // The selection caption appears when at least one of the three filters below is active, so
        // it always has at least one detail row under it.
        if ((settings.getCommodityGroups() != null && !settings.getCommodityGroups().isEmpty())
                || (settings.getPriceFilter().equals(StockReportFilter.PriceFilter.FILTER_ZERO_PRICE))
                || (!settings.getName().isEmpty())) {
            row = new ReportRow();
            row.addText(context.getString(R.string.sr_a_export_header_select));
            rows.add(row);
        }

        if (settings.getCommodityGroups() != null && !settings.getCommodityGroups().isEmpty()) {
            List<String> groups = new ArrayList<String>();
            for (Long id : settings.getCommodityGroups()) {
                // Group ids that no longer resolve are skipped without notice.
                Commodity item = CommodityManager.findById(id, true);
                if (item != null) {
                    groups.add(Commodity.displayName(item, item.getCode(), context));
                }
            }

            // This flag adds the "without parent group" label even when none of the listed ids
            // resolve.
            if (settings.isCommodityGroupsUngrouped()) {
                groups.add(context.getString(R.string.without_parent_group));
            }

            row = new ReportRow();
            row.addText(context.getString(R.string.sr_a_export_header_groups) + StringUtils.join(groups.toArray(), ", "));
            rows.add(row);
        }

        if (settings.getPriceFilter().equals(StockReportFilter.PriceFilter.FILTER_ZERO_PRICE)) {
            row = new ReportRow();
            row.addText(context.getString(R.string.sr_a_export_header_price) + context.getString(R.string.sr_a_export_header_price_zero));
            rows.add(row);
        }

        if (!settings.getName().isEmpty()) {
            row = new ReportRow();
            row.addText(context.getString(R.string.sr_a_export_header_commodity) + settings.getName());
            rows.add(row);
        }

        row = new ReportRow();
        // This is the export time, not a date taken from the filter.
        row.addText(context.getString(R.string.sr_a_export_header_date) + DateUtils.formatDateDefault(new Date()));
        rows.add(row);

        row = new ReportRow();
        // With no totals record at all, the boxed 0 is appended, so the row ends in "0". With a
        // record whose balance is null, it ends in "-". The sum row below follows the same rule.
        Object balanceValue = 0;
        if (totals != null) {
            if (totals.balance != null) {
                balanceValue = MoneyFormatter.formatPlainInteger(totals.balance);
            } else {
                balanceValue = "-";
            }
        }
        row.addText(context.getString(R.string.sr_a_export_header_total_balance) + balanceValue);
        rows.add(row);

        row = new ReportRow();
        Object summValue = 0;
        if (totals != null) {
            if (totals.summ != null) {
                summValue = MoneyFormatter.formatPlainCents(totals.summ);
            } else {
                summValue = "-";
            }
        }
        row.addText(context.getString(R.string.sr_a_export_header_total_summ) + summValue);
        rows.add(row);

        row = new ReportRow();
        // This row must match the cell order in buildRows: group code, group name, code, name,
        // quantity, sum, then group value.
        if (settings.getGroupMode() == StockReportFilter.StockGroupMode.GROUP_BY_COMMODITY_GROUP) {
            row.addText(context.getString(R.string.sr_a_export_header_column_group_code));
            row.addText(context.getString(R.string.sr_a_export_header_column_group_name));
        }
        row.addText(context.getString(R.string.sr_a_export_header_column_commodity_code));
        row.addText(context.getString(R.string.sr_a_export_header_column_commodity_name));
        row.addText(context.getString(R.string.sr_a_export_header_column_quantity));
        row.addText(context.getString(R.string.sr_a_export_header_column_summ));
        if (settings.getGroupMode() == StockReportFilter.StockGroupMode.GROUP_BY_COMMODITY_GROUP) {
            row.addText(context.getString(R.string.sr_a_export_header_column_group_summ));
        }
        rows.add(row);
    }
}
