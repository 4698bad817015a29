package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.common.DateUtils;

/**
 * A status change of a document: its nullable document id, the old and the new state, a comment and
 * a date, all read-only after construction.
 */
public class Transfer extends IdentifiedEntity {

    private Long docId;
    private String oldState;
    private String newState;
    private String comment;
    private Date date;

    public Long getDocId() {
        return docId;
    }

    public String getOldState() {
        return oldState;
    }

    public String getNewState() {
        return newState;
    }

    public String getComment() {
        return comment;
    }

    public Transfer(Long id, Long docId, String oldState, String newState, String comment, Date date) {
        super(id);
        this.docId = docId;
        this.oldState = oldState;
        this.newState = newState;
        this.comment = comment;
        // The date goes through DateUtils.copyDate here and again in getDate.
        this.date = DateUtils.copyDate(date);
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }
}
