/*
 * Holds a ticket as a uid and a header with confirm status, number, date, registration id and
 * comment. toRequest maps these field for field onto a ReceiptDocument. There are no positions, so
 * the whole request comes from the header plus the owner passed in.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;

public final class TicketDocument extends Document2 {
    private final String uid;
    private final TicketHeader header;

    public final String getUid() {
        return this.uid;
    }

    public final TicketHeader getHeader() {
        return this.header;
    }

    /**
     * uid may be null; header must not be.
     */
    public TicketDocument(String uid, TicketHeader header) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        this.uid = uid;
        this.header = header;
    }

    /**
     * Arguments follow the ReceiptDocument order: null, owner, uid, status, number, date,
     * registration id, comment. The comment may be null.
     */
    public final ReceiptDocument toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new ReceiptDocument(null, owner, this.uid, this.header.getConfirmStatus(), this.header.getNumber(), this.header.getDate(), this.header.getRegistrationId(), this.header.getComment());
    }

    public static final class TicketHeader {
        private final ConfirmationResult confirmStatus;
        private final String number;
        private final Date date;
        private final String registrationId;
        private final String comment;

        /**
         * confirmStatus, ticketNumber, ticketDate and registrationId are required; comment may be
         * null. A null confirmStatus is reported under the name isConfirm and a null
         * registrationId under wbRegId, which matters when matching error messages.
         */
        public TicketHeader(ConfirmationResult confirmStatus, String ticketNumber, Date ticketDate, String registrationId, String comment) {
            Intrinsics.checkParameterIsNotNull(confirmStatus, "isConfirm");
            Intrinsics.checkParameterIsNotNull(ticketNumber, "ticketNumber");
            Intrinsics.checkParameterIsNotNull(ticketDate, "ticketDate");
            Intrinsics.checkParameterIsNotNull(registrationId, "wbRegId");
            this.confirmStatus = confirmStatus;
            this.number = ticketNumber;
            this.date = ticketDate;
            this.registrationId = registrationId;
            this.comment = comment;
        }

        public final ConfirmationResult getConfirmStatus() {
            return this.confirmStatus;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getDate() {
            return this.date;
        }

        public final String getRegistrationId() {
            return this.registrationId;
        }

        public final String getComment() {
            return this.comment;
        }
    }
}
