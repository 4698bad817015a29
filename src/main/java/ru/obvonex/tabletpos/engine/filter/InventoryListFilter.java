/*
 * Keeps the date range for an inventory list, turns it into an InventoryFilter query on openDate,
 * and persists it under "_inventory_list_filter_interval_" keys. load and save follow the same
 * scheme as the other filters: the period is stored by ordinal, and custom bounds are stored only
 * for CUSTOM_DATE and accepted only when the end is later than the start.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.Date;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.service.InventoryFilter;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

public class InventoryListFilter {
    private DateIntervalFilter dateFilter = new DateIntervalFilter();

    public InventoryListFilter(Resources resources) {
    }

    public InventoryFilter buildQuery() {
        InventoryFilter query = new InventoryFilter();
        // A null bound leaves openDate unset, so the query carries no date condition.
        if ((dateFilter != null) && (dateFilter.getDateFrom() != null) && (dateFilter.getDateTo() != null)) {
            query.openDate = ValueFactory.pair(dateFilter.getDateFrom(), dateFilter.getDateTo());
        }
        return query;
    }

    public void load(AppSettings settings) {
        Long intervalType = settings.getNamedLong("_inventory_list_filter_interval_type");
        // An absent or out-of-range ordinal, such as -1, selects CURRENT_DAY.
        if( (intervalType != null) && (intervalType >= 0) && (intervalType < DateRangeDialog.DatePeriod.values().length) ) {
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalType.intValue()]);
        }
        else {
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
        if(dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = settings.getNamedLong("_inventory_list_filter_interval_date_from");
            Long dateTo = settings.getNamedLong("_inventory_list_filter_interval_date_to");
            // Equal or reversed bounds, or a missing one, revert the period to CURRENT_DAY.
            if( (dateFrom != null) && (dateTo != null) && (dateTo > dateFrom)) {
                dateFilter.setCustomInterval(new Date(dateFrom), new Date(dateTo));
            }
            else {
                dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            }
        }
    }

    public void save(AppSettings settings) {
        settings.setNamedInt("_inventory_list_filter_interval_type", dateFilter.getIntervalType().ordinal());
        if(dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            // While the period is custom, getDateFrom returns the stored start-of-day bound, so
            // the saved milliseconds round-trip through setCustomInterval on load.
            settings.setNamedLong("_inventory_list_filter_interval_date_from", dateFilter.getDateFrom().getTime());
            settings.setNamedLong("_inventory_list_filter_interval_date_to", dateFilter.getDateTo().getTime());
        }
    }

    public DateIntervalFilter getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(DateIntervalFilter dateFilter) {
        this.dateFilter = dateFilter;
    }
}
