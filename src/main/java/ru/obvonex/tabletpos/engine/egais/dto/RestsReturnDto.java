package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.DateDocument;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Return of rests on a date. items is not passed to checkParameterIsNotNull and may be null.
 */
public final class RestsReturnDto extends Document2 {
    private final Date restsDate;
    private final List<ReturnItemDto> items;

    public final List<ReturnItemDto> getItems() {
        return items;
    }

    public RestsReturnDto(Date restsDate, List<ReturnItemDto> items) {
        super();
        Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        this.restsDate = restsDate;
        this.items = items;
    }

    public final DateDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new DateDocument(null, owner, restsDate);
    }

    /**
     * Unlike RestItemDto, a return item has no registration ids, only product and quantity.
     */
    public static final class ReturnItemDto {
        private final ProductDto product;
        private final BigDecimal quantity;

        public final ProductDto getProduct() {
            return product;
        }

        public ReturnItemDto(ProductDto productInfoDto, BigDecimal quantity) {
            Intrinsics.checkParameterIsNotNull(productInfoDto, "productInfoDto");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            this.product = productInfoDto;
            this.quantity = quantity;
        }

        /**
         * The product code is read from the ProductDto. document links the item to its parent.
         */
        public final ProductItem toDocumentItem(ProductInfo productInfo, long document) {
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            return new ProductItem(null, quantity, product.getCode(), productInfo, document);
        }
    }
}
