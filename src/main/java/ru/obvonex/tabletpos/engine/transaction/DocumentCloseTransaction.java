/*
 * Records a document close, typed DOCUMENT_CLOSE, with cash and card amounts, a referenceId, and
 * the number and label required by Numbered. Cash and card start at zero and are never summed
 * here.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Document close transaction.
 */
public class DocumentCloseTransaction extends Transaction implements Numbered {
    private BigDecimal cash; // Cash in
    private BigDecimal card; // Card in
    // Reference to the transactions which closed
    private Long referenceId;

    /**
     * Null until set; unlike cash and card it has no default.
     */
    private Integer number;
    private String label;

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setCash(BigDecimal cash) {
        this.cash = cash;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setCard(BigDecimal card) {
        this.card = card;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Cash and card start at zero; referenceId, number and label start null.
     */
    public DocumentCloseTransaction(final Long _id) {
        super(_id, TransactionType.DOCUMENT_CLOSE);
        this.cash = BigDecimal.ZERO;
        this.card = BigDecimal.ZERO;
    }

    public BigDecimal getCash() {
        return cash;
    }

    public BigDecimal getCard() {
        return card;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public DocumentCloseTransaction() {
        this(null);
    }

    /**
     * Card comes before cash here, the reverse of the field order. Both are BigDecimal, so
     * swapping them compiles and silently records card money as cash.
     */
    public DocumentCloseTransaction(final Long _id,
            final BigDecimal _card,
            final BigDecimal _cash,
            final Long _referenceId, final Integer _number, final String _label) {
        this(_id);
        this.card = _card;
        this.cash = _cash;
        this.referenceId = _referenceId;
        this.number = _number;
        this.label = _label;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_document_close_text;
    }
}
