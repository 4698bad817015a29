/*
 * Adds a waybill status selection to the inherited date interval, storing it under the prefix
 * followed by "_filter_status_way_bill" as an AbbreviationUtils string. load and save call
 * IntervalFilter first, so the period and the statuses stay in step.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais2.WayBill.WayBillState;
import ru.evotor.utils.AbbreviationUtils;

public class WayBillStatusFilter extends IntervalFilter {

    private List<WayBillState> wayBillStatuses;

    public WayBillStatusFilter(String param) {
        super(param);
        wayBillStatuses = new ArrayList<WayBillState>();
    }

    @Override
    public void load(final AppSettings params) {
        super.load(params);

        final String wayBillStatus = params.getNamedParam(this.prefix + "_filter_status_way_bill");
        if (wayBillStatus != null) {
            // A stored string replaces the list; with nothing stored, the current list is cleared
            // and refilled with every WayBillState in place, so a list set through
            // setWayBillStatuses is modified.
            wayBillStatuses = AbbreviationUtils.parseEnumList(WayBillState.class, wayBillStatus);
        } else {
            wayBillStatuses.clear();
            wayBillStatuses.addAll(Arrays.asList(WayBillState.values()));
        }
    }

    @Override
    public void save(final AppSettings params) {
        super.save(params);
        params.setNamedParam(this.prefix + "_filter_status_way_bill", AbbreviationUtils.enumListToString(wayBillStatuses));
    }

    public List<WayBillState> getWayBillStatuses() {
        return wayBillStatuses;
    }

    public void setWayBillStatuses(List<WayBillState> wayBillStatuses) {
        this.wayBillStatuses = wayBillStatuses;
    }

}
