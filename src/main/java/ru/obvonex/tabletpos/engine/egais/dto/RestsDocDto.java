package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;

/**
 * Rests on a date. items is not passed to c.e.b.i.b, so getItems may return null.
 */
public final class RestsDocDto extends Document2 {
    private final Date restsDate;
    private final List<RestItemDto> items;

    public final List<RestItemDto> getItems() {
        return items;
    }

    public RestsDocDto(Date restsDate, List<RestItemDto> items) {
        super();
        c.e.b.i.b(restsDate, "restsDate");
        this.restsDate = restsDate;
        this.items = items;
    }

    public final RestsDateDocument toDocument(String owner) {
        c.e.b.i.b(owner, "owner");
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
         * All four values go through c.e.b.i.b, so both registration ids must be present.
         */
        public RestItemDto(ProductDto productInfoDto, BigDecimal quantity, String informARegId, String informBRegId) {
            c.e.b.i.b(productInfoDto, "productInfoDto");
            c.e.b.i.b(quantity, "quantity");
            c.e.b.i.b(informARegId, "informARegId");
            c.e.b.i.b(informBRegId, "informBRegId");
            this.product = productInfoDto;
            this.quantity = quantity;
            this.informARegId = informARegId;
            this.informBRegId = informBRegId;
        }

        /**
         * document is the parent id. The product code comes from this DTO's ProductDto, while
         * ProductInfo is supplied by the caller.
         */
        public final ProductRecord toDocumentItem(ProductInfo productInfo, long document) {
            c.e.b.i.b(productInfo, "productInfo");
            return new ProductRecord(null, quantity, informARegId, informBRegId, product.getCode(), productInfo, document);
        }
    }
}
