/*
 * Exports an inventory count result as a bordered sheet. It has a title line, a caller-supplied
 * subtitle, a blank line, a header row, and one row per item comparing counted quantity with the
 * balance quantity. Every cell carries an explicit type and style name. The constructor registers
 * an XML formatter that places the worksheet built from these rows between a header and a footer
 * read from raw resources.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.KeyboardUtils;

public class InventoryResultExport extends ReportExporter {
    private final String title;
    private final List<EngineFacade.ReportRow> items;

    public InventoryResultExport(Context context, EngineFacade engine, ExportListener listener,
                                 String title, List<EngineFacade.ReportRow> items) {
        super(context, engine, listener);
        this.items = items;
        this.title = title;

        // Puts this class's XML formatter into the inherited formatters map under
        // ExportFormat.XML, so XML output goes through XmlFormat below.
        formatters.put(ExportFormat.XML, new XmlFormat());
    }

    @Override
    protected List<ReportRow> buildRows() {
        List<ReportRow> result = new LinkedList<ReportRow>();

        ReportRow row = new ReportRow();
        // The three opening rows use the Default style and have no borders, unlike the header and
        // item rows.
        row.addCell(context.getString(R.string.report_name_inventory_result), Cell.CellType.STRING, "Default");
        result.add(row);

        row = new ReportRow();
        row.addCell(title, Cell.CellType.STRING, "Default");
        result.add(row);

        row = new ReportRow();
        row.addCell("", Cell.CellType.STRING, "Default");
        result.add(row);

        ReportRow headerRow = new ReportRow();
        // Eight header cells, in the same order as the item cells below; changing one list
        // requires changing the other.
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_commodity_code_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_commodity_article_number_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_commodity_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_description_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_cost_price_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_balance_quantity_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_quantity_text), Cell.CellType.STRING, "sAllBorders");
        headerRow.addCell(context.getString(R.string.inventory_result_a_header_div_text), Cell.CellType.STRING, "sAllBorders");

        result.add(headerRow);

        for (EngineFacade.ReportRow item : items) {
            ReportRow aRow = new ReportRow();
            aRow.addCell(item.getCode(), Cell.CellType.STRING, "sAllBorders");
            aRow.addCell(item.getArticul(), Cell.CellType.STRING, "sAllBorders");
            aRow.addCell(item.getName(), Cell.CellType.STRING, "sAllBorders");
            // The description cell alone takes the wrap-text style.
            aRow.addCell(item.getDescription(), Cell.CellType.STRING, "sAllBordersWrapText");
            aRow.addCell(MoneyFormatter.formatPlainCents(item.getCostPrice()), Cell.CellType.NUMBER, "sAllBorders");
            aRow.addCell(MoneyFormatter.formatPlainInteger(item.getBalanceQuantity()), Cell.CellType.NUMBER, "sAllBorders");
            aRow.addCell(MoneyFormatter.formatPlainInteger(item.getQuantity()), Cell.CellType.NUMBER, "sAllBorders");

            // Difference is counted quantity minus balance quantity; e.g. counted 12 against
            // balance 10 gives 2.
            BigDecimal quantity = QuantityMath.subtractQuantity(item.getQuantity(), item.getBalanceQuantity());

            // A positive difference is formatted through plus_format, a negative one as
            // formatPlainInteger prints it, and zero leaves the cell empty. In all three cases the
            // cell is typed STRING, not NUMBER.
            if(quantity.compareTo(BigDecimal.ZERO) > 0)
                aRow.addCell(context.getString(R.string.plus_format, MoneyFormatter.formatPlainInteger(quantity)),
                             Cell.CellType.STRING, "sAllBorders");
            else if(quantity.compareTo(BigDecimal.ZERO) < 0)
                aRow.addCell(MoneyFormatter.formatPlainInteger(quantity), Cell.CellType.STRING, "sAllBorders");
            else
                aRow.addCell("", Cell.CellType.STRING, "sAllBorders");

            result.add(aRow);
        }

        return result;
    }

    /**
     * Inner class so it can reach the outer instance's context for reading raw resources.
     */
    private class XmlFormat extends ExcelXmlFormatter {
        @Override
        public String format(List<ReportRow> rows) {
            String head = KeyboardUtils.readRawResource(InventoryResultExport.this.context, R.raw.inventory_result_header);
            String body = buildWorksheetXml(rows);
            String foot = KeyboardUtils.readRawResource(InventoryResultExport.this.context, R.raw.xls_footer);

            // Joined in fixed order, header resource, worksheet rows, footer resource, with
            // nothing between them.
            return head + body + foot;
        }
    }
}
