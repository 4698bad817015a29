/*
 * Holds the date period and grouping choice for the consolidated sales report and persists them in
 * AppSettings. The period type and the group mode are stored as enum ordinals, so load checks each
 * number before mapping it back and falls back to defaults on anything it cannot use. Custom
 * from/to dates are read or written only when the period type is CUSTOM_DATE.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog.DatePeriod;

public class ConsolidatedSalesReportFilter {

    private DateIntervalFilter interval;
    private GroupMode groupMode;

    public ConsolidatedSalesReportFilter() {
        this.interval = new DateIntervalFilter();
        this.groupMode = GroupMode.GROUP_BY_DATE;
    }

    public void load(final AppSettings params)
    {
        Long n = params.getNamedLong("_consolidated_sales_report_f_intervalType");
        // A missing value, or one outside 0..values().length-1 such as -1, yields CURRENT_DAY.
        if (n != null && n >=0 && n < DatePeriod.values().length) {
            interval.setIntervalType(DatePeriod.values()[n.intValue()]);
        } else {
            interval.setIntervalType(DatePeriod.CURRENT_DAY);
        }

        if (interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
            Long n1 = params.getNamedLong("_consolidated_sales_report_f_dateFrom");
            Long n2 = params.getNamedLong("_consolidated_sales_report_f_dateTo");
            // The end must be strictly after the start: from=1000 and to=1000 fails, and the
            // period drops back to CURRENT_DAY.
            if (n1 != null && n2 != null && n2 > n1) {
                interval.setCustomInterval(new Date(n1), new Date(n2));
            } else {
                interval.setIntervalType(DatePeriod.CURRENT_DAY);
            }
        }

        // -1 means no grouping
        n = params.getNamedLong("_consolidated_sales_report_f_group_mode");
        // Any other stored number, or none at all, leaves groupMode as it was, which is
        // GROUP_BY_DATE for a new instance.
        if (n != null) {
            if (n == GroupMode.GROUP_BY_DATE.ordinal()) {
                groupMode = GroupMode.GROUP_BY_DATE;
            } else if (n == -1) {
                groupMode = null;
            }
        }
    }

    public void save(final AppSettings params)
    {
        params.setNamedInt("_consolidated_sales_report_f_intervalType", interval.getIntervalType().ordinal());
        if (interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
            // Both dates must be set whenever the type is CUSTOM_DATE, since getTime is called on
            // each.
            params.setNamedLong("_consolidated_sales_report_f_dateFrom", interval.getDateFrom().getTime());
            params.setNamedLong("_consolidated_sales_report_f_dateTo", interval.getDateTo().getTime());
        }
        params.setNamedLong("_consolidated_sales_report_f_group_mode", groupMode == null ? -1 : groupMode.ordinal());
    }


    public DateIntervalFilter getInterval() {
        return interval;
    }

    public void setInterval(DateIntervalFilter interval) {
        this.interval = interval;
    }

    public GroupMode getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(GroupMode groupMode){
        this.groupMode = groupMode;
    }

    public static enum GroupMode {

        GROUP_BY_DATE;

        private String label;

        /**
         * Has to run before toString is used, because label stays null until then.
         */
        public static void loadLabels(final Resources resources)
        {
            GROUP_BY_DATE.label = resources.getString(R.string.consolidated_sales_report_a_group_by_date);
        }

        @Override
        public String toString()
        {
            return this.label;
        }
    }


}
