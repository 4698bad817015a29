/*
 * Cash-in document with a number and a reason. Every constructor reaches the id constructor, which
 * marks the header CASH_INCOME. The number here is a String, separate from the Long number kept in
 * DocumentHeader.
 */
package ru.obvonex.tabletpos.engine.document;

public class CashIncome extends Document2 {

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

    public CashIncome() {
        this(null);
    }

    public CashIncome(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.CASH_INCOME);
    }

    public CashIncome(Long id, String number, String reason) {
        this(id);
        this.number = number;
        this.reason = reason;
    }
}
