/*
 * Holds an owned transfer record with a document id, a transfer number, a date, a comment and a
 * state shown by an icon. Only state can change after construction, through setState, which
 * rejects null just as the constructor does.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;

import kotlin.jvm.internal.Intrinsics;

public final class TransferDocument extends OwnedDocument {
    /**
     * May be null and is final, so a transfer built without a document id never gains one.
     */
    private final String documentId;
    private final String transferNumber;
    private final Date transferDate;
    private final String comment;
    private TransferState state;

    public final String getDocumentId() {
        return documentId;
    }

    public final String getTransferNumber() {
        return transferNumber;
    }

    public final Date getTransferDate() {
        return transferDate;
    }

    public final String getComment() {
        return comment;
    }

    public final void setState(TransferState state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final TransferState getState() {
        return this.state;
    }

    /**
     * owner, transferNumber, transferDate and state must be non-null, while documentId and comment
     * may be null. transferDate is kept and returned by reference.
     */
    public TransferDocument(Long id, String owner, String documentId, String transferNumber, Date transferDate, String comment, TransferState state) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(transferNumber, "transferNumber");
        Intrinsics.checkParameterIsNotNull(transferDate, "transferDate");
        Intrinsics.checkParameterIsNotNull(state, "state");
        this.documentId = documentId;
        this.transferNumber = transferNumber;
        this.transferDate = transferDate;
        this.comment = comment;
        this.state = state;
    }

    /**
     * Uses the same three drawables, in the same order, as TransferRequestDocument.RequestState
     * and ActDocument.DocState.
     */
    public static enum TransferState {
        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        private final int iconRes;

        public final int getIconRes() {
            return this.iconRes;
        }

        private TransferState(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
