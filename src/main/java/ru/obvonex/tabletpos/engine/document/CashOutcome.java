/*
 * Cash-out document with a String number and a reason, both null unless given. All constructors
 * pass through the id constructor, which sets the header type to CASH_OUTCOME before any field is
 * assigned.
 */
package ru.obvonex.tabletpos.engine.document;

public class CashOutcome extends Document2 {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public CashOutcome() {
        this(null);
    }

    public CashOutcome(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.CASH_OUTCOME);
    }

    public CashOutcome(Long id, String number, String reason) {
        this(id);
        this.number = number;
        this.reason = reason;
    }
}
