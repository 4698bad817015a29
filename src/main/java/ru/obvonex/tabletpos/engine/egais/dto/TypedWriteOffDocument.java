/*
 * Describes a write-off act whose header carries a WriteOffReason, and turns it into a WriteOffAct
 * in state WAIT_UTM_ANSWER via toRequest. Each TypedWriteOffPosition becomes a MarkedPositionLite
 * through toItem. toItem takes the id and an egais2 ProductInfo from the caller rather than
 * building them from the stored ProductDto. Positions are not part of the WriteOffAct and have to
 * be converted one by one.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;

public final class TypedWriteOffDocument extends Document2 {
    private final String uid;
    private final TypedWriteOffHeader header;
    private final List<TypedWriteOffPosition> positions;

    public final String getUid() {
        return this.uid;
    }

    public final TypedWriteOffHeader getHeader() {
        return this.header;
    }

    public final List<TypedWriteOffPosition> getPositions() {
        return this.positions;
    }

    /**
     * uid may be null; header and positionDtos are required.
     */
    public TypedWriteOffDocument(String uid, TypedWriteOffHeader header, List<TypedWriteOffPosition> positionDtos) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.uid = uid;
        this.header = header;
        this.positions = positionDtos;
    }

    /**
     * Argument order: null, owner, uid, number, date, write-off reason, note, state. Here the
     * reason comes after the date, unlike the request built by WriteOffDocument in this package.
     */
    public final WriteOffAct toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new WriteOffAct(null, owner, this.uid, this.header.getNumber(), this.header.getDate(), this.header.getWriteOffType(), this.header.getNote(), WriteOffAct.WriteOffActState.WAIT_UTM_ANSWER);
    }

    public static final class TypedWriteOffHeader {
        private final String number;
        private final Date date;
        private final WriteOffReason writeOffType;
        private final String note;

        /**
         * number, actDate and typeWriteOff are required; note may be null.
         */
        public TypedWriteOffHeader(String number, Date actDate, WriteOffReason typeWriteOff, String note) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(actDate, "actDate");
            Intrinsics.checkParameterIsNotNull(typeWriteOff, "typeWriteOff");
            this.number = number;
            this.date = actDate;
            this.writeOffType = typeWriteOff;
            this.note = note;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getDate() {
            return this.date;
        }

        public final WriteOffReason getWriteOffType() {
            return this.writeOffType;
        }

        public final String getNote() {
            return this.note;
        }
    }

    public static final class TypedWriteOffPosition {
        private final String positionUid;
        private final BigDecimal quantity;
        private final List<String> marks;
        /**
         * Readers reach it through getProductInfo; toItem does not read it.
         */
        private final ProductDto productInfoDto;

        /**
         * All four arguments are required, though the marks list may be empty.
         */
        public TypedWriteOffPosition(String identity, BigDecimal quantity, List<String> markCodeInfo, ProductDto productInfo) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(markCodeInfo, "markCodeInfo");
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            this.positionUid = identity;
            this.quantity = quantity;
            this.marks = markCodeInfo;
            this.productInfoDto = productInfo;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final BigDecimal getQuantity() {
            return this.quantity;
        }

        public final List<String> getMarks() {
            return this.marks;
        }

        public final ProductDto getProductInfo() {
            return this.productInfoDto;
        }

        /**
         * The fifth argument is always null here, and the marks list is passed by reference.
         * Example: id 7 with marks ["a","b"] yields a MarkedPositionLite for id 7 that holds those
         * two marks and the given productInfo.
         */
        public final MarkedPositionLite toItem(long id, ProductInfo productInfo) {
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            // Fixed null for the String slot between quantity and marks.
            String str = (String) null;
            return new MarkedPositionLite(null, id, this.positionUid, this.quantity, str, this.marks, productInfo);
        }
    }
}
