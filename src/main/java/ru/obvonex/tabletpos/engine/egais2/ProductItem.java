package ru.obvonex.tabletpos.engine.egais2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * quantity and sequence are non-final but have no setters, so they keep their constructed values.
 */
public final class ProductItem extends IdentifiedEntity {
    /**
     * BigDecimal keeps its scale: 1.50 and 1.5 differ under equals but match under compareTo.
     */
    private BigDecimal quantity;
    private final String label;
    private final ProductInfo productInfo;
    private long sequence;

    public final BigDecimal getQuantity() {
        return quantity;
    }

    public final String getLabel() {
        return label;
    }

    public final ProductInfo getProductInfo() {
        return productInfo;
    }

    public final long getSequence() {
        return sequence;
    }

    public ProductItem(Long id, BigDecimal quantity, String label, ProductInfo productInfo, long sequence) {
        super(id);
        Intrinsics.checkParameterIsNotNull(quantity, "quantity");
        Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");
        this.quantity = quantity;
        this.label = label;
        this.productInfo = productInfo;
        this.sequence = sequence;
    }
}
