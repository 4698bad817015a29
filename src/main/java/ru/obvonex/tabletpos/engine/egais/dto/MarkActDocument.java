/*
 * Holds a marked act as a uid, a header and positions, laid out like ActDocument but with no
 * conversion methods, so callers only read it through getters. Unlike ActPosition, a
 * MarkActPosition accepts a null informBRegId, while identity and marks are still required.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MarkActDocument extends Document2 {
    private final String uid;
    private final MarkActHeader header;
    private final List<MarkActPosition> positions;

    public final String getUid() {
        return this.uid;
    }

    public final MarkActHeader getHeader() {
        return this.header;
    }

    public final List<MarkActPosition> getPositions() {
        return this.positions;
    }

    /**
     * uid may be null. A null header or positionDtos makes construction fail.
     */
    public MarkActDocument(String uid, MarkActHeader header, List<MarkActPosition> positionDtos) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.uid = uid;
        this.header = header;
        this.positions = positionDtos;
    }

    public static final class MarkActHeader {
        private final String number;
        private final Date date;
        private final String note;

        /**
         * number and actDate are required; note may be null.
         */
        public MarkActHeader(String number, Date actDate, String note) {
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

    public static final class MarkActPosition {
        private final String positionUid;
        private final String informBRegId;
        private final List<String> marks;

        /**
         * informBRegId is the one field left unchecked, so getInformBRegId may return null and
         * readers must handle that.
         */
        public MarkActPosition(String identity, String informBRegId, List<String> marks) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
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
    }
}
