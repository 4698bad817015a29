/*
 * Carries an act as a header plus positions and turns it into request records. toRequest builds an
 * ActDocument2 from the owner, the uid and the header alone, always in state WAIT_UTM_ANSWER and
 * with a null first argument. Positions are not part of that request: a caller converts each
 * ActPosition with toItem, supplying the id, and gets an InformBReference back.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ActDocument2;
import ru.obvonex.tabletpos.engine.egais2.InformBReference;

public final class ActDocument extends Document2 {
    private final String uid;
    private final ActHeader header;
    private final List<ActPosition> positions;

    /**
     * uid may be null, but a null header or positionDtos makes the constructor throw. The list is
     * stored by reference, so later changes the caller makes to it show through getPositions.
     */
    public ActDocument(String uid, ActHeader header, List<ActPosition> positionDtos) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.uid = uid;
        this.header = header;
        this.positions = positionDtos;
    }

    public final String getUid() {
        return this.uid;
    }

    public final ActHeader getHeader() {
        return this.header;
    }

    public final List<ActPosition> getPositions() {
        return this.positions;
    }

    /**
     * owner is required. The header note may be null and is passed through unchanged.
     */
    public final ActDocument2 toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new ActDocument2(null, owner, this.uid, this.header.getNumber(), this.header.getDate(), this.header.getNote(), ActDocument2.ActState.WAIT_UTM_ANSWER);
    }

    public static final class ActHeader {
        private final String number;
        private final Date date;
        private final String note;

        public ActHeader(String number, Date actDate, String note) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(actDate, "actDate");
            this.number = number;
            this.date = actDate;
            this.note = note;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getDate() {
            return this.date;
        }

        public final String getNote() {
            return this.note;
        }
    }

    public static final class ActPosition {
        private final String positionUid;
        private final String informBRegId;
        private final List<String> marks;

        /**
         * identity, informBRegId and marks are all required. An empty marks list is accepted.
         */
        public ActPosition(String identity, String informBRegId, List<String> marks) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
            Intrinsics.checkParameterIsNotNull(marks, "marks");
            this.positionUid = identity;
            this.informBRegId = informBRegId;
            this.marks = marks;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final String getInformBRegId() {
            return this.informBRegId;
        }

        public final List<String> getMarks() {
            return this.marks;
        }

        /**
         * Only the position uid and informBRegId go into the InformBReference, together with the
         * id given here; the marks list is not carried over.
         */
        public final InformBReference toItem(long id) {
            return new InformBReference(null, id, this.positionUid, this.informBRegId);
        }
    }
}
