/*
 * Holds the user's choices for the commodity movements report: the commodity groups, the commodity
 * selection text and its mode, the grouping mode and the date interval. buildRequest turns these
 * into a ReportQueryHolder whose DocumentFilter and period carry the conditions. load and save
 * keep them in AppSettings under fixed keys, with enum values stored as ordinals. reset sets a
 * preset of a one-month window, selection by code and grouping by commodity and operation. The
 * enums' display labels live in static state, filled in by their loadLabels methods.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

/**
 * Фильтр для отчета "Движение товаров".
 */
public class CommodityMovementsReportFilter {
    /**
     * Grouping choice for the report; each constant carries two flags that say whether rows are
     * grouped by commodity and by movement operation.
     */
    public enum MovementGroupMode {
        COMMODITY(true, false),
        COMMODITY_MOVEMENT_OPERATION(true, true);

        private String label;
        private boolean groupsByCommodity;
        private boolean groupsByOperation;

        private MovementGroupMode(boolean groupsByCommodity, boolean groupsByOperation) {
            this.groupsByCommodity = groupsByCommodity;
            this.groupsByOperation = groupsByOperation;
        }

        /**
         * Sets the label on each constant from string resources; until this runs, toString returns
         * null. The labels are stored on the enum constants themselves, so every filter instance
         * shares them.
         */
        public static void loadLabels(Resources resources) {
            COMMODITY.label = resources.getString(R.string.commodities_movements_report_a_group_by_commodity);
            COMMODITY_MOVEMENT_OPERATION.label = resources.getString(R.string.commodities_movements_report_a_group_by_commodity_movement_operation);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Says whether the selection text is matched as a commodity name or as a commodity code;
     * buildRequest chooses the DocumentFilter field by this value.
     */
    public enum SelectionMode {
        NAME,
        CODE;

        private String label;

        public static void loadLabels(Resources resources) {
            NAME.label = resources.getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_name);
            CODE.label = resources.getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_code);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Ids of the commodity groups to include; null means no category condition at all, not an
     * empty match.
     */
    private List<Long> commodityGroups;
    /**
     * Counts only when commodityGroups is non-null; then it also lets commodities without a group
     * pass.
     */
    private boolean commodityGroupsUngrouped = true;
    private SelectionMode selectionMode;
    /**
     * The text to match; null or empty adds no name or code condition.
     */
    private String selectionStatement;
    private MovementGroupMode groupMode;
    private DateIntervalFilter interval;

    /**
     * Defaults are no selection text, name mode and grouping by commodity only; the interval
     * starts as a fresh DateIntervalFilter.
     */
    public CommodityMovementsReportFilter() {
        this.selectionStatement = "";
        this.interval = new DateIntervalFilter();
        this.selectionMode = SelectionMode.NAME;
        this.groupMode = MovementGroupMode.COMMODITY;
    }

    /**
     * Overwrites every setting, including the groups, which are cleared so that no category
     * condition applies. The given commodity string becomes the code to match.
     */
    public void reset(String clearedCommodity) {
        // период за последний месяц по конец текущего дня, отбор по коду товара
        Date currentDay = DateUtils.getEndOfToday();
        // From the end of today it steps back one MONTH and forward one DAY_OF_YEAR, then takes
        // the start of that day. If today is day 15, the window opens at the start of day 16 of
        // the previous month and closes at the end of today.
        Date firstDate = DateUtils.getStartOfDay(DateUtils.addToDate(DateUtils.addToDate(currentDay, Calendar.MONTH, -1), Calendar.DAY_OF_YEAR, 1));
        interval.setCustomInterval(firstDate, currentDay);
        commodityGroups = null;
        commodityGroupsUngrouped = true;
        selectionMode = SelectionMode.CODE;
        selectionStatement = clearedCommodity;
        groupMode = MovementGroupMode.COMMODITY_MOVEMENT_OPERATION;
    }

    /**
     * Only non-empty settings become conditions, so a filter with no groups, no dates and no text
     * asks for all movements.
     */
    public ReportQueryHolder buildRequest() {
        ReportQueryHolder result = new ReportQueryHolder();
        result.bank = new DocumentFilter();
        // условие на группу товаров
        if (commodityGroups != null) {
            Value categories = ValueFactory.listValue(commodityGroups);
            // The null alternative is combined with the group id list, so rows without a category
            // match alongside the chosen groups.
            if (commodityGroupsUngrouped)
                categories = ValueFactory.combine(categories, ValueFactory.wrapValue((String)null));
            result.bank.category = categories;
        }
        // The period is set only when both bounds are present; a half-open interval adds no date
        // condition.
        if (interval != null && interval.getDateFrom() != null && interval.getDateTo() != null)
            // фильтр по вилке дат
            result.period = ValueFactory.pair(interval.getDateFrom(), interval.getDateTo());

        // selectionMode must be non-null here, because equals is called on it. NAME fills the
        // codes field through stringValue, and CODE fills the code field through wrapValue.
        if (selectionStatement != null && !selectionStatement.isEmpty()) {
            if (selectionMode.equals(SelectionMode.NAME))
                result.bank.codes = ValueFactory.stringValue(selectionStatement);
            else if (selectionMode.equals(SelectionMode.CODE))
                result.bank.code = ValueFactory.wrapValue(selectionStatement);
        }
        return result;
    }

    /**
     * Each stored value is checked before use. A missing selection or group mode key keeps the
     * current value, while a bad interval falls back to CURRENT_DAY.
     */
    public void load(AppSettings appSettings) {
        Long intervalType = appSettings.getNamedLong("_commodities_movements_report_f_intervalType");
        // Guards the array index: a stored ordinal of 7 with fewer periods, or a negative one,
        // gives CURRENT_DAY instead of an exception.
        if (intervalType != null && intervalType >= 0 && intervalType < DateRangeDialog.DatePeriod.values().length)
            interval.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalType.intValue()]);
        else
            interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);

        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = appSettings.getNamedLong("_commodities_movements_report_f_dateFrom");
            Long dateTo = appSettings.getNamedLong("_commodities_movements_report_f_dateTo");
            // A custom range is used only if both bounds exist and dateTo is strictly after
            // dateFrom; equal bounds fall back to CURRENT_DAY.
            if (dateFrom != null && dateTo != null && dateTo > dateFrom)
                interval.setCustomInterval(new Date(dateFrom.longValue()), new Date(dateTo.longValue()));
            else
                interval.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
        commodityGroups = appSettings.getNamedLongList("_commodities_movements_report_f_commodity_groups");
        // The ungrouped flag is read only alongside a stored group list; without one it keeps its
        // current value.
        if (commodityGroups != null)
            commodityGroupsUngrouped = appSettings.getNamedBoolean("_commodities_movements_report_f_commodity_groups_ungrouped");

        Long selectionModeCode = appSettings.getNamedLong("_commodities_movements_report_f_commodity_selection_mode");
        // Matches against the ordinals that save writes. An unknown number falls back to NAME, so
        // both non-CODE branches give the same result.
        if (selectionModeCode != null) {
            if (selectionModeCode == SelectionMode.CODE.ordinal())
                selectionMode = SelectionMode.CODE;
            else if (selectionModeCode == SelectionMode.NAME.ordinal())
                selectionMode = SelectionMode.NAME;
            else
                selectionMode = SelectionMode.NAME;
        }

        String selectionStatement = appSettings.getNamedParam("_commodities_movements_report_f_commodity_selection_statement");
        if (selectionStatement != null)
            this.selectionStatement = selectionStatement;
        else
            this.selectionStatement = "";

        Long groupModeCode = appSettings.getNamedLong("_commodities_movements_report_f_group_by_mode");
        // An unknown number gives COMMODITY; a missing key leaves groupMode unchanged.
        if (groupModeCode != null) {
            if (groupModeCode == MovementGroupMode.COMMODITY.ordinal())
                this.groupMode = MovementGroupMode.COMMODITY;
            else if (groupModeCode == MovementGroupMode.COMMODITY_MOVEMENT_OPERATION.ordinal())
                this.groupMode = MovementGroupMode.COMMODITY_MOVEMENT_OPERATION;
            else
                this.groupMode = MovementGroupMode.COMMODITY;
        }
    }

    /**
     * Writes enum ordinals, so reordering constants in any of these enums changes the meaning of
     * stored settings.
     */
    public void save(AppSettings appSettings) {
        appSettings.setNamedInt("_commodities_movements_report_f_intervalType", interval.getIntervalType().ordinal());
        // The dates are written only for a custom interval. For the other period types they are
        // recomputed from the type, and load reads them only for CUSTOM_DATE.
        if (interval.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            appSettings.setNamedLong("_commodities_movements_report_f_dateFrom", interval.getDateFrom().getTime());
            appSettings.setNamedLong("_commodities_movements_report_f_dateTo", interval.getDateTo().getTime());
        }
        appSettings.setNamedLongList("_commodities_movements_report_f_commodity_groups", commodityGroups);
        appSettings.setNamedBoolean("_commodities_movements_report_f_commodity_groups_ungrouped", commodityGroupsUngrouped);
        appSettings.setNamedInt("_commodities_movements_report_f_commodity_selection_mode", selectionMode.ordinal());
        appSettings.setNamedParam("_commodities_movements_report_f_commodity_selection_statement", selectionStatement);
        appSettings.setNamedInt("_commodities_movements_report_f_group_by_mode", groupMode.ordinal());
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

    public void setCommodityGroupsUngrouped(boolean commodityGroupsUngrouped) {
        this.commodityGroupsUngrouped = commodityGroupsUngrouped;
    }

    public boolean isCommodityGroupsUngrouped() {
        return commodityGroupsUngrouped;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getSelectionStatement() {
        return selectionStatement;
    }

    public void setSelectionStatement(String selectionStatement) {
        this.selectionStatement = selectionStatement;
    }

    public MovementGroupMode getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(MovementGroupMode groupMode) {
        this.groupMode = groupMode;
    }

}
