package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * Confirmation of a waybill: the overall acceptance result, whether it covers the whole bill or
 * part of it, and its items.
 */
public class WayBillConfirmation extends OwnedDocument {

    private String number;
    private AcceptanceState state;
    private String comment;
    private Date date;
    private String senderName;
    private String receiverName;
    private AcceptanceScope scope;
    private ApiVersion items;

    /**
     * The date goes through DateUtils.copyDate here and in getDate. The scope is the only field
     * that can change after construction.
     */
    public WayBillConfirmation(Long id, String owner, String number, AcceptanceState state, String comment, Date date, String senderName,
            String receiverName, AcceptanceScope scope, ApiVersion items) {

        super(id, owner);

        this.number = number;
        this.state = state;
        this.comment = comment;
        this.date = DateUtils.copyDate(date);
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.scope = scope;
        this.items = items;
    }

    public String getNumber() {
        return number;
    }

    public AcceptanceState getState() {
        return state;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public AcceptanceScope getScope() {
        return scope;
    }

    public void setScope(AcceptanceScope scope) {
        this.scope = scope;
    }

    public ApiVersion getItems() {
        return items;
    }

    /**
     * DIFFERENCES sits between full acceptance and rejection, while scope separately records FULL
     * or PART.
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
