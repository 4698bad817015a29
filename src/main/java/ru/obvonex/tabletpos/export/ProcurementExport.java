/*
 * Builds the rows of a procurement report from a document-record cursor and a filter. The output
 * is a header block with the title, the group and name filter lines, the period and a grand total
 * passed in by the caller. Then comes a column header row and one row per record. The filter's
 * group mode decides which columns appear: a date column and per-day total when it uses the date,
 * and code, name, quantity and sum when it uses commodities or commodity groups. Localized labels
 * are loaded once in the constructor.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;
import android.content.res.Resources;

import java.math.BigDecimal;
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
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.InformF1F2Xml;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ProcurementExport extends ReportExporter {
    private Cursor2<DocumentRecord> rows;
    private InformF1F2Xml filter;
    /**
     * Grand total for the header; buildRows declares a local total that shadows this field, and
     * addFilterHeader prints this one.
     */
    private BigDecimal total;

    private String headerName;
    private String filterHeader;
    private String groupFilterHeader;
    private String nameFilterHeader;
    private String periodHeader;
    private String intervalTemplate;
    private String totalHeader;
    private String dateHeader;
    private String codeHeader;
    private String nameHeader;
    private String quantityHeader;
    private String sumHeader;
    private String totalByDateHeader;
    private String withoutParentGroup;

    public ProcurementExport(Context context, EngineFacade engine, ExportListener listener,
                             Cursor2<DocumentRecord> rows, InformF1F2Xml filter, BigDecimal total) {
        super(context, engine, listener);
        this.rows = rows;
        this.filter = filter;
        this.total = total;

        // Every label is resolved here once and reused for each row.
        loadStrings();
    }

    private void loadStrings() {
        Resources resources = context.getResources();
        headerName = resources.getString(R.string.procurement_report_a_export_header_name);
        filterHeader = resources.getString(R.string.procurement_report_a_export_header_filter);
        groupFilterHeader = resources.getString(R.string.procurement_report_a_export_header_filter_by_group);
        nameFilterHeader = resources.getString(R.string.procurement_report_a_export_header_filter_name);
        periodHeader = resources.getString(R.string.procurement_report_a_export_header_period);
        intervalTemplate = resources.getString(R.string.procurement_report_a_date_interval_template);
        totalHeader = resources.getString(R.string.procurement_report_a_export_header_total);
        dateHeader = resources.getString(R.string.procurement_report_a_date);
        codeHeader = resources.getString(R.string.procurement_report_a_code);
        nameHeader = resources.getString(R.string.procurement_report_a_name);
        quantityHeader = resources.getString(R.string.procurement_report_a_quantity);
        sumHeader = resources.getString(R.string.procurement_report_a_sum);
        totalByDateHeader = resources.getString(R.string.procurement_report_a_total_by_date);
        withoutParentGroup = resources.getString(R.string.without_parent_group);
    }

    @Override
    protected List<ReportRow> buildRows() {
        InformF1F2Xml.ProcurementGroupMode mode = filter.getGroupMode();

        List<ReportRow> result = new LinkedList<ReportRow>();

        addFilterHeader(result);

        // Header cells follow the same mode checks, in the same order, as the data cells below, so
        // the columns line up.
        ReportRow headerRow = new ReportRow();
        if (mode.usesDate()) {
            headerRow.addText(dateHeader);
        }
        if (mode.usesCommodity() || mode.usesCommodityGroup()) {
            headerRow.addText(codeHeader);
            headerRow.addText(nameHeader);
            headerRow.addText(quantityHeader);
            headerRow.addText(sumHeader);
        }
        if (mode.usesDate()) {
            headerRow.addText(totalByDateHeader);
        }

        result.add(headerRow);

        Date date = null;
        // Running total of the current day; replaced each time a new day starts.
        BigDecimal total  = BigDecimal.ZERO;

        rows.moveToBeforeFirst();
        while (rows.hasNext()) {
            ReportRow aRow = new ReportRow();
            DocumentRecord record = rows.next();

            if (mode.usesDate()) {
                // A new day starts when the record's start of day differs from the last remembered
                // date, or on the first record.
                if (date == null || !DateUtils.getStartOfDay(record.date).equals(DateUtils.getStartOfDay(date))) {
                    date = record.date;
                    total = record.sum;
                    int position = rows.getPosition();
                    // The look-ahead adds later sums only while their date equals record.date
                    // exactly, stopping at the first one that differs. Example: 100.00 then two
                    // records at the same Date with 50.00 and 20.00 give 170.00.
                    while(rows.hasNext()) {
                        DocumentRecord subRec = rows.next();
                        if(record.date.equals(subRec.date)) {
                            total = MoneyMath.add(total, subRec.sum);
                        } else break;
                    }
                    // Rewinds to the record just read so the outer loop still emits a row for each
                    // record the look-ahead passed over.
                    rows.moveToPosition(position);
                }
                aRow.addText(DateUtils.formatDateDefault(record.date));
            }

            if (mode.usesCommodity() || mode.usesCommodityGroup()) {
                String code, name;
                // When the mode uses both, commodity code and name take precedence over the group
                // ones.
                if (mode.usesCommodity()) {
                    code = record.code;
                    name = record.name;
                } else {
                    code = record.groupCode;
                    // A group record with no group name is labelled without-parent-group; a null
                    // code becomes an empty cell.
                    name = record.groupName == null ? withoutParentGroup : record.groupName;
                }
                if (code == null) {
                    code = "";
                }
                aRow.addText(code);
                if (name == null) {
                    name = "";
                }
                aRow.addText(name);
                aRow.addNumber(MoneyFormatter.formatPlainInteger(record.quantity));
                aRow.addNumber(MoneyFormatter.formatPlainCents(record.sum));
            }

            if (mode.usesDate()) {
                aRow.addNumber(MoneyFormatter.formatPlainCents(total));
            }

            result.add(aRow);
        }
        return result;
    }

    /**
     * Writes the title, an optional filter block, the period, the grand total and a blank spacer
     * row ahead of the column header.
     */
    private void addFilterHeader(List<ReportRow> result) {
        ReportRow headerRow = new ReportRow();
        headerRow.addText(headerName);
        result.add(headerRow);

        List<Long> groupIds = filter.getCommodityGroupIds();
        String name = filter.getNameFilter();
        // The filter block is written when a group list exists, even an empty one, or when the
        // name is anything other than the empty string.
        if (groupIds != null || !"".equals(name)) {
            headerRow = new ReportRow();
            headerRow.addText(filterHeader);
            result.add(headerRow);

            if (groupIds != null) {
                headerRow = new ReportRow();
                List<String> groupLine = new LinkedList<String>();
                for (Long groupId : groupIds) {
                    Commodity commodity = CommodityManager.findById(groupId, true);
                    if (commodity != null) {
                        // Each resolved group is listed by displayName with its code; ids that do
                        // not resolve are left out.
                        groupLine.add(Commodity.displayName(commodity, commodity.getCode(), context));
                    }
                }
                // When isCommodityGroupsEnabled is true, the without-parent-group label is
                // appended after the resolved groups.
                if (filter.isCommodityGroupsEnabled()) {
                    groupLine.add(withoutParentGroup);
                }

                // The label and the joined names are concatenated with no separator added here.
                headerRow.addText(groupFilterHeader + StringUtils.join(groupLine.toArray(), ", "));
                result.add(headerRow);
            }

            if (!"".equals(name)) {
                headerRow = new ReportRow();
                headerRow.addText(nameFilterHeader + name);
                result.add(headerRow);
            }
        }

        headerRow = new ReportRow();
        DateIntervalFilter range = filter.getDateRange();
        String dateRange = String.format(intervalTemplate, DateUtils.formatDateDefault(range.getDateFrom()),
                DateUtils.formatDateDefault(range.getDateTo()));
        headerRow.addText(periodHeader + dateRange);
        result.add(headerRow);

        headerRow = new ReportRow();
        // Uses the total passed to the constructor, not a sum of the cursor rows.
        headerRow.addText(totalHeader + MoneyFormatter.formatPlainCents(total));
        result.add(headerRow);

        headerRow = new ReportRow();
        headerRow.addText("");
        result.add(headerRow);
    }
}
