/*
 * Base for every transaction kind. Each subclass passes its TransactionType to this constructor
 * and supplies a title string resource through getTitleResId. The shared fields are type, a
 * DocumentHeader handler, date and timestamp, comment, payment mode, tag and document number. The
 * date is copied on the way in and on the way out, so a caller cannot change it through a
 * reference it holds.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.util.Date;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.common.DateUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Base class for all transactions.
 */
public abstract class Transaction extends IdentifiedEntity {
    private TransactionType type;
    private DocumentHeader handler;
    private Date date;
    private long timestamp;
    private String comment;
    private Item paymentMode;
    private String tag;
    private String docNumber;

    public Transaction(final Long _id, final TransactionType _type) {
        super(_id);
        this.type = _type;
        // Date is the moment of construction.
        this.date = new Date();
        // Starts as DateUtils.getTimeZoneOffset(), not the creation time.
        this.timestamp = DateUtils.getTimeZoneOffset();
    }

    @Override
    public String toString() {
        // Uses the enum constant's name, and throws NullPointerException if the type was set to
        // null.
        return this.type.name();
    }

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public DocumentHeader getHandler() {
        return handler;
    }

    public void setHandler(DocumentHeader handler) {
        this.handler = handler;
    }

    public Date getDate() {
        // Returns a copy, so changing the returned Date leaves this transaction unchanged. A null
        // date yields null.
        return ObjectUtils.clone(date);
    }

    /**
     * Date and timestamp are set only together, and the timestamp is not computed from the date,
     * so the caller must pass matching values.
     */
    public void setDate(Date date, long timestamp) {
        this.date = ObjectUtils.clone(date);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPaymentMode(Item paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    /**
     * Each subclass returns an Android string resource id for its display title.
     */
    public abstract int getTitleResId();
}
