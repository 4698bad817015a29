/*
 * Builds the rows of the consolidated sales report: a title, the period, cash, cashless and total
 * summary lines, a spacer, a column header and one row per amount record from the cursor. When
 * withDate is set, a leading date column is added to both the header and every data row. The base
 * exporter calls buildRows on each export and formats the result.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.report.record.AmountRecord;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Сводный Отчет о продажах
 */
public class ConsolidatedSalesReport extends ReportExporter {

    /**
     * May be null; each of the three summary lines then shows "-".
     */
    private AmountRecord summary;
    private Cursor2<AmountRecord> rows;

    /**
     * The period and withDate are stored only for buildRows. The cursor is held as given and read
     * only during an export.
     */
    public ConsolidatedSalesReport(
            Context context, EngineFacade dataSource, ExportListener listener, DateIntervalFilter period, boolean withDate, AmountRecord summary, Cursor2<AmountRecord> rows) {
        super(context, dataSource, listener);
        this.rows = rows;
        this.summary = summary;
        // Формируемые конструктором поля
        this.period = period;
        this.withDate = withDate;
    }

    private DateIntervalFilter period;
    private boolean withDate;

    @Override
    protected List<ReportRow> buildRows() {
        List<ReportRow> result = new LinkedList<>();
        // Имя
        ReportRow r = new ReportRow();
        r.addText(context.getResources().getString(R.string.report_name_consolidated_sales_text));
        result.add(r);
        // Период
        r = new ReportRow();
        // The period must be non-null. Its start and end dates fill the template in that order.
        r.addText(String.format(context.getResources().getString(R.string.consolidated_sales_report_a_head_date_interval_template),
                DateUtils.formatDateDefault(period.getDateFrom()),
                DateUtils.formatDateDefault(period.getDateTo())));
        result.add(r);
        // Итог наличными
        r = new ReportRow();
        // Each summary figure goes into its own localized template, so its label and placement
        // come from the resources.
        r.addText(String.format(context.getResources().getString(R.string.consolidated_sales_report_a_head_total_cash_template), summary != null
                        ? MoneyFormatter.formatPlainCents(summary.cash)
                        : "-"
        ));
        result.add(r);
        // Итог безналичными
        r = new ReportRow();
        r.addText(String.format(context.getResources().getString(R.string.consolidated_sales_report_a_head_total_cashless_template), summary != null
                        ? MoneyFormatter.formatPlainCents(summary.cashless)
                        : "-"
        ));
        result.add(r);
        // Итог всего
        r = new ReportRow();
        r.addText(String.format(context.getResources().getString(R.string.consolidated_sales_report_a_head_total_sum_template), summary != null
                        ? MoneyFormatter.formatPlainCents(summary.total)
                        : "-"
        ));
        result.add(r);
        // Отступ
        r = new ReportRow();
        // A single empty cell gives a blank line before the table header.
        r.addText("");
        result.add(r);

        r = new ReportRow();
        // This condition must match the one in the data loop, or the date header will not line up
        // with the data cells.
        if (withDate) {
            r.addText(context.getResources().getString(R.string.consolidated_sales_report_a_header_date_text));
        }
        r.addText(context.getResources().getString(R.string.consolidated_sales_report_a_header_cash_text));
        r.addText(context.getResources().getString(R.string.consolidated_sales_report_a_header_cashless_text));
        r.addText(context.getResources().getString(R.string.consolidated_sales_report_a_header_total_text));
        result.add(r);

        // The cursor is rewound before reading, so repeated exports each start from the first
        // record.
        rows.moveToBeforeFirst();
        while (rows.hasNext()) {
            r = new ReportRow();


            AmountRecord as = rows.next();
            if (withDate) {
                // A missing date gives an empty cell instead of stopping the row.
                r.addText(as.date != null ? DateUtils.formatDateDefault(as.date) : "");
            }
            // Unlike the date, the amount fields are formatted without a null check.
            r.addNumber(MoneyFormatter.formatPlainCents(as.cash)); // Продажи наличными
            r.addNumber(MoneyFormatter.formatPlainCents(as.cashless)); // Продажи безналичными
            r.addNumber(MoneyFormatter.formatPlainCents(as.total)); // Итоги

            result.add(r);
        }

        return result;
    }

}
