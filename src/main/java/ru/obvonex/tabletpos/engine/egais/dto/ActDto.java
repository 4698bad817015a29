package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.ActDocument;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.ChargeOnType;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.DocState;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductPosition;

import kotlin.jvm.internal.Intrinsics;

/**
 * Act with an identity, a header and positions. identity, unlike the header fields, is not passed to checkParameterIsNotNull.
 */
public final class ActDto extends Document2 {
    private final String identity;
    private final ActHeaderDto header;
    private final List<ActPositionDto> positions;

    public final String getIdentity() {
        return identity;
    }

    public final ActHeaderDto getHeader() {
        return header;
    }

    public final List<ActPositionDto> getPositions() {
        return positions;
    }

    /**
     * positionDtos is stored as passed, not copied, so an empty list gives an act without
     * positions and later changes to the caller's list show through getPositions.
     */
    public ActDto(String identity, ActHeaderDto header, List<ActPositionDto> positionDtos) {
        super();
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.identity = identity;
        this.header = header;
        this.positions = positionDtos;
    }

    /**
     * The ActDocument gets a null first argument and always starts in state WAIT_UTM_ANSWER;
     * signature and comments come from the header unchanged and may be null.
     */
    public final ActDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        // The identity may be null; the header number is checked.
        return new ActDocument(null, owner, identity, header.getNumber(), header.getDate(), header.getChargeType(), header.getComments(), header.getSignature(), DocState.WAIT_UTM_ANSWER);
    }

    public static final class ActHeaderDto {
        private final String number;
        private final Date date;
        private final ChargeOnType chargeType;
        private final String signature;
        private final String comments;

        /**
         * number, date and chargeType go through checkParameterIsNotNull. signature and comments are not checked
         * and may be null.
         */
        public ActHeaderDto(String number, Date date, ChargeOnType chargeType, String signature, String comments) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(date, "actDate");
            Intrinsics.checkParameterIsNotNull(chargeType, "typeChargeOn");
            this.number = number;
            this.date = date;
            this.chargeType = chargeType;
            this.signature = signature;
            this.comments = comments;
        }

        public final String getNumber() {
            return number;
        }

        public final Date getDate() {
            return date;
        }

        public final ChargeOnType getChargeType() {
            return chargeType;
        }

        public final String getSignature() {
            return signature;
        }

        public final String getComments() {
            return comments;
        }
    }

    /**
     * One act line; all three constructor arguments are checked, so none of its getters returns
     * null.
     */
    public static final class ActPositionDto {
        private final String identity;
        private final BigDecimal quantity;
        private final ProductDto product;

        public final String getIdentity() { return identity; }

        public final BigDecimal getQuantity() {
            return quantity;
        }

        public final ProductDto getProduct() {
            return product;
        }

        public ActPositionDto(String identity, BigDecimal quantity, ProductDto productInfo) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            this.identity = identity;
            this.quantity = quantity;
            this.product = productInfo;
        }

        /**
         * The ProductInfo argument, not the stored ProductDto, goes into the position; for example
         * toPosition(5, info) gives a ProductPosition with a null first argument, act id 5, this
         * identity, this quantity and info.
         */
        public final ProductPosition toPosition(long actDocument, ProductInfo productInfo) {
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            return new ProductPosition(null, actDocument, identity, quantity, productInfo);
        }
    }
}
