/*
 * Keeps an export mode plus a day-aligned date range. The setters widen dates to whole days, the
 * getters hand out copies, and reset restores today's bounds without touching the mode.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.common.DateUtils;

public class ExchangeDateFilter {
    private Date startDate;
    private Date endDate;
    private ExportRange mode = ExportRange.LAST_SESSION;

    public ExchangeDateFilter() {
        reset();
    }

    public void setMode(ExportRange mode) {
        this.mode = mode;
    }

    public void setEndDate(Date endDate) {
        this.endDate = DateUtils.getEndOfDay(endDate);
    }

    public void setStartDate(Date startDate) {
        this.startDate = DateUtils.getStartOfDay(startDate);
    }

    public ExportRange getMode() {
        return mode;
    }

    /**
     * ObjectUtils.clone returns a new Date, so callers cannot alter the stored bound through it;
     * it returns null if the field is null.
     */
    public Date getEndDate() {
        return ObjectUtils.clone(endDate);
    }

    public Date getStartDate() {
        return ObjectUtils.clone(startDate);
    }

    public void reset() {
        startDate = DateUtils.getStartOfToday();
        endDate = DateUtils.getEndOfToday();
    }
}
