/*
 * Persists a single date interval for a report under fixed AppSettings keys. load restores the
 * period type and, for a custom period, its two bounds, and save writes them back in the same
 * shape.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.Date;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

public class IntervalSettings {
    private DateIntervalFilter interval;

    public IntervalSettings() {
        this.interval = new DateIntervalFilter();
    }

    /**
     * A stored period ordinal out of range, a missing one, or a custom range whose end is not
     * strictly after its start all fall back to CURRENT_DAY.
     */
    public void load(AppSettings appSettings) {
        Long intervalType = appSettings.getNamedLong("_alcohol_report_a_intervalType");
        if (intervalType != null && intervalType >= 0 && intervalType < DateRangeDialog.DatePeriod.values().length)
            interval.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalType.intValue()]);
        else
            interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);

        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = appSettings.getNamedLong("_alcohol_report_a_dateFrom");
            Long dateTo = appSettings.getNamedLong("_alcohol_report_a_dateTo");
            if (dateFrom != null && dateTo != null && dateTo > dateFrom)
                interval.setCustomInterval(new Date(dateFrom.longValue()), new Date(dateTo.longValue()));
            else
                interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
    }

    /**
     * The bounds are written only for CUSTOM_DATE, matching load, which reads them only in that
     * case.
     */
    public void save(AppSettings appSettings) {
        appSettings.setNamedInt("_alcohol_report_a_intervalType", interval.getIntervalType().ordinal());
        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            appSettings.setNamedLong("_alcohol_report_a_dateFrom", interval.getDateFrom().getTime());
            appSettings.setNamedLong("_alcohol_report_a_dateTo", interval.getDateTo().getTime());
        }
    }

    public DateIntervalFilter getInterval() {
        return interval;
    }

    public void setInterval(DateIntervalFilter interval) {
        this.interval = interval;
    }
}
