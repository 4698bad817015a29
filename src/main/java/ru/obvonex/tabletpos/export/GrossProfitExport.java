/*
 * Builds the rows of a gross-profit report for the exporter base class. The output is a title,
 * lines for the active group and name filters, the procurement-price mode, the date interval,
 * three summary lines from a precomputed record, a blank line, a column header row and one row per
 * cursor record. The constructor reads the filter's settings into fields once. In
 * DATE_AND_COMMODITY grouping, buildRows and sumDay share the rows cursor: sumDay reads ahead to
 * total a day's profit, then moves the cursor back so the main loop resumes at the same record.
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
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.report.record.TaxRecord;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class GrossProfitExport extends ReportExporter {

    private GrossProfitReportFilter.ProcurementPriceMode procurementMode;
    /**
     * Detail records; buildRows rewinds this cursor before reading, and sumDay moves it forward
     * and back during the loop.
     */
    private Cursor2<TaxRecord> rows;
    private List<Long> groupIds;
    private boolean withoutParentGroup;
    private String nameFilter;
    private GrossProfitReportFilter.GroupByMode grouping;
    private DateIntervalFilter period;
    /**
     * Report-wide totals; when null, each of the three summary lines shows a dash instead of an
     * amount.
     */
    private TaxRecord summary;

    public GrossProfitExport(Context context, EngineFacade engine, ExportListener listener,
                             GrossProfitReportFilter filter, TaxRecord summary, Cursor2<TaxRecord> rows) {
        super(context, engine, listener);
        this.rows = rows;
        this.summary = summary;
        this.period = filter.getDateFilter();
        this.procurementMode = filter.getProcurementPriceMode();
        this.groupIds = filter.getCommodityGroups();
        this.withoutParentGroup = filter.isCommodityGroupsUngrouped();
        this.nameFilter = filter.getCommodityName();
        this.grouping = filter.getGroupByMode();
    }

    @Override
    protected List<ReportRow> buildRows() {
        List<ReportRow> result = new LinkedList<ReportRow>();
        ReportRow row = new ReportRow();
        row.addText(context.getResources().getString(R.string.report_name_gross_profit_text));
        result.add(row);

        // The filter heading and its lines appear only when a group list or a name filter is
        // non-empty; the procurement-mode and period lines below are always written.
        if (groupIds != null && !groupIds.isEmpty() ||
                nameFilter != null && !nameFilter.isEmpty()) {
            row = new ReportRow();
            row.addText(context.getResources().getString(R.string.gross_profit_report_a_filter_selections_text) + ":");
            result.add(row);

            if (groupIds != null && !groupIds.isEmpty()) {
                List<String> groupLine = new ArrayList<String>();
                for (Long groupId : groupIds) {
                    // Ids for which findById returns null are skipped, so the joined list can have
                    // fewer entries than groupIds.
                    Commodity commodity = CommodityManager.findById(groupId, true);
                    if (commodity != null) {
                        groupLine.add(commodity.toString());
                    }
                }
                // The without-parent-group label is appended after the resolved group names in the
                // same comma-separated line.
                if (withoutParentGroup) {
                    groupLine.add(context.getResources().getString(R.string.without_parent_group));
                }
                row = new ReportRow();
                row.addText(context.getResources().getString(R.string.gross_profit_report_a_filter_commodity_groups_text) + " " + StringUtils.join(groupLine, ", "));
                result.add(row);
            }

            if (nameFilter != null && !nameFilter.isEmpty()) {
                row = new ReportRow();
                row.addText(context.getResources().getString(R.string.gross_profit_report_a_filter_commodity_name_contains_text) + " " + nameFilter);
                result.add(row);
            }
        }

        row = new ReportRow();
        row.addText(context.getResources().getString(R.string.gross_profit_report_a_filter_procurement_price_text) + " " + procurementMode.toString());
        result.add(row);

        row = new ReportRow();
        row.addText(String.format(context.getResources().getString(R.string.gross_profit_report_a_head_date_interval_template),
                DateUtils.formatDateDefault(period.getDateFrom()),
                DateUtils.formatDateDefault(period.getDateTo())));
        result.add(row);


        ReportRow head = new ReportRow();
        // Summary figures come from the summary record, not from summing the rows cursor.
        String saleSum = summary != null ? MoneyFormatter.formatPlainCents(summary.saleSum) : "-";
        head.addText(String.format(context.getResources()
                .getString(R.string.gross_profit_report_a_head_sale_template), saleSum));
        result.add(head);

        head = new ReportRow();
        String procurementSum = summary != null ? MoneyFormatter.formatPlainCents(summary.procurementSum) : "-";
        head.addText(String.format(context.getResources()
                .getString(R.string.gross_profit_report_a_head_procurement_template), procurementSum));
        result.add(head);

        head = new ReportRow();
        String profitSum = summary != null ? MoneyFormatter.formatPlainCents(summary.profit) : "-";
        head.addText(String.format(context.getResources()
                .getString(R.string.gross_profit_report_a_head_proceeds_template), profitSum));
        result.add(head);

        head = new ReportRow();
        head.addText("");
        result.add(head);

        // The header must match the data row layout below: date, then code, name and quantity only
        // in DATE_AND_COMMODITY, then sale, procurement and profit, then a per-day total only in
        // DATE_AND_COMMODITY.
        ReportRow headerRow = new ReportRow();
        headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_date_text));

        if(grouping.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_code));
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_name));
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_quntity_text));
        }
        headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_sale_text));

        // Only the column title depends on the mode; the cells always come from
        // record.procurementSum.
        if(procurementMode.equals(GrossProfitReportFilter.ProcurementPriceMode.LAST_ACCEPT))
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_procurement_text));
        else
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_average_procurement_text));

        headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_header_proceeds_text));

        if(grouping.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY))
            headerRow.addText(context.getResources().getString(R.string.gross_profit_report_a_total_by_date));
        result.add(headerRow);

        // date holds the day of the current run of records and total its profit sum; both are
        // replaced only when a record falls on another calendar day.
        Date date = null;
        BigDecimal total  = null;

        rows.moveToBeforeFirst();
        while (rows.hasNext()) {
            ReportRow aRow = new ReportRow();
            TaxRecord record = rows.next();

            // Example: profits 10.00 and 5.00 on day 1, then 3.00 on day 2. The first record has
            // date null, so sumDay gives 15.00. The second record is on the same day and keeps
            // 15.00. The third starts day 2 and gets 3.00.
            if (date == null || !DateUtils.getStartOfDay(record.date).equals(DateUtils.getStartOfDay(date))) {
                // getPosition is taken right after next(), so sumDay starts from the record just
                // read.
                total = sumDay(rows.getPosition());
                date = record.date;
            }

            aRow.addText(record.date != null ? DateUtils.formatDateDefault(record.date) : "");

            if(grouping.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
                aRow.addText(record.commodity != null ? record.commodity.getCode() : "");
                aRow.addText(record.commodity != null ? record.commodity.getName() : "");
                aRow.addNumber(record.quantity != null ? MoneyFormatter.formatPlainInteger(record.quantity) : "");
            }

            aRow.addNumber(record.saleSum != null ? MoneyFormatter.formatPlainCents(record.saleSum) : "");
            aRow.addNumber(record.procurementSum != null ? MoneyFormatter.formatPlainCents(record.procurementSum) : "");
            aRow.addNumber(record.profit != null ? MoneyFormatter.formatPlainCents(record.profit) : "");

            // Every record of a day shows the same day total, repeated on each of its rows.
            if(grouping.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY))
                aRow.addNumber(total != null ? MoneyFormatter.formatPlainCents(total) : "");

            result.add(aRow);
        }
        return result;
    }

    /**
     * Sums profit over the consecutive records sharing the calendar day of the record at position.
     * It starts from that record's profit and skips later null profits. Returns null when grouping
     * is not DATE_AND_COMMODITY or no record exists at position.
     */
    private BigDecimal sumDay(int position){
        BigDecimal result = null;

        if(grouping.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
            TaxRecord current = rows.getItemAt(position);
            if (current != null) {
                Date date = current.date;
                result = current.profit;
                // Only adjacent records are added; the first record of another day ends the scan,
                // so a day whose records are not contiguous in the cursor gets separate totals.
                while (rows.hasNext()) {
                    TaxRecord next = rows.next();
                    if (next != null && DateUtils.getStartOfDay(next.date).equals(DateUtils.getStartOfDay(date))) {
                        result = next.profit != null ? result.add(next.profit) : result;
                    } else break;
                }
                // Moves the cursor back so the outer loop in buildRows continues from its own
                // record rather than from where this look-ahead stopped.
                rows.moveToPosition(position);
            }
        }
        return result;
    }
}
