package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * A receipt pointing to another document by reference, with its result, sender and receiver. All
 * fields are fixed after construction.
 */
public class ReceiptDocument extends OwnedDocument {

    private String reference;
    private ConfirmationResult result;
    private String number;
    private Date date;
    private String sender;
    private String receiver;

    public ReceiptDocument(Long id, String owner, String reference, ConfirmationResult result,
            String number, Date date, String sender, String receiver) {

        super(id, owner);

        this.reference = reference;
        this.result = result;
        this.number = number;
        // The date goes through DateUtils.copyDate here and again in getDate.
        this.date = DateUtils.copyDate(date);
        this.sender = sender;
        this.receiver = receiver;
    }

    public String getReference() {
        return reference;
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

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }
}
