package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rests on a date. items is not passed to checkParameterIsNotNull, so getItems may return null.
 */
public final class RestsDocDto extends Document2 {
    private final Date restsDate;
    private final List<RestItemDto> items;

    public final List<RestItemDto> getItems() {
        return items;
    }

    /**
     * restsDate must be present, while items is stored as passed, null included.
     */
    public RestsDocDto(Date restsDate, List<RestItemDto> items) {
        super();
        Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        this.restsDate = restsDate;
        this.items = items;
    }

    public final RestsDateDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new RestsDateDocument(null, owner, restsDate);
    }

    public static final class RestItemDto {
        private final ProductDto product;
        private final BigDecimal quantity;
        private final String informARegId;
        private final String informBRegId;

        public final ProductDto getProduct() {
            return product;
        }

        /**
         * All four values go through checkParameterIsNotNull, so both registration ids must be present.
         */
        public RestItemDto(ProductDto productInfoDto, BigDecimal quantity, String informARegId, String informBRegId) {
            Intrinsics.checkParameterIsNotNull(productInfoDto, "productInfoDto");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(informARegId, "informARegId");
            Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
            this.product = productInfoDto;
            this.quantity = quantity;
            this.informARegId = informARegId;
            this.informBRegId = informBRegId;
        }

        public final ProductRecord toDocumentItem(ProductInfo productInfo, long document) {
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
            return new ProductRecord(null, quantity, informARegId, informBRegId, product.getCode(), productInfo, document);
        }
    }
}
