/*
 * Keeps the filter and sort choices for a list of log entries, filtered by date, user, log level
 * and operation type. buildQuery maps them onto ReportParams fields, adding empty and null user
 * alternatives when usersWithoutUser is set. load and save round-trip every choice through
 * AppSettings under "_lv_f_" keys, storing enums by ordinal and lists as joined strings. A missing
 * or invalid stored value falls back to a default, and custom date bounds are stored only for
 * CUSTOM_DATE.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;
import ru.evotor.utils.AbbreviationUtils;

import org.apache.commons.lang3.StringUtils;

public class DocumentListFilter {

    private DateIntervalFilter dateFilter = new DateIntervalFilter();
    private List<OperationType> types= new ArrayList<OperationType>();
    private List<LogLevel> levels= new ArrayList<LogLevel>();
    private List<String> users = new ArrayList<String>();
    /**
     * When true, entries with an empty or null user also match, in addition to any listed users;
     * it defaults to true both here and when the setting is absent.
     */
    private boolean  usersWithoutUser=true;

    private SortMode sortMode = SortMode.SORT_BY_DATE_DESC;

    public ReportParams buildQuery() {
        ReportParams settings = new ReportParams();
        // The range is applied only when both bounds are non-null; otherwise start stays unset and
        // no date pair is passed.
        if ((dateFilter != null) && (dateFilter.getDateFrom() != null) && (dateFilter.getDateTo() != null)) {
            settings.start = ValueFactory.pair(dateFilter.getDateFrom(), dateFilter.getDateTo());
        }
        // A null or empty user list leaves end unset, though usersWithoutUser may still fill it
        // below.
        if((users!=null)&&(!users.isEmpty())){
            settings.end = ValueFactory.listValue(users);
        }
        // also match entries with an empty or missing user
        if(usersWithoutUser){
            // With users ["a","b"] and the flag on, end becomes a combination of the list value,
            // "" and null; with no users it holds just "" and null.
            if(settings.end!=null){
                settings.end=ValueFactory.combine(new Value[]{settings.end,
                        ValueFactory.wrapValue((Object) ""),
                        ValueFactory.wrapValue((Object) null)});
            }else{
                settings.end=ValueFactory.combine(new Value[]{ValueFactory.wrapValue((Object) ""),
                        ValueFactory.wrapValue((Object) null)});
            }
        }

        if((levels!=null)&&(!levels.isEmpty())){
            settings.amount = ValueFactory.listValue(levels);
        }
        if((types!=null)&&(!types.isEmpty())){
            settings.total = ValueFactory.listValue(types);
        }
        return settings;
    }

    public void load(AppSettings settings) {
        Long intervalTypeObject = settings.getNamedLong("_lv_f_intervalType");
        // The stored ordinal is range-checked before indexing values(), so a negative or too-large
        // number falls back to CURRENT_DAY instead of throwing.
        if( (intervalTypeObject != null) && (intervalTypeObject >= 0) && (intervalTypeObject < DateRangeDialog.DatePeriod.values().length) ){
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalTypeObject.intValue()]);
        }
        else{
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
        // Custom bounds are read only for CUSTOM_DATE and must both be present, with dateTo
        // strictly later than dateFrom; equal or reversed values revert the period to CURRENT_DAY.
        if(dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = settings.getNamedLong("_lv_f_dateFrom");
            Long dateTo = settings.getNamedLong("_lv_f_dateTo");
            if( (dateFrom != null) && (dateTo != null) && (dateTo > dateFrom)) {
                dateFilter.setCustomInterval(new Date(dateFrom), new Date(dateTo));
            }
            else{
                dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            }
        }

        String levelsStr = settings.getNamedParam("_lv_f_levels");
        if((levelsStr != null)){
            // A stored string replaces the list with the parsed one, while a missing setting
            // clears and refills the current list object in place with every LogLevel, so a list
            // obtained earlier from getLevels changes too.
            levels = AbbreviationUtils.parseEnumList(LogLevel.class, levelsStr);
        }
        else{
            levels.clear();
            levels.addAll(Arrays.asList(LogLevel.values()));
        }
        String typesStr = settings.getNamedParam("_lv_f_types");
        if(typesStr != null){
            types = AbbreviationUtils.parseEnumList(OperationType.class, typesStr);
        }
        else{
            types.clear();
            types.addAll(Arrays.asList(OperationType.values()));
        }
        String usersStr = settings.getNamedParam("_lv_f_users");
        if(usersStr != null){
            // StringUtils.split drops empty tokens, so "a;;b" gives ["a","b"] and an empty string
            // gives no users; the ArrayList copy keeps the list modifiable.
            users= new ArrayList<String>(Arrays.asList(StringUtils.split(usersStr, ";")));
        }
        else{
            users.clear();
        }
        String usersWithoutUserStr = settings.getNamedParam("_lv_f_users_without_user");
        if(usersWithoutUserStr != null){
            // Boolean.parseBoolean yields true only for "true" in any case, so any other stored
            // text turns the flag off.
            usersWithoutUser= Boolean.parseBoolean(usersWithoutUserStr);
        }
        else{
            usersWithoutUser=true;
        }
        Long sortModeObject = settings.getNamedLong("_lv_f_sortMode");
        if((sortModeObject != null)
                && sortModeObject >= 0
                && sortModeObject < SortMode.values().length){
            sortMode = SortMode.values()[sortModeObject.intValue()];
        }
        else {
            sortMode = SortMode.SORT_BY_DATE_DESC;
        }
    }

    public void save(AppSettings settings) {
        settings.setNamedInt("_lv_f_sortMode", sortMode.ordinal());
        settings.setNamedInt("_lv_f_intervalType", dateFilter.getIntervalType().ordinal());
        // Bounds are written only for CUSTOM_DATE, matching load, which reads them only then; for
        // other periods the previously stored bound keys are left untouched.
        if(dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            settings.setNamedLong("_lv_f_dateFrom", dateFilter.getDateFrom().getTime());
            settings.setNamedLong("_lv_f_dateTo", dateFilter.getDateTo().getTime());
        }
        settings.setNamedParam("_lv_f_levels", AbbreviationUtils.enumListToString(levels));
        settings.setNamedParam("_lv_f_types", AbbreviationUtils.enumListToString(types));
        // Joined with ";", the same separator load splits on; an empty list is stored as an empty
        // string, which load reads back as no users.
        settings.setNamedParam("_lv_f_users", StringUtils.join(users, ";"));
        settings.setNamedParam("_lv_f_users_without_user", Boolean.toString(usersWithoutUser));
    }

    public DateIntervalFilter getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(DateIntervalFilter dateFilter) {
        this.dateFilter = dateFilter;
    }
    public List<LogLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<LogLevel> levels) {
        this.levels = levels;
    }

    public List<OperationType> getTypes() {
        return types;
    }

    public void setTypes(List<OperationType> types) {
        this.types = types;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public boolean isUsersWithoutUser() {
        return usersWithoutUser;
    }

    public void setUsersWithoutUser(boolean usersWithoutUser) {
        this.usersWithoutUser = usersWithoutUser;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Sort orders are persisted by ordinal in save and load, so reordering these constants changes
     * what stored settings mean.
     */
    public enum SortMode {
        SORT_BY_DATE_DESC,
        SORT_BY_DATE_ACS,
        SORT_BY_LEVEL,
        SORT_BY_TYPE;

        private String label;

        /**
         * Labels start null and stay so until this is called with the app resources; toString
         * returns the label, so this must run before the constants are shown as text.
         */
        public static void loadLabels(Resources res) {
            SORT_BY_DATE_ACS.setLabel(res.getString(R.string.sort_mode_enum_sort_by_date_asc_text));
            SORT_BY_DATE_DESC.setLabel(res.getString(R.string.sort_mode_enum_sort_by_date_desc_text));
            SORT_BY_LEVEL.setLabel(res.getString(R.string.sort_mode_enum_sort_by_level_text));
            SORT_BY_TYPE.setLabel(res.getString(R.string.sort_mode_enum_sort_by_type_text));
        }

        @Override
        public String toString() {
            return getLabel();
        }

        public String getLabel() {
            return label;
        }

        private void setLabel(String label) {
            this.label = label;
        }
    }
}
