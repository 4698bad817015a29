/*
 * Builds the rows of the commodity movements report from a filter, a prepared summary record and a
 * cursor of per-row records. The base exporter calls buildRows and passes the rows to the
 * formatter for the chosen format. The constructor reads each filter setting once and stores it in
 * a field. buildRows emits, in order, a title, optional selection lines, the period, the summary
 * balances, a blank spacer, a column header and one row per cursor record. The grouping mode adds
 * date and operation columns to the header and to every data row, so those two places must change
 * together.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.CommodityMovementsReportFilter;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.report.record.SaleRecord;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * Движение товаров.
 */
public class CommodityMovementsReport extends ReportExporter {

    //region ПОЛЯ

    private Cursor2<SaleRecord> rows;
    /**
     * May be null; each summary figure in the report header then shows "-" instead of a number.
     */
    private SaleRecord summary;

    //endregion ПОЛЯ
    //region КОНСТРУКТОР

    public CommodityMovementsReport(
            Context context, EngineFacade dataSource, ExportListener listener, CommodityMovementsReportFilter filter, SaleRecord summary,
            Cursor2<SaleRecord> rows) {
        // The base constructor stores the context, registers the XML and CSV formatters and loads
        // its strings, so the context must be usable here.
        super(context, dataSource, listener);
        this.rows = rows;
        this.summary = summary;
        // Фильтр
        period = filter.getInterval();
        groupIds = filter.getCommodityGroups();
        withoutParentGroup = filter.isCommodityGroupsUngrouped();
        selectionMode = filter.getSelectionMode();
        commodityFilter = filter.getSelectionStatement();
        // Compared with equals in buildRows, so it must be non-null. It decides whether the date
        // and operation columns appear.
        operationType = filter.getGroupMode();
    }

    //endregion КОНСТРУКТОР
    //region ПРОТЕКТЕД

    private DateIntervalFilter period;
    /**
     * Group ids are resolved to commodities only when rows are built, not here in the constructor.
     */
    private List<Long> groupIds;
    /**
     * Adds the "without parent group" label, but only when at least one group id is selected.
     */
    private boolean withoutParentGroup;
    private CommodityMovementsReportFilter.SelectionMode selectionMode;
    /**
     * The selection mode is read only when this text is non-empty.
     */
    private String commodityFilter;
    private CommodityMovementsReportFilter.MovementGroupMode operationType;

    /**
     * Rows are rebuilt on every export. The base class calls this method from a background task.
     */
    @Override
    protected List<ReportRow> buildRows() {
        // A LinkedList keeps the rows in insertion order, which is the order they are written to
        // the file.
        List<ReportRow> result = new LinkedList<>();

        // Название
        ReportRow r = new ReportRow();
        r.addText(context.getResources().getString(R.string.report_name_commodities_movements_text));
        result.add(r);
        // Ограничения
        if ((groupIds != null && !groupIds.isEmpty()) || (commodityFilter != null && !commodityFilter.isEmpty())) {
            // Заголовок выборки
            r = new ReportRow();
            // This selection header appears when either a group list or a text filter is present.
            r.addText(context.getResources().getString(R.string.commodities_movements_report_a_filter_selections_text) + ":");
            result.add(r);
            // Выбранные группы товаров
            if (groupIds != null && !groupIds.isEmpty()) {
                List<String> values = new ArrayList<>();
                for (Long gid : groupIds) {
                    // Ids with no matching commodity are skipped without a message. For example,
                    // with groups [5, 7] where only 5 resolves to "Drinks" and withoutParentGroup
                    // is true, the line reads the groups label followed by "Drinks, " and the
                    // without-parent-group label.
                    Commodity commodity = CommodityManager.findById(gid, true);
                    if (commodity != null) values.add(commodity.toString());
                }
                if (withoutParentGroup) {
                    values.add(context.getResources().getString(R.string.without_parent_group));
                }

                r = new ReportRow();
                r.addText(context.getResources().getString(R.string.commodities_movements_report_a_filter_commodity_groups_text) +
                        " " + StringUtils.join(values, ", "));
                result.add(r);
            }

            // Позиции отбираются по кодам или по наименованию
            if (commodityFilter != null && !commodityFilter.isEmpty()) {
                r = new ReportRow();
                // Only CODE is labelled as selection by code; any other mode is labelled as
                // selection by name. selectionMode must be non-null whenever the text filter is
                // non-empty.
                String mod = selectionMode.equals(CommodityMovementsReportFilter.SelectionMode.CODE)
                        ? context.getResources().getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_code)
                        : context.getResources().getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_name)
                        ;
                r.addText(mod + ": " + commodityFilter);
                result.add(r);
            }

        }

        // Период
        r = new ReportRow();
        // The interval template receives the formatted start date first and the end date second.
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_filter_period_text) + " " +
                String.format(context.getResources().getString(R.string.commodities_movements_report_a_date_interval),
                        DateUtils.formatDateDefault(period.getDateFrom()),
                        DateUtils.formatDateDefault(period.getDateTo())));
        result.add(r);
        // Остаток на начало
        r = new ReportRow();
        // The beginning balance is taken from the summary's price field and formatted as a plain
        // integer.
        String balanceInitial = summary != null ? MoneyFormatter.formatPlainInteger(summary.price) : "-";
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_beginning_remain_text) + ": " + balanceInitial);
        result.add(r);
        // Приход/расход
        r = new ReportRow();
        // Income comes from the tax field and outcome from the discount field. Both go into one
        // row as two separate cells.
        String debet = summary != null ? MoneyFormatter.formatPlainInteger(summary.tax) : "-";
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_income_text) + ": " + debet);
        String credit = summary != null ? MoneyFormatter.formatPlainInteger(summary.discount) : "-";
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_outcome_text) + ": " + credit);
        result.add(r);
        // Остаток на конец
        r = new ReportRow();
        // The ending balance comes from the summary's total field.
        String balanceFinal = summary != null ? MoneyFormatter.formatPlainInteger(summary.total) : "-";
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_ending_remain_text) + ": " + balanceFinal);
        result.add(r);
        // Отступ
        r = new ReportRow();
        // A single empty cell acts as a blank spacer line between the summary and the table.
        r.addText("");
        result.add(r);

        // Заголовок таблицы
        r = new ReportRow();
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_code));
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_name));
        // Date and operation headers are added only in COMMODITY_MOVEMENT_OPERATION mode. The same
        // check in the data loop must stay in step with this one, or the columns will shift.
        if (operationType.equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION)) {
            r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_date_text));
            r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_movement_operation_text));
        }
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_beginning_remain_text));
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_income_text));
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_outcome_text));
        r.addText(context.getResources().getString(R.string.commodities_movements_report_a_header_ending_remain_text));
        result.add(r);

        // Данные для таблицы
        rows.moveToBeforeFirst();
        // The cursor is rewound just before this loop, so every export reads all records from the
        // start.
        while (rows.hasNext()) {
            r = new ReportRow();
            // The code column is filled from the record's name. The name column uses the type's
            // name, or the "unknown" label when there is no type.
            SaleRecord sale = rows.next();
            // Код
            r.addText(sale.name != null ? sale.name : "");
            // Наименование
            r.addText(sale.type != null ? sale.type.getName() : context.getResources().getString(R.string.unknown));
            // The operation cell fills the template with the document type and number from the
            // category's header. Records without a category get the "other operation" label.
            if (operationType.equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION)) {
                // Дата движения
                r.addText(sale.date != null ? DateUtils.formatDateDefault(sale.date) : "");
                // Операция
                r.addText(sale.category != null
                        ? String.format(context.getResources().getString(R.string.commodities_movements_report_a_movement_operation_template),
                        sale.category.getHeader().getDocumentType().toString(), sale.category.getHeader().getNumber().toString())
                        : context.getResources().getString(R.string.commodities_movements_report_a_other_movement_operation));
            }
            // Начальный остаток
            r.addNumber(sale.price != null ? MoneyFormatter.formatPlainInteger(sale.price) : "");
            // Приход
            r.addNumber(sale.tax != null ? MoneyFormatter.formatPlainInteger(sale.tax) : "");
            // Расход
            r.addNumber(sale.discount != null ? MoneyFormatter.formatPlainInteger(sale.discount) : "");
            // Конечный остаток
            r.addNumber(sale.total != null ? MoneyFormatter.formatPlainInteger(sale.total) : "");
            // Добавляем в результат
            result.add(r);
        }

        // The caller receives the header rows followed by one row per cursor record.
        return result;
    }

    //endregion ПРОТЕКТЕД
}
