package ru.obvonex.tabletpos.engine.egais2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * A product line with a BigDecimal quantity. productId is the only field that can be changed after
 * construction.
 */
public class ProductItem2 extends IdentifiedEntity {

    private Long productId;
    private String productName;
    private String productCode;
    private BigDecimal quantity;

    /**
     * There are no checks, so any argument, including a null or negative quantity, is stored as
     * given.
     */
    public ProductItem2(Long id, Long productId, String productName, String productCode, BigDecimal quantity) {
        super(id);
        this.productId = productId;
        this.productName = productName;
        this.productCode = productCode;
        this.quantity = quantity;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
}
