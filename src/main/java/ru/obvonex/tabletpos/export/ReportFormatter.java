package ru.obvonex.tabletpos.export;

import java.util.List;

/**
 * Модуль отвечающий за генерацию строки в определённом табличном формате.
 */
public interface ReportFormatter {
    /**
     * Turns all rows into the full file text; the exporter writes it as UTF-8 after a BOM.
     */
    String format(List<ReportRow> rows);
}
