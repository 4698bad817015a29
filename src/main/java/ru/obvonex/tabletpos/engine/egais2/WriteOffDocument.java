/*
 * Holds a write-off for an owner with identity, reason, number, date, note, state and ApiVersion,
 * all taken by one constructor; the date passes through DateUtils.copyDate both when stored and
 * when read by getDate. Its WriteOffReason is also used by WriteOffAct, and WriteOffDocumentState
 * binds each state to a drawable when the enum is loaded.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.common.DateUtils;

/**
 * A write-off act with a reason, a note and a version. The state is the only field that can be
 * changed after construction.
 */
public class WriteOffDocument extends OwnedDocument {

    private String identity;
    private WriteOffReason reason;
    private String number;
    private Date date;
    private String note;
    private WriteOffDocumentState state;
    private ApiVersion version;

    public WriteOffDocument(Long id, String owner, String identity, WriteOffReason reason, String number, Date date, String note,
                            WriteOffDocumentState state, ApiVersion version) {

        super(id, owner);

        this.identity = identity;
        this.reason = reason;
        this.number = number;
        this.date = DateUtils.copyDate(date);
        this.note = note;
        this.state = state;
        this.version = version;
    }

    public String getIdentity() {
        return identity;
    }

    public WriteOffReason getReason() {
        return reason;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public String getNote() {
        return note;
    }

    public WriteOffDocumentState getState() {
        return state;
    }

    public void setState(WriteOffDocumentState state) {
        this.state = state;
    }

    public ApiVersion getVersion() {
        return version;
    }

    /**
     * Nine reasons; the trailing comma after SELLING is legal Java and adds no constant.
     */
    public enum WriteOffReason {
        RESORTING,
        SHORTAGE,
        WRITE_DOWN,
        DAMAGE,
        LOSSES,
        TEST,
        ARREST,
        OTHER,
        SELLING,
    }

    public enum WriteOffDocumentState {

        /**
         * Same three states and icons as WriteOffAct.WriteOffActState, yet a separate type.
         */
        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        /**
         * Not final, but there is no setter, so it keeps the value given in the enum constructor.
         */
        private int iconRes;

        WriteOffDocumentState(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
