/*
 * Holds an act that belongs to an owner: reference, number, date and comment are final and set
 * once by the constructor, while the ActState alone can be replaced through setState.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

public final class ActDocument2 extends OwnedDocument {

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
     * Non-final, so it is the one value that can change after construction; neither the
     * constructor nor setState rejects null.
     */
    private ActState state;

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

    public final void setState(ActState state) {
        this.state = state;
    }

    public final ActState getState() {
        return state;
    }

    public ActDocument2(Long id,
                        String owner,
                        String reference,
                        String number,
                        Date actDate,
                        String comment,
                        ActState state) {
        super(id, owner);

        this.reference = reference;
        this.number = number;
        this.actDate = actDate;
        this.comment = comment;
        this.state = state;
    }

    /**
     * Same constants in the same order as ActRecord.ActRecordState, but a distinct type, so values
     * are converted by name or case, not assigned.
     */
    public enum ActState {
        WAIT_UTM_ANSWER,
        REJECTED,
        ACCEPTED
    }
}
