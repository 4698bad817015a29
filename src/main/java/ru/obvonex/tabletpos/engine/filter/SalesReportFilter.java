/*
 * Holds the sales report's settings: a name to match, commodity groups, the grouping mode, the
 * sort order and a date interval. buildRequest builds a ReportQueryHolder with a start condition,
 * an optional category list, an optional period and an optional name condition. load and save
 * persist the same settings in AppSettings under short keys, with the enums stored by ordinal. The
 * enum labels are static and filled in by their loadLabels methods.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

/**
 * Фильтр для отчета по продажам.
 */
public class SalesReportFilter {
    /**
     * Each constant carries three flags for the grouping dimensions of date, commodity and
     * commodity group. For example, DATE_AND_COMMODITY_GROUP is true, false, true, and the getters
     * expose these flags.
     */
    public enum GroupByMode {
        DATE_AND_COMMODITY(true, true, false),
        DATE_AND_COMMODITY_GROUP(true, false, true),
        DATE(true, false, false),
        COMMODITY(false, true, false),
        COMMODITY_GROUP(false, false, true);

        private String label;
        private boolean groupsByDate;
        private boolean groupsByCommodity;
        private boolean groupsByCommodityGroup;

        private GroupByMode(boolean groupsByDate, boolean groupsByCommodity, boolean groupsByCommodityGroup) {
            this.groupsByDate = groupsByDate;
            this.groupsByCommodity = groupsByCommodity;
            this.groupsByCommodityGroup = groupsByCommodityGroup;
        }

        /**
         * Until this runs, every constant's toString returns null; the labels are shared by all
         * filter instances.
         */
        public static void loadLabels(Resources resources) {
            DATE_AND_COMMODITY.label = resources.getString(R.string.sales_report_a_group_by_date_commodity);
            DATE_AND_COMMODITY_GROUP.label = resources.getString(R.string.sales_report_a_group_by_date_commodity_group);
            DATE.label = resources.getString(R.string.sales_report_a_group_by_date);
            COMMODITY.label = resources.getString(R.string.sales_report_a_group_by_commodity);
            COMMODITY_GROUP.label = resources.getString(R.string.sales_report_a_group_by_commodity_group);
        }

        @Override
        public String toString() {
            return label;
        }

        public boolean isGroupsByDate() {
            return groupsByDate;
        }

        public boolean isGroupsByCommodity() {
            return groupsByCommodity;
        }

        public boolean isGroupsByCommodityGroup() {
            return groupsByCommodityGroup;
        }
    }

    /**
     * Sort choice for report rows; load recognises only these three ordinals.
     */
    public enum SortMode {
        SORT_BY_CAPTION,
        SORT_BY_QUANTITY,
        SORT_BY_SUMM;

        private String label;

        public static void loadLabels(Resources resources) {
            SORT_BY_CAPTION.label = resources.getString(R.string.sales_report_a_sort_by_caption);
            SORT_BY_QUANTITY.label = resources.getString(R.string.sales_report_a_sort_by_quantity);
            SORT_BY_SUMM.label = resources.getString(R.string.sales_report_a_sort_by_summ);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private String name = "";
    private List<Long> commodityGroups;
    /**
     * Counts only when commodityGroups is non-null, in which case it also admits commodities
     * without a group.
     */
    private boolean commodityGroupsUngrouped = true;
    private SortMode sortMode = SortMode.SORT_BY_CAPTION;
    /**
     * Not set by the constructor; load or setGroupMode must assign it before save, which calls
     * ordinal on it.
     */
    private GroupByMode groupMode;

    private DateIntervalFilter interval;

    public SalesReportFilter(Resources resources) {
        interval = new DateIntervalFilter();
    }

    /**
     * Each call makes a new holder. Apart from the start condition, which is always set, a
     * condition is added only for a non-null group list, a fully bounded interval and a non-empty
     * name.
     */
    public ReportQueryHolder buildRequest() {

        ReportQueryHolder result = new ReportQueryHolder();
        result.bank = new DocumentFilter();
        // условие: start равен false или не задан
        result.bank.start = ValueFactory.combine(ValueFactory.wrapValue(false), ValueFactory.wrapValue((String) null));
        // условие на группу товаров
        if (commodityGroups != null) {
            Value categories = ValueFactory.listValue(commodityGroups);
            // The group id list is combined with a null alternative, so rows without a category
            // also match.
            if (commodityGroupsUngrouped)
                categories = ValueFactory.combine(categories, ValueFactory.wrapValue((String)null));
            result.bank.category = categories;
        }
        // Both dates must be present; otherwise the report gets no period condition.
        if (interval != null && interval.getDateFrom() != null && interval.getDateTo() != null)
            // фильтр по вилке дат
            result.period = ValueFactory.pair(interval.getDateFrom(), interval.getDateTo());
        // The name goes into the codes field as a string value; null and empty both mean no
        // condition.
        if (!(name == null || name.isEmpty()))
            result.bank.codes = ValueFactory.stringValue(name);
        return result;
    }

    /**
     * Keys are read in their own order, which does not need to match the write order in save. Each
     * value is validated or defaulted independently.
     */
    public void load(AppSettings appSettings) {
        commodityGroups = appSettings.getNamedLongList("_sr_f_cg");
        if (commodityGroups != null) {
            // настройку учитываем только если мы загрузили список групп товаров
            commodityGroupsUngrouped = appSettings.getNamedBoolean("_sr_f_cg_u");
        }
        // A missing name becomes an empty string, so buildRequest adds no name condition.
        name = appSettings.getNamedParamOrDefault("_sr_f_name", "");

        Long groupByMode = appSettings.getNamedLong("_sr_group_by_mode");
        // Range-checks the stored ordinal; anything missing or outside 0 to 4 gives
        // DATE_AND_COMMODITY.
        if (groupByMode != null && groupByMode >= 0 && groupByMode < GroupByMode.values().length)
            groupMode = GroupByMode.values()[groupByMode.intValue()];
        else
            groupMode = GroupByMode.DATE_AND_COMMODITY;

        Long intervalType = appSettings.getNamedLong("_sr_i_t");
        if (intervalType != null && intervalType >= 0 && intervalType < DateRangeDialog.DatePeriod.values().length)
            interval.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalType.intValue()]);
        else
            interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);

        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = appSettings.getNamedLong("_sr_i_d_f");
            Long dateTo = appSettings.getNamedLong("_sr_i_d_t");
            // A custom range is kept only when dateTo is strictly greater than dateFrom; otherwise
            // the period type drops to CURRENT_DAY.
            if (dateFrom != null && dateTo != null && dateTo > dateFrom)
                interval.setCustomInterval(new Date(dateFrom.longValue()), new Date(dateTo.longValue()));
            else
                interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
        Long sortModeAsNumber = appSettings.getNamedLong("_sr_s_mode");
        // An unknown sort code or a missing key leaves sortMode as it was, which is
        // SORT_BY_CAPTION for a fresh filter.
        if (sortModeAsNumber != null) {
            if (sortModeAsNumber == SortMode.SORT_BY_CAPTION.ordinal())
                sortMode = SortMode.SORT_BY_CAPTION;
            else if (sortModeAsNumber == SortMode.SORT_BY_QUANTITY.ordinal())
                sortMode = SortMode.SORT_BY_QUANTITY;
            else if (sortModeAsNumber == SortMode.SORT_BY_SUMM.ordinal())
                sortMode = SortMode.SORT_BY_SUMM;
        }
    }

    /**
     * Writes ordinals for all enums, so their constant order is part of the stored format.
     */
    public void save(AppSettings appSettings) {
        appSettings.setNamedLongList("_sr_f_cg", commodityGroups);
        appSettings.setNamedBoolean("_sr_f_cg_u", commodityGroupsUngrouped);
        appSettings.setNamedParam("_sr_f_name", name);
        appSettings.setNamedInt("_sr_group_by_mode", groupMode.ordinal());
        appSettings.setNamedInt("_sr_i_t", interval.getIntervalType().ordinal());
        // Bounds are stored only for CUSTOM_DATE, and load reads them only then.
        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            appSettings.setNamedLong("_sr_i_d_f", interval.getDateFrom().getTime());
            appSettings.setNamedLong("_sr_i_d_t", interval.getDateTo().getTime());
        }
        appSettings.setNamedInt("_sr_s_mode", sortMode.ordinal());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupByMode getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(GroupByMode groupMode) {
        this.groupMode = groupMode;
    }

    public DateIntervalFilter getInterval() {
        return interval;
    }

    public void setInterval(DateIntervalFilter interval) {
        this.interval = interval;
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

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }
}
