/*
 * Records a document open, typed DOCUMENT_OPEN, with a serial string, a referenceId, and the
 * number and label required by Numbered. It has no money values and no defaults: the no-argument
 * constructor leaves every field null.
 */
package ru.obvonex.tabletpos.engine.transaction;

import ru.obvonex.tabletpos.R;

/**
 * Document open transaction.
 */
public class DocumentOpenTransaction extends Transaction implements Numbered {
    private String serial;
    private Long referenceId;

    private Integer number;
    private String label;

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The only constructor that sets fields. Arguments go referenceId, serial, number, label.
     */
    public DocumentOpenTransaction(final Long _id,
            final Long _referenceId,
            final String _serial, final Integer _number,
            final String _label) {
        super(_id, TransactionType.DOCUMENT_OPEN);
        this.referenceId = _referenceId;
        this.serial = _serial;
        this.number = _number;
        this.label = _label;
    }

    /**
     * Passes null for the id and all four values, so every getter returns null until a setter
     * runs.
     */
    public DocumentOpenTransaction() {
        this(null, null, null, null, null);
    }

    public Long getReferenceId() {
        return this.referenceId;
    }

    public String getSerial() {
        return this.serial;
    }

    @Override
    public Integer getNumber() {
        return this.number;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_document_open_text;
    }
}
