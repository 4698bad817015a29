/*
 * Holds a date range as either a preset period or a custom pair of days. While the period is not
 * custom, the getters delegate to the preset's own start and end; while it is custom, they return
 * copies of the stored bounds.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;
import ru.obvonex.common.DateUtils;

public class DateIntervalFilter {

    private DateRangeDialog.DatePeriod intervalType = DateRangeDialog.DatePeriod.CURRENT_DAY;

    /**
     * Initializers run in declaration order, so intervalType is already CURRENT_DAY when this call
     * reads it.
     */
    private Date dateTo = getDateTo();

    private Date dateFrom = getDateFrom();

    public void setIntervalType(DateRangeDialog.DatePeriod intervalType) {
        this.intervalType = intervalType;
    }

    public void setCustomInterval(Date from, Date to) {
        intervalType = DateRangeDialog.DatePeriod.CUSTOM_DATE;
        dateFrom = DateUtils.getStartOfDay(from);
        dateTo = DateUtils.getEndOfDay(to);
    }

    public DateRangeDialog.DatePeriod getIntervalType() {
        return intervalType;
    }

    public Date getDateFrom() {
        return intervalType.isCustom() ? ObjectUtils.clone(dateFrom) : intervalType.getStartDate();
    }

    public Date getDateTo() {
        return intervalType.isCustom() ? ObjectUtils.clone(dateTo) : intervalType.getEndDate();
    }

}
