/*
 * Keeps the date interval of the revaluation report, stores it in AppSettings under keys starting
 * with "_revaluations_f_", and turns it into a DocumentsReportRequest limited to revaluation
 * documents. load restores the interval type and, for a custom interval, its bounds, falling back
 * to the current day. save writes them back. toRequest uses the interval as it stands.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.Date;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

/**
 * Настройки отчёта по переоценкам.
 */
public class RevaluationReportSettings {
    private DateIntervalFilter dateRange;

    public RevaluationReportSettings()
    {
        dateRange = new DateIntervalFilter();
    }

    public DocumentsReportRequest toRequest()
    {
        DocumentsReportRequest request = new DocumentsReportRequest();

        // The open-date criterion is set only when both ends of the interval are known.
        if (dateRange != null && dateRange.getDateFrom() != null && dateRange.getDateTo() != null)
            request.openDate = ValueFactory.pair((dateRange.getDateFrom()), (dateRange.getDateTo()));
        // The document type criterion is always present and holds the enum constant's name string.
        request.type = ValueFactory.wrapValue(DocType.REVALUATION.name());

        return request;
    }

    public void load(AppSettings settings)
    {
        Long typeOrdinal = settings.getNamedLong("_revaluations_f_intervalType");

        // A missing or out-of-range ordinal falls back to CURRENT_DAY.
        if (typeOrdinal != null && (typeOrdinal >= 0 && typeOrdinal < DateRangeDialog.DatePeriod.values().length))
            dateRange.setIntervalType(DateRangeDialog.DatePeriod.values()[typeOrdinal.intValue()]);
        else
            dateRange.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);

        if (dateRange.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE)
        {
            Long timeFrom = settings.getNamedLong("_revaluations_f_dateFrom");
            Long timeTo = settings.getNamedLong("_revaluations_f_dateTo");

            // A custom interval needs both bounds and an end strictly after the start. Otherwise
            // it reverts to CURRENT_DAY.
            if (timeFrom == null || timeTo == null || timeTo <= timeFrom)
                dateRange.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            else
                dateRange.setCustomInterval(new Date(timeFrom), new Date(timeTo));
        }
    }

    public void save(AppSettings settings)
    {
        settings.setNamedInt("_revaluations_f_intervalType", dateRange.getIntervalType().ordinal());

        // Custom bounds must be non-null here because getTime is called on them.
        if (dateRange.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE)
        {
            settings.setNamedLong("_revaluations_f_dateFrom", dateRange.getDateFrom().getTime());
            settings.setNamedLong("_revaluations_f_dateTo", dateRange.getDateTo().getTime());
        }
    }

    public DateIntervalFilter getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateIntervalFilter dateRange) {
        this.dateRange = dateRange;
    }
}
