/*
 * Stores an owner's reply to a waybill, tied to it by wbRegId, with an AcceptanceState, number,
 * date, note, AcceptanceScope and ApiVersion; all values come from the single constructor.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * Confirmation of a waybill: the overall acceptance result, whether it covers the whole bill or
 * part of it, and its version.
 */
public class WayBillConfirmation extends OwnedDocument {

    private String identity;
    private AcceptanceState state;
    private String number;
    private Date date;
    private String wbRegId;
    private String note;
    private AcceptanceScope scope;
    private ApiVersion version;

    public WayBillConfirmation(Long id, String owner, String identity, AcceptanceState state, String number, Date date, String wbRegId,
            String note, AcceptanceScope scope, ApiVersion version) {

        super(id, owner);

        this.identity = identity;
        this.state = state;
        this.number = number;
        // The date passes through DateUtils.copyDate on the way in and again in getDate, as in
        // WayBill.
        this.date = DateUtils.copyDate(date);
        this.wbRegId = wbRegId;
        this.note = note;
        this.scope = scope;
        this.version = version;
    }

    public String getIdentity() {
        return identity;
    }

    public AcceptanceState getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public String getWbRegId() {
        return wbRegId;
    }

    public String getNote() {
        return note;
    }

    public AcceptanceScope getScope() {
        return scope;
    }

    /**
     * Changes the scope after construction with no check against state.
     */
    public void setScope(AcceptanceScope scope) {
        this.scope = scope;
    }

    public ApiVersion getVersion() {
        return version;
    }

    /**
     * Three results; the scope is a separate field, so the code allows any state with either
     * scope, such as REJECTED with PART.
     */
    public enum AcceptanceState {
        ACCEPTED,
        DIFFERENCES,
        REJECTED
    }

    public enum AcceptanceScope {
        FULL,
        PART
    }
}
