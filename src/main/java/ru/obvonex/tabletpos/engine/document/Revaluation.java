/*
 * Revaluation document typed REVALUATION, pointing at one item by id and carrying the revaluation
 * date. The getter also returns a copy, so mutating a returned Date leaves the stored one
 * unchanged. A null date passes through as null.
 */
package ru.obvonex.tabletpos.engine.document;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class Revaluation extends Document2 {

    private Long itemId;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }


    /**
     * Both the setter and the constructor store ObjectUtils.clone(revaluationDate) rather than the argument
     * itself.
     */
    private Date revaluationDate;

    public Date getRevaluationDate() {
        return ObjectUtils.clone(revaluationDate);
    }

    public void setRevaluationDate(Date revaluationDate) {
        this.revaluationDate = ObjectUtils.clone(revaluationDate);
    }

    public Revaluation() {
        this(null);
    }

    public Revaluation(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.REVALUATION);
    }

    public Revaluation(Long id, Long itemId, Date revaluationDate) {
        this(id);
        this.itemId = itemId;
        this.revaluationDate = ObjectUtils.clone(revaluationDate);
    }
}
