/*
 * Holds one product quantity line: an id, a quantity, an identity string, the product details and
 * a replyRestsShopId link.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * quantity and replyRestsShopId are non-final but have no setters, so they keep their constructed values.
 */
public final class ProductItem extends IdentifiedEntity {
    private BigDecimal quantity;
    private final String identity;
    private final ProductInfo productInfo;
    /**
     * A primitive long, so it can never be null; it holds whatever value the caller passes in.
     */
    private long replyRestsShopId;

    public final BigDecimal getQuantity() {
        return quantity;
    }

    public final String getIdentity() {
        return identity;
    }

    public final ProductInfo getProductInfo() {
        return productInfo;
    }

    public final long getReplyRestsShopId() {
        return replyRestsShopId;
    }

    /**
     * quantity and productInfo must be non-null, while identity may be null. quantity has no range
     * check, so zero or negative values are kept as given.
     */
    public ProductItem(Long id, BigDecimal quantity, String identity, ProductInfo productInfo, long replyRestsShopId) {
        super(id);
        Intrinsics.checkParameterIsNotNull(quantity, "quantity");
        Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
        this.quantity = quantity;
        this.identity = identity;
        this.productInfo = productInfo;
        this.replyRestsShopId = replyRestsShopId;
    }
}
