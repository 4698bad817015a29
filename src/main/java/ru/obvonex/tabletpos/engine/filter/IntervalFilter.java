/*
 * Base filter that holds one DateIntervalFilter and saves it in AppSettings under keys that start
 * with a caller-given prefix, so several screens can keep separate periods. Subclasses override
 * load and save, call these first, and add their own keys with the same prefix.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.Date;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog.DatePeriod;

public class IntervalFilter {
    private DateIntervalFilter interval;
    /**
     * Put in front of every key, e.g. prefix "_w" gives "_w_filter_interval_type".
     */
    protected String prefix;

    public IntervalFilter(String param) {
        this.interval = new DateIntervalFilter();
        this.prefix = param;
    }

    public void load(final AppSettings params) {
        Long intervalTypeNum = params.getNamedLong(this.prefix + "_filter_interval_type");
        // Unset or out-of-range ordinals fall back to CURRENT_DAY.
        if (intervalTypeNum != null && intervalTypeNum >=0 && intervalTypeNum < DatePeriod.values().length) {
            this.interval.setIntervalType(DatePeriod.values()[intervalTypeNum.intValue()]);
        } else {
            this.interval.setIntervalType(DatePeriod.CURRENT_DAY);
        }

        if (this.interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
            Long dateFromNum = params.getNamedLong(this.prefix + "_filter_interval_date_from");
            Long dateToNum = params.getNamedLong(this.prefix + "_filter_interval_date_to");
            // Both dates must exist and the end must be strictly later; otherwise the stored
            // custom range is dropped and the period becomes CURRENT_DAY.
            if (dateFromNum != null && dateToNum != null && dateToNum > dateFromNum) {
                this.interval.setCustomInterval(new Date(dateFromNum), new Date(dateToNum));
            } else {
                this.interval.setIntervalType(DatePeriod.CURRENT_DAY);
            }
        }
    }

    public void save(final AppSettings params)
    {
        params.setNamedInt(this.prefix + "_filter_interval_type", this.interval.getIntervalType().ordinal());
        if (this.interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
            // Needs non-null dates whenever the type is CUSTOM_DATE.
            params.setNamedLong(this.prefix + "_filter_interval_date_from", this.interval.getDateFrom().getTime());
            params.setNamedLong(this.prefix + "_filter_interval_date_to", this.interval.getDateTo().getTime());
        }
    }

    public DateIntervalFilter getInterval() {
        return interval;
    }

    public void setInterval(DateIntervalFilter interval) {
        this.interval = interval;
    }

}
