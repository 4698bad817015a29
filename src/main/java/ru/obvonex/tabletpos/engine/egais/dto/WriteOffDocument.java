/*
 * Describes a versioned write-off with a WriteOffReason header and positions that carry inform-A
 * and inform-B data, marks and an optional ProductInfo. toRequest builds the egais2
 * WriteOffDocument of the same simple name, in state WAIT_UTM_ANSWER and tagged with the
 * ApiVersion. Each position's toItem builds a MarkedPosition2 under an id the caller supplies,
 * storing the informB type ranges as JSON text, or null when absent. Because two classes named
 * WriteOffDocument are in use, the egais2 one is written with its full package name.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;

public final class WriteOffDocument extends Document2 {
    private final String uid;
    private final WriteOffHeader header;
    private final List<WriteOffPosition> positions;
    /**
     * Required; passed as the last argument of the request.
     */
    private final ApiVersion version;

    public final String getUid() {
        return this.uid;
    }

    public final WriteOffHeader getHeader() {
        return this.header;
    }

    public final List<WriteOffPosition> getPositions() {
        return this.positions;
    }

    public final ApiVersion getVersion() {
        return this.version;
    }

    /**
     * uid may be null; header, positionDtos and version are required.
     */
    public WriteOffDocument(String uid, WriteOffHeader header, List<WriteOffPosition> positionDtos, ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        Intrinsics.checkParameterIsNotNull(version, "version");
        this.uid = uid;
        this.header = header;
        this.positions = positionDtos;
        this.version = version;
    }

    /**
     * Arguments: null, owner, uid, reason, number, date, note, state, version. Here the reason
     * comes before the number, unlike the WriteOffAct built by TypedWriteOffDocument.
     */
    public final ru.obvonex.tabletpos.engine.egais2.WriteOffDocument toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new ru.obvonex.tabletpos.engine.egais2.WriteOffDocument(null, owner, this.uid, this.header.getWriteOffType(), this.header.getNumber(), this.header.getDate(), this.header.getNote(), ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffDocumentState.WAIT_UTM_ANSWER, this.version);
    }

    public static final class WriteOffHeader {
        private final WriteOffReason writeOffType;
        private final String number;
        private final Date date;
        private final String note;

        /**
         * writeOffType, number and actDate are required, and a null writeOffType is reported as
         * typeWriteOff. note may be null.
         */
        public WriteOffHeader(WriteOffReason writeOffType, String number, Date actDate, String note) {
            Intrinsics.checkParameterIsNotNull(writeOffType, "typeWriteOff");
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(actDate, "actDate");
            this.writeOffType = writeOffType;
            this.number = number;
            this.date = actDate;
            this.note = note;
        }

        public final WriteOffReason getWriteOffType() {
            return this.writeOffType;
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

    public static final class WriteOffPosition {
        private final String positionUid;
        private final BigDecimal quantity;
        /**
         * Optional and not used by toItem; only callers of getInformA see it.
         */
        private final NameDto informA;
        private final ItemDto informB;
        private final List<String> marks;
        /**
         * Optional; passed to MarkedPosition2 as it is, and it has no getter.
         */
        private final ru.obvonex.tabletpos.engine.egais2.ProductInfo productInfo;

        /**
         * identity, quantity, informBTypeDto and markCodeInfo are required; informA and
         * productInfo may be null.
         */
        public WriteOffPosition(String identity, BigDecimal quantity, NameDto informA, ItemDto informBTypeDto, List<String> markCodeInfo, ru.obvonex.tabletpos.engine.egais2.ProductInfo productInfo) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(informBTypeDto, "informBTypeDto");
            Intrinsics.checkParameterIsNotNull(markCodeInfo, "markCodeInfo");
            this.positionUid = identity;
            this.quantity = quantity;
            this.informA = informA;
            this.informB = informBTypeDto;
            this.marks = markCodeInfo;
            this.productInfo = productInfo;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final BigDecimal getQuantity() {
            return this.quantity;
        }

        public final NameDto getInformA() {
            return this.informA;
        }

        public final ItemDto getInformB() {
            return this.informB;
        }

        public final List<String> getMarks() {
            return this.marks;
        }

        /**
         * Example: a position with quantity 2, informB name "N" and no type becomes
         * MarkedPosition2(null, id, uid, 2, "N", null, marks, productInfo). With a type set, that
         * null is replaced by the TypedRangesDto's JSON.
         */
        public final MarkedPosition2 toItem(long id) {
            // Stays null unless informB has type ranges.
            String str = (String) null;
            ItemDto informB = this.informB;
            String name = informB.getName();
            TypedRangesDto typedRanges = informB.getType();
            if (typedRanges != null) {
                str = typedRanges.toJson();
            }
            return new MarkedPosition2(null, id, this.positionUid, this.quantity, name, str, this.marks, this.productInfo);
        }
    }
}
