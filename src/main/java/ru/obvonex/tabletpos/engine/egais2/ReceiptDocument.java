package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * A confirmation ticket with its identity, result, number and date, the wbRegId of the waybill it
 * answers and a note. All fields are fixed after construction.
 */
public class ReceiptDocument extends OwnedDocument {

    private String identity;
    private ConfirmationResult result;
    private String number;
    private Date date;
    private String wbRegId;
    private String note;

    public ReceiptDocument(Long id, String owner, String identity, ConfirmationResult result,
            String number, Date date, String wbRegId, String note) {

        super(id, owner);

        this.identity = identity;
        this.result = result;
        this.number = number;
        // The date goes through DateUtils.copyDate here and again in getDate.
        this.date = DateUtils.copyDate(date);
        this.wbRegId = wbRegId;
        this.note = note;
    }

    public String getIdentity() {
        return identity;
    }

    public ConfirmationResult getResult() {
        return result;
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
}
