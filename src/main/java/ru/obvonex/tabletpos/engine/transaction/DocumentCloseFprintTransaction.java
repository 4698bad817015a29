/*
 * Records the fiscal result of closing a document, typed DOCUMENT_CLOSE_FPRINT: three strings for
 * the fiscal number, code and text, and an amount. Only the amount has a default, zero. The three
 * strings stay null until the constructor or the setters fill them.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Document close fiscal print transaction.
 */
public class DocumentCloseFprintTransaction extends Transaction {
    private String fiscalNumber;
    private String fiscalCode;
    private String fiscalText;
    // Amount of the transaction
    private BigDecimal amount;

    /**
     * Amount starts at zero; the fiscal strings stay null.
     */
    public DocumentCloseFprintTransaction(final Long _id) {
        super(_id, TransactionType.DOCUMENT_CLOSE_FPRINT);
        this.amount = BigDecimal.ZERO;
    }

    public DocumentCloseFprintTransaction() {
        this(null);
    }

    /**
     * Strings go number, code, text, then amount. All three strings share a type, so their order
     * must be kept by hand.
     */
    public DocumentCloseFprintTransaction(final Long _id,
            final String _fiscalNumber, final String _fiscalCode,
            final String _fiscalText, final BigDecimal _amount) {
        this(_id);
        this.fiscalNumber = _fiscalNumber;
        this.fiscalCode = _fiscalCode;
        this.fiscalText = _fiscalText;
        this.amount = _amount;
    }

    public String getFiscalNumber() {
        return fiscalNumber;
    }

    public void setFiscalNumber(String fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }

    public String getFiscalCode() {
        return fiscalCode;
    }

    public void setFiscalCode(String fiscalCode) {
        this.fiscalCode = fiscalCode;
    }

    public String getFiscalText() {
        return fiscalText;
    }

    public void setFiscalText(String fiscalText) {
        this.fiscalText = fiscalText;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_document_close_fprint_text;
    }
}
