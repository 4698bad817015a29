/*
 * Describes a transfer as a uid, a header and positions, and converts it in two steps. toRequest
 * turns the uid and header into a TransferRequestDocument in state WAIT_UTM_ANSWER. Each
 * TransferPosition's toItem then turns one position into an ExcisePositionBatch under an id the
 * caller supplies. The header's basis and a position's productInfo may be null and are passed on
 * as they are, while the informB type ranges are flattened to JSON text.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument;

public final class TransferDocument extends Document2 {
    private final String transferUid;
    private final TransferHeader header;
    private final List<TransferPosition> positions;

    public final String getTransferUid() {
        return this.transferUid;
    }

    public final TransferHeader getHeader() {
        return this.header;
    }

    public final List<TransferPosition> getPositions() {
        return this.positions;
    }

    /**
     * transferUid may be null; header and positionDtos must not be.
     */
    public TransferDocument(String transferUid, TransferHeader header, List<TransferPosition> positionDtos) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.transferUid = transferUid;
        this.header = header;
        this.positions = positionDtos;
    }

    /**
     * The request carries only the owner, the transfer uid and the header fields (number, date,
     * basis); positions are not included.
     */
    public final TransferRequestDocument toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new TransferRequestDocument(null, owner, this.transferUid, this.header.getNumber(), this.header.getDate(), this.header.getBasis(), TransferRequestDocument.RequestState.WAIT_UTM_ANSWER);
    }

    public static final class TransferHeader {
        private final String number;
        private final Date date;
        private final String basis;

        /**
         * transferNumber and transferDate are required; basis may be null.
         */
        public TransferHeader(String transferNumber, Date transferDate, String basis) {
            Intrinsics.checkParameterIsNotNull(transferNumber, "transferNumber");
            Intrinsics.checkParameterIsNotNull(transferDate, "transferDate");
            this.number = transferNumber;
            this.date = transferDate;
            this.basis = basis;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getDate() {
            return this.date;
        }

        public final String getBasis() {
            return this.basis;
        }
    }

    public static final class TransferPosition {
        private final String positionUid;
        private final String productCode;
        private final BigDecimal quantity;
        private final ItemDto informBItem;
        private final ProductInfo productInfo;

        /**
         * identity, productCode, quantity and informBItemDto must be non-null. productInfo is
         * optional and has no getter, so it is only reachable through toItem.
         */
        public TransferPosition(String identity, String productCode, BigDecimal quantity, ItemDto informBItemDto, ProductInfo productInfo) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(productCode, "productCode");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(informBItemDto, "informBItemDto");
            this.positionUid = identity;
            this.productCode = productCode;
            this.quantity = quantity;
            this.informBItem = informBItemDto;
            this.productInfo = productInfo;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final String getProductCode() {
            return this.productCode;
        }

        public final BigDecimal getQuantity() {
            return this.quantity;
        }

        public final ItemDto getInformBItem() {
            return this.informBItem;
        }

        /**
         * Example: if informB has name "X" and no type, the batch gets name "X" and a null type
         * JSON. With a type set, the TypedRangesDto's toJson output is stored instead.
         */
        public final ExcisePositionBatch toItem(long id) {
            // Default used when informB has no type ranges.
            String nullValue = (String) null;
            ItemDto informB = this.informBItem;
            String name = informB.getName();
            TypedRangesDto typedRanges = informB.getType();
            String typeJson = typedRanges != null ? typedRanges.toJson() : nullValue;
            return new ExcisePositionBatch(null, id, this.positionUid, this.productCode, this.quantity, name, typeJson, this.productInfo);
        }
    }
}
