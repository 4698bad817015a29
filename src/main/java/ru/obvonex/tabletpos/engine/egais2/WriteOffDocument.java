package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.common.DateUtils;

/**
 * A write-off document with a reason, a basis and items. The state is the only field that can be
 * changed after construction.
 */
public class WriteOffDocument extends OwnedDocument {

    private String number;
    private WriteOffReason reason;
    private String comment;
    private Date date;
    private String basis;
    private WriteOffDocumentState state;
    private ApiVersion items;

    public WriteOffDocument(Long id, String owner, String number, WriteOffReason reason, String comment, Date date, String basis,
                            WriteOffDocumentState state, ApiVersion items) {

        super(id, owner);

        this.number = number;
        this.reason = reason;
        this.comment = comment;
        // The date goes through DateUtils.copyDate here and again in getDate.
        this.date = DateUtils.copyDate(date);
        this.basis = basis;
        this.state = state;
        this.items = items;
    }

    public String getNumber() {
        return number;
    }

    public WriteOffReason getReason() {
        return reason;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public String getBasis() {
        return basis;
    }

    public WriteOffDocumentState getState() {
        return state;
    }

    public void setState(WriteOffDocumentState state) {
        this.state = state;
    }

    public ApiVersion getItems() {
        return items;
    }

    /**
     * WriteOffAct also uses this enum, so adding or renaming a constant affects both document
     * kinds. The trailing comma after SELLING is legal Java.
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

    /**
     * Icons are fixed when the constants are created and reuse the waybill icons for the same
     * three states. There is no display text, so nothing has to be loaded first.
     */
    public enum WriteOffDocumentState {

        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        private int iconRes;

        WriteOffDocumentState(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
