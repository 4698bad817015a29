/*
 * Holds the filter, grouping and sorting choices of a procurement report, stores them in
 * AppSettings under keys starting with "_pr_", and turns them into a ReportQueryHolder. A caller
 * normally calls load first, changes fields through the setters, then calls save and toRequest.
 * Only load or setGroupMode gives groupMode a value, and save reads groupMode and the date range
 * without null checks. The two nested enums have display captions that stay null until their
 * loadCaptions runs with app resources. save writes the enums' ordinals, so reordering constants
 * changes what stored values mean.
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

public class InformF1F2Xml {
    /**
     * Selected commodity group ids. Null means toRequest adds no category criterion, and load then
     * leaves the enabled flag as it was.
     */
    private List<Long> commodityGroupIds;
    /**
     * When true, toRequest adds a null value next to the id list in the group criterion. It starts
     * true and keeps its last value when no list is stored.
     */
    private boolean commodityGroupsEnabled = true;

    private String nameFilter = "";
    private DateIntervalFilter dateRange;
    private ProcurementGroupMode groupMode;
    /**
     * Default until load finds one of the three known sort ordinals.
     */
    private ProcurementSortMode sortMode = ProcurementSortMode.SORT_BY_CAPTION;

    /**
     * Only the date range is created here, so groupMode stays null until load or setGroupMode
     * runs.
     */
    public InformF1F2Xml(Resources resource){
        dateRange = new DateIntervalFilter();
    }

    public ReportQueryHolder toRequest()
    {
        ReportQueryHolder request = new ReportQueryHolder();
        // A new DocumentFilter is attached on each call, so each request is built from the current
        // fields alone.
        request.bank = new DocumentFilter();

        // The start criterion is always set to a combination of a false value and a null value,
        // whatever the other settings are.
        request.bank.start = ValueFactory.combine(
                ValueFactory.wrapValue(false), ValueFactory.wrapValue(null));

        // Ids are added only when a list was loaded or set. An empty list still produces a
        // criterion.
        if (commodityGroupIds != null){
            Value groups = ValueFactory.listValue(commodityGroupIds);
            if (commodityGroupsEnabled){
                groups = ValueFactory.combine(groups, ValueFactory.wrapValue(null));
            }

            request.bank.category = groups;
        }

        // The period is sent only when the interval gives both ends. If either date is missing,
        // request.period stays unset.
        if (dateRange != null && dateRange.getDateFrom() != null && dateRange.getDateTo() != null){
            request.period = ValueFactory.pair((dateRange.getDateFrom()), (dateRange.getDateTo() ));
        }

        // A null or empty name adds no codes criterion, so the "" default from load means no text
        // filtering.
        if (nameFilter != null && !nameFilter.isEmpty())
            request.bank.codes =  ValueFactory.stringValue(nameFilter);

        return request;
    }

    public void load(AppSettings settings)
    {
        // Read first, because the enabled flag is read only when a list is present.
        commodityGroupIds  = settings.getNamedLongList("_pr_f_cg");
        if (commodityGroupIds != null){
            commodityGroupsEnabled = settings.getNamedBoolean("_pr_f_cg_u");
        }

        nameFilter = settings.getNamedParamOrDefault("_pr_f_name", "");

        Long groupMode = settings.getNamedLong("_pr_group_by_mode");
        // A stored ordinal outside 0..length-1 falls back to DATE_AND_COMMODITY. For example, 7
        // fails the upper bound of five constants.
        if (groupMode != null && (groupMode >= 0 && groupMode < ProcurementGroupMode.values().length))
            this.groupMode = ProcurementGroupMode.values()[groupMode.intValue()];
        else {
            this.groupMode = ProcurementGroupMode.DATE_AND_COMMODITY;
        }

        Long typeOrdinal = settings.getNamedLong("_pr_i_t");

        // Same range check for the interval type. A missing or out-of-range ordinal falls back to
        // CURRENT_DAY.
        if (typeOrdinal != null && (typeOrdinal >= 0 && typeOrdinal < DateRangeDialog.DatePeriod.values().length))
        {
            dateRange.setIntervalType(DateRangeDialog.DatePeriod.values()[typeOrdinal.intValue()]);
        }
        else
        {
            dateRange.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }

        // Custom bounds are read only for CUSTOM_DATE. The interval type has to be set first,
        // because this check reads it back.
        if (dateRange.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE)
        {
            Long timeFrom = settings.getNamedLong("_pr_i_d_f");
            Long timeTo = settings.getNamedLong("_pr_i_d_t");

            // Both bounds must exist and the end must be strictly later. For example, from 1000
            // and to 1000 are rejected and the interval reverts to CURRENT_DAY.
            if (timeFrom == null || timeTo == null || timeTo <= timeFrom)
            {
                dateRange.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            }
            else
            {
                dateRange.setCustomInterval(new Date(timeFrom), new Date(timeTo));
            }
        }
        Long sortMode = settings.getNamedLong("_pr_s_mode");

        // Each ordinal is matched one by one. A missing value, or one that matches no constant
        // such as 5, leaves the current sort mode unchanged.
        if (sortMode != null)
        {
            if (sortMode == ProcurementSortMode.SORT_BY_CAPTION.ordinal())
                this.sortMode = ProcurementSortMode.SORT_BY_CAPTION;
            else if (sortMode == ProcurementSortMode.SORT_BY_QUANTITY.ordinal())
                this.sortMode = ProcurementSortMode.SORT_BY_QUANTITY;
            else if (sortMode == ProcurementSortMode.SORT_BY_SUMM.ordinal())
                this.sortMode = ProcurementSortMode.SORT_BY_SUMM;
        }
    }

    public void save(AppSettings settings)
    {
        // The list is passed as it is, null included, and the enabled flag is written either way.
        settings.setNamedLongList("_pr_f_cg", commodityGroupIds);
        settings.setNamedBoolean("_pr_f_cg_u", commodityGroupsEnabled);

        settings.setNamedParam("_pr_f_name", nameFilter);

        // groupMode must be set here because its ordinal is taken directly. load always assigns
        // one.
        settings.setNamedInt("_pr_group_by_mode", groupMode.ordinal());

        settings.setNamedInt("_pr_i_t", dateRange.getIntervalType().ordinal());

        // Both custom dates must be non-null here because getTime is called on them. Other
        // interval types write no bounds, so earlier stored bounds stay in settings.
        if (dateRange.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE)
        {
            settings.setNamedLong("_pr_i_d_f", dateRange.getDateFrom().getTime());
            settings.setNamedLong("_pr_i_d_t", dateRange.getDateTo().getTime());
        }

        settings.setNamedInt("_pr_s_mode", sortMode.ordinal());
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    public ProcurementGroupMode getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(ProcurementGroupMode groupMode) {
        this.groupMode = groupMode;
    }

    public DateIntervalFilter getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateIntervalFilter dateRange) {
        this.dateRange = dateRange;
    }

    public List<Long> getCommodityGroupIds() {
        return commodityGroupIds;
    }

    public void setCommodityGroupIds(List<Long> commodityGroupIds) {
        this.commodityGroupIds = commodityGroupIds;
    }

    public boolean isCommodityGroupsEnabled() {
        return commodityGroupsEnabled;
    }

    public void setCommodityGroupsEnabled(boolean commodityGroupsEnabled) {
        this.commodityGroupsEnabled = commodityGroupsEnabled;
    }

    public ProcurementSortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(ProcurementSortMode sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Each constant flags whether it groups by date, commodity and commodity group. No constant
     * sets both the commodity flag and the commodity group flag, and only the first three use the
     * date.
     */
    public enum ProcurementGroupMode {
        DATE_AND_COMMODITY(true, true, false),
        DATE_AND_COMMODITY_GROUP(true, false, true),
        DATE(true, false, false),
        COMMODITY(false, true, false),
        COMMODITY_GROUP(false, false, true);

        private boolean usesDate, usesCommodity, usesCommodityGroup;

        private String caption;

        private ProcurementGroupMode(boolean usesDate, boolean usesCommodity, boolean usesCommodityGroup)
        {
            this.usesDate = usesDate;
            this.usesCommodity = usesCommodity;
            this.usesCommodityGroup = usesCommodityGroup;
        }

        /**
         * The captions live on the shared enum constants for the life of the process, so one call
         * is enough. A later call replaces them.
         */
        public static void loadCaptions(Resources res)
        {
            ProcurementGroupMode.DATE_AND_COMMODITY.caption = res.getString(R.string.procurement_report_a_group_by_date_commodity);
            DATE_AND_COMMODITY_GROUP.caption = res.getString(R.string.procurement_report_a_group_by_date_commodity_group);
            DATE.caption = res.getString(R.string.procurement_report_a_group_by_date);
            COMMODITY.caption = res.getString(R.string.procurement_report_a_group_by_commodity);
            COMMODITY_GROUP.caption = res.getString(R.string.procurement_report_a_group_by_commodity_group);
        }

        /**
         * Returns null until loadCaptions has run, so anything that relies on toString gets null
         * before then.
         */
        @Override
        public String toString()
        {
            return caption;
        }

        public boolean usesDate()
        {
            return usesDate;
        }

        public boolean usesCommodity()
        {
            return usesCommodity;
        }

        public boolean usesCommodityGroup()
        {
            return usesCommodityGroup;
        }
    }

    /**
     * Sort choices. save stores them by ordinal and load matches them back one by one. Captions
     * follow the same loadCaptions rule as the grouping enum.
     */
    public enum ProcurementSortMode {
        SORT_BY_CAPTION,
        SORT_BY_QUANTITY,
        SORT_BY_SUMM;

        private String caption;

        public static void loadCaptions(Resources res)
        {
            SORT_BY_CAPTION.caption = res.getString(R.string.procurement_report_a_sort_by_caption);
            SORT_BY_QUANTITY.caption = res.getString(R.string.procurement_report_a_sort_by_quantity);
            SORT_BY_SUMM.caption = res.getString(R.string.procurement_report_a_sort_by_summ);
        }

        @Override
        public String toString()
        {
            return caption;
        }
    }
}
