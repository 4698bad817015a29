package ru.obvonex.tabletpos.engine.egais2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * An immutable product line with informAId and informBId strings, a ProductInfo and a numeric
 * replyRestsId.
 */
public final class ProductRecord extends IdentifiedEntity {

    private final BigDecimal quantity;

    private final String informAId;

    private final String informBId;

    private final String identity;

    private final ProductInfo productInfo;

    private final long replyRestsId;

    public final BigDecimal getQuantity() {
        return quantity;
    }

    public final String getInformAId() {
        return informAId;
    }

    public final String getInformBId() {
        return informBId;
    }

    public final String getIdentity() {
        return identity;
    }

    public final ProductInfo getProductInfo() {
        return productInfo;
    }

    public final long getReplyRestsId() {
        return replyRestsId;
    }

    /**
     * No argument is checked. quantity and productInfo are kept as given, and replyRestsId is a
     * primitive, so unlike id it can never be null.
     */
    public ProductRecord(Long id,
                         BigDecimal quantity,
                         String informAId,
                         String informBId,
                         String identity,
                         ProductInfo productInfo,
                         long replyRestsId) {
        super(id);

        this.quantity = quantity;
        this.informAId = informAId;
        this.informBId = informBId;
        this.identity = identity;
        this.productInfo = productInfo;
        this.replyRestsId = replyRestsId;
    }
}
