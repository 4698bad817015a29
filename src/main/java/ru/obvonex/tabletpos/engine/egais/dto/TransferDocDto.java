package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.ExcisePosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument.TransferState;

import kotlin.jvm.internal.Intrinsics;

/**
 * Transfer document. transferId is not passed to checkParameterIsNotNull and may be null. header and positions
 * are checked.
 */
public final class TransferDocDto extends Document2 {
    private final String transferId;
    private final TransferHeaderDto header;
    private final List<TransferPositionDto> positions;

    public final String getTransferId() {
        return transferId;
    }

    public final TransferHeaderDto getHeader() {
        return header;
    }

    public final List<TransferPositionDto> getPositions() {
        return positions;
    }

    /**
     * positionDtos is stored as passed, so an empty list gives a transfer without positions.
     */
    public TransferDocDto(String transferId, TransferHeaderDto header, List<TransferPositionDto> positionDtos) {
        super();
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.transferId = transferId;
        this.header = header;
        this.positions = positionDtos;
    }

    /**
     * The TransferDocument gets a null first argument and always starts in state WAIT_UTM_ANSWER;
     * the header comment may be null because it is not checked.
     */
    public final TransferDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new TransferDocument(null, owner, transferId, header.getTransferNumber(), header.getTransferDate(), header.getComment(),TransferState.WAIT_UTM_ANSWER);
    }

    public static final class TransferHeaderDto {
        private final String transferNumber;
        private final Date transferDate;
        private final String comment;

        public final String getTransferNumber() {
            return transferNumber;
        }

        public final Date getTransferDate() {
            return transferDate;
        }

        public final String getComment() {
            return comment;
        }

        /**
         * transferNumber and transferDate go through checkParameterIsNotNull. comment is optional.
         */
        public TransferHeaderDto(String transferNumber, Date transferDate, String comment) {
            Intrinsics.checkParameterIsNotNull(transferNumber, "transferNumber");
            Intrinsics.checkParameterIsNotNull(transferDate, "transferDate");
            this.transferNumber = transferNumber;
            this.transferDate = transferDate;
            this.comment = comment;
        }
    }

    /**
     * product is the one constructor value that is not checked, so the ExcisePosition may receive
     * a null ProductInfo.
     */
    public static final class TransferPositionDto {
        private final String identity;
        private final String productCode;
        private final BigDecimal quantity;
        private final ItemDto informBType;
        private final ProductInfo product;

        public final String getIdentity() {
            return identity;
        }

        public final String getProductCode() {
            return productCode;
        }

        public final BigDecimal getQuantity() {
            return quantity;
        }

        public final ItemDto getInformBType() {
            return informBType;
        }

        public TransferPositionDto(String identity, String productCode, BigDecimal quantity, ItemDto informBTypeDto, ProductInfo product) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(productCode, "productCode");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(informBTypeDto, "informBTypeDto");
            this.identity = identity;
            this.productCode = productCode;
            this.quantity = quantity;
            this.informBType = informBTypeDto;
            this.product = product;
        }

        /**
         * informBType is checked in the constructor, so getName here never meets a null item. For
         * example, toPosition(3) gives an ExcisePosition with a null first argument, document 3,
         * identity, productCode, quantity, that name and product.
         */
        public final ExcisePosition toPosition(long document) {
            String str = informBType.getName();
            return new ExcisePosition(null, document, identity, productCode, quantity, str, product);
        }
    }
}
