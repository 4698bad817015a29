/*
 * Holds a write-off act for an owner: reference, number, date, a reason of type
 * WriteOffDocument.WriteOffReason and a comment are final, while the WriteOffActState can be
 * replaced through setState. Each state carries a drawable id bound when the enum is loaded.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;

public final class WriteOffAct extends OwnedDocument {

    private final String reference;

    /**
     * Number of the act.
     */
    private final String number;

    /**
     * Act date.
     */
    private final Date actDate;

    /**
     * Reason type.
     */
    private final WriteOffDocument.WriteOffReason reason;

    private final String comment;

    /**
     * Act state.
     */
    private WriteOffAct.WriteOffActState state;

    public final String getReference() {
        return reference;
    }

    public final String getNumber() {
        return number;
    }

    public final Date getActDate() {
        return actDate;
    }

    /**
     * Shares WriteOffReason with WriteOffDocument, so a reason added there is available here too.
     */
    public final WriteOffDocument.WriteOffReason getReason() {
        return reason;
    }

    public final String getComment() {
        return comment;
    }

    /**
     * No transition check: any state, or null, may be set.
     */
    public final void setState(WriteOffAct.WriteOffActState state) {
        this.state = state;
    }

    public final WriteOffAct.WriteOffActState getState() {
        return state;
    }

    public WriteOffAct(Long id,
                       String owner,
                       String reference,
                       String number,
                       Date actDate,
                       WriteOffDocument.WriteOffReason reason,
                       String comment,
                       WriteOffAct.WriteOffActState state) {
        super(id, owner);

        this.reference = reference;
        this.number = number;
        this.actDate = actDate;
        this.reason = reason;
        this.comment = comment;
        this.state = state;
    }

    public enum WriteOffActState {
        /**
         * Uses the same drawables that WayBill.WayBillState gives its matching states, but binds
         * them in the enum constructor, so no loading step is needed before getIconRes.
         */
        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        /**
         * Final and set only by the enum constructor, so each state's icon is fixed for the life
         * of the process.
         */
        private final int iconRes;

        WriteOffActState(int iconRes) {
            this.iconRes = iconRes;
        }

        public final int getIconRes() {
            return iconRes;
        }
    }
}
