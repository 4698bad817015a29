/*
 * Holds an owned transfer request with a document id, a transfer number, a date, a comment and a
 * state shown by an icon. state changes only through setState, which rejects null just as the
 * constructor does.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;

import kotlin.jvm.internal.Intrinsics;

public final class TransferRequestDocument extends OwnedDocument {
    /**
     * Unlike its TransferDocument counterpart this field is not final, but it has no setter, so it
     * keeps its constructed value, which may be null.
     */
    private String documentId;
    private final String transferNumber;
    private final Date transferDate;
    private final String comment;
    private RequestState state;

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

    public final void setState(RequestState state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final RequestState getState() {
        return this.state;
    }

    /**
     * owner, transferNumber, transferDate and state must be non-null, while documentId and comment
     * may be null. transferDate is stored and returned by reference.
     */
    public TransferRequestDocument(Long id, String owner, String documentId, String transferNumber, Date transferDate, String comment, RequestState state) {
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
     * Each constant keeps its drawable in a field rather than relying on its ordinal, so
     * reordering the constants keeps each icon with its state.
     */
    public static enum RequestState {
        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        private final int iconRes;

        public final int getIconRes() {
            return this.iconRes;
        }

        private RequestState(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
