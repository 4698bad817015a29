/*
 * Keeps an owned act with a final reference, number, date and comment, and an ActRecordState that
 * setState may replace; id and owner are handed to OwnedDocument before the own fields are filled.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

public final class ActRecord extends OwnedDocument {

    private final String reference;

    /**
     * Number of the act.
     */
    private final String number;

    /**
     * Act date.
     */
    private final Date actDate;

    private final String comment;

    /**
     * The only non-final field; any state, including null, is accepted by both the constructor and
     * setState.
     */
    private ActRecordState state;

    public final String getReference() {
        return reference;
    }

    public final String getNumber() {
        return number;
    }

    public final Date getActDate() {
        return actDate;
    }

    public final String getComment() {
        return comment;
    }

    public final void setState(ActRecordState state) {
        this.state = state;
    }

    public final ActRecordState getState() {
        return state;
    }

    public ActRecord(Long id,
                     String owner,
                     String reference,
                     String number,
                     Date actDate,
                     String comment,
                     ActRecordState state) {
        super(id, owner);

        this.reference = reference;
        this.number = number;
        this.actDate = actDate;
        this.comment = comment;
        this.state = state;
    }

    /**
     * Mirrors ActDocument2.ActState constant for constant, yet the two enums are separate types
     * and cannot be assigned to each other.
     */
    public enum ActRecordState {
        WAIT_UTM_ANSWER,
        REJECTED,
        ACCEPTED
    }
}
