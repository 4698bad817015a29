/*
 * Holds a report's settings: date range, procurement price mode, grouping mode, selected commodity
 * groups, an ungrouped flag and a commodity name. load rebuilds each one from AppSettings under
 * "_gross_profit_report_f_" keys, using a default when a value is missing or out of range, and
 * save writes them back with enums stored by ordinal. The date range is kept in a
 * DateIntervalFilter whose custom bounds are written only for CUSTOM_DATE.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

public class GrossProfitReportFilter {

    private DateIntervalFilter dateFilter = new DateIntervalFilter();

    private ProcurementPriceMode procurementPriceMode = ProcurementPriceMode.LAST_ACCEPT;

    private GroupByMode groupByMode = GroupByMode.DATE_AND_COMMODITY;

    /**
     * May be null: it starts so, and load assigns whatever getNamedLongList returns.
     */
    private List<Long> commodityGroups;

    private boolean commodityGroupsUngrouped = true;

    private String commodityName = "";

    public void load(AppSettings settings) {
        Long intervalType = settings.getNamedLong("_gross_profit_report_f_intervalType");
        if (intervalType != null
                && intervalType >= 0
                && intervalType < DateRangeDialog.DatePeriod.values().length) {
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalType.intValue()]);
        } else {
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }

        // Custom bounds need both values, with dateTo later than dateFrom; otherwise the period
        // falls back to CURRENT_DAY.
        if (dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = settings.getNamedLong("_gross_profit_report_f_dateFrom");
            Long dateTo = settings.getNamedLong("_gross_profit_report_f_dateTo");
            if (dateFrom != null && dateTo != null && dateTo > dateFrom) {
                dateFilter.setCustomInterval(new Date(dateFrom), new Date(dateTo));
            } else {
                dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            }
        }
        Long procurementPriceMode = settings.getNamedLong("_gross_profit_report_f_procurement_price_mode");
        // Unlike the other settings, a missing value keeps the current mode; a stored number
        // matching neither ordinal, such as 5, becomes LAST_ACCEPT.
        if (procurementPriceMode != null) {
            if (procurementPriceMode.longValue() == ProcurementPriceMode.LAST_ACCEPT.ordinal()) {
                this.procurementPriceMode = ProcurementPriceMode.LAST_ACCEPT;
            } else if (procurementPriceMode.longValue() == ProcurementPriceMode.AVERAGE_ACCEPT.ordinal()) {
                this.procurementPriceMode = ProcurementPriceMode.AVERAGE_ACCEPT;
            } else {
                this.procurementPriceMode = ProcurementPriceMode.LAST_ACCEPT;
            }
        }
        commodityGroups = settings.getNamedLongList("_gross_profit_report_f_commodity_groups");
        // The ungrouped flag is read only together with a stored group list, so with no list the
        // flag keeps its current value.
        if (commodityGroups != null) {
            commodityGroupsUngrouped = settings.getNamedBoolean("_gross_profit_report_f_commodity_groups_ungrouped");
        }

        String commodityName = settings.getNamedParam("_gross_profit_report_f_commodity_name");
        // A missing name becomes "" rather than null, so the field is non-null after load.
        if (commodityName != null) {
            this.commodityName = commodityName;
        } else {
            this.commodityName = "";
        }

        Long groupBy = settings.getNamedLong("_gross_profit_report_f_group_by_mode");
        // The range check guards the array index; for example, a stored -1 resets grouping to
        // DATE_AND_COMMODITY.
        if (groupBy != null
                && groupBy >= 0
                && groupBy < GroupByMode.values().length) {
            groupByMode = GroupByMode.values()[groupBy.intValue()];
        } else {
            groupByMode = GroupByMode.DATE_AND_COMMODITY;
        }
    }

    public void save(AppSettings settings) {
        settings.setNamedInt("_gross_profit_report_f_intervalType", dateFilter.getIntervalType().ordinal());
        // Bounds are saved only for a custom period, when getDateFrom and getDateTo return the
        // stored day boundaries rather than the preset's.
        if (dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            settings.setNamedLong("_gross_profit_report_f_dateFrom", dateFilter.getDateFrom().getTime());
            settings.setNamedLong("_gross_profit_report_f_dateTo", dateFilter.getDateTo().getTime());
        }
        settings.setNamedInt("_gross_profit_report_f_procurement_price_mode", procurementPriceMode.ordinal());
        // commodityGroups is written as held, including when it is null.
        settings.setNamedLongList("_gross_profit_report_f_commodity_groups", commodityGroups);
        settings.setNamedBoolean("_gross_profit_report_f_commodity_groups_ungrouped", commodityGroupsUngrouped);
        settings.setNamedParam("_gross_profit_report_f_commodity_name", commodityName);
        settings.setNamedInt("_gross_profit_report_f_group_by_mode", groupByMode.ordinal());
    }

    public DateIntervalFilter getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(DateIntervalFilter dateFilter) {
        this.dateFilter = dateFilter;
    }

    public ProcurementPriceMode getProcurementPriceMode() {
        return procurementPriceMode;
    }

    public void setProcurementPriceMode(ProcurementPriceMode procurementPriceMode) {
        this.procurementPriceMode = procurementPriceMode;
    }

    public GroupByMode getGroupByMode() {
        return groupByMode;
    }

    public void setGroupByMode(GroupByMode groupByMode) {
        this.groupByMode = groupByMode;
    }

    public List<Long> getCommodityGroups() {
        return commodityGroups;
    }

    public void setCommodityGroups(List<Long> commodityGroups) {
        this.commodityGroups = commodityGroups;
    }

    public boolean isCommodityGroupsUngrouped() {
        return commodityGroupsUngrouped;
    }

    public void setCommodityGroupsUngrouped(boolean commodityGroupsUngrouped) {
        this.commodityGroupsUngrouped = commodityGroupsUngrouped;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    /**
     * load maps stored ordinals back onto these constants one by one, so their order is part of
     * the stored format.
     */
    public enum ProcurementPriceMode {

        LAST_ACCEPT,
        AVERAGE_ACCEPT;

        private String label;

        /**
         * Labels remain null until this runs, and toString returns the label directly, so display
         * text depends on calling this first.
         */
        public static void loadLabels(Resources res) {
            LAST_ACCEPT.label = res.getString(R.string.gross_profit_report_a_group_by_last_accept);
            AVERAGE_ACCEPT.label = res.getString(R.string.gross_profit_report_a_group_by_average_accept);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Each constant records two flags, byDate and byCommodity: DATE sets only byDate, and
     * DATE_AND_COMMODITY sets both.
     */
    public enum GroupByMode {

        DATE(true, false),
        DATE_AND_COMMODITY(true, true);

        private String label;
        private boolean byDate;
        private boolean byCommodity;

        GroupByMode(boolean byDate, boolean byCommodity) {
            this.byDate = byDate;
            this.byCommodity = byCommodity;
        }

        /**
         * As with ProcurementPriceMode, labels are null until set here.
         */
        public static void loadLabels(Resources res) {
            DATE.label = res.getString(R.string.gross_profit_report_a_group_by_date);
            DATE_AND_COMMODITY.label = res.getString(R.string.gross_profit_report_a_group_by_date_commodity);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
