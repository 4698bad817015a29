/*
 * Keeps the date range and the selected document states for a list, and persists them under
 * "_open_tare_list_f_" keys. load restores the period by ordinal, falling back to CURRENT_DAY when
 * the stored value is missing or out of range, reads custom bounds only for CUSTOM_DATE, and then
 * loads the state list; save writes the same keys.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

public class OpenTareListFilter {

    private DateIntervalFilter dateFilter = new DateIntervalFilter();
    /**
     * Starts empty and is replaced, not refilled, by load, so a list obtained earlier from
     * getDocumentStates no longer reflects the filter after load.
     */
    private List<DocumentState> documentStates = new ArrayList<DocumentState>();

    public void load(AppSettings settings) {
        Long intervalTypeObject = settings.getNamedLong("_open_tare_list_f_intervalType");
        if ((intervalTypeObject != null) && (intervalTypeObject >= 0) && (intervalTypeObject < DateRangeDialog.DatePeriod.values().length) ){
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.values()[intervalTypeObject.intValue()]);
        } else{
            dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
        }
        if (dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            Long dateFrom = settings.getNamedLong("_open_tare_list_f_dateFrom");
            Long dateTo = settings.getNamedLong("_open_tare_list_f_dateTo");
            // Both bounds must be present, with dateTo strictly greater than dateFrom; for
            // example, equal values send the period back to CURRENT_DAY.
            if ((dateFrom != null) && (dateTo != null) && (dateTo > dateFrom)) {
                dateFilter.setCustomInterval(new Date(dateFrom), new Date(dateTo));
            } else {
                dateFilter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            }
        }
        // The list is decoded against DocumentState.values() and is read whatever the period type.
        documentStates = settings.getNamedEnumList("_open_tare_list_f_document_states", DocumentState.values(), true);
    }

    public void save(AppSettings settings) {
        settings.setNamedInt("_open_tare_list_f_intervalType", dateFilter.getIntervalType().ordinal());
        if(dateFilter.getIntervalType() == DateRangeDialog.DatePeriod.CUSTOM_DATE) {
            settings.setNamedLong("_open_tare_list_f_dateFrom", dateFilter.getDateFrom().getTime());
            settings.setNamedLong("_open_tare_list_f_dateTo", dateFilter.getDateTo().getTime());
        }
        settings.setNamedEnumList("_open_tare_list_f_document_states", documentStates);
    }

    public DateIntervalFilter getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(DateIntervalFilter dateFilter) {
        this.dateFilter = dateFilter;
    }

    public List<DocumentState> getDocumentStates() {
        return documentStates;
    }

    public void setDocumentStates(List<DocumentState> documentStates) {
        this.documentStates = documentStates;
    }
}
