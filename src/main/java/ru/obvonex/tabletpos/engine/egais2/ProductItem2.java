/*
 * Ties one product position, by identity and informBRegId, to a waybill act through wayBillActId,
 * which may be null when the item is built and set later.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * A waybill act position with a BigDecimal quantity. wayBillActId is the only field that can be changed after
 * construction.
 */
public class ProductItem2 extends IdentifiedEntity {

    private Long wayBillActId;
    private String identity;
    private String informBRegId;
    /**
     * Stored as the BigDecimal passed in, with no scale or sign check, so 1.0 and 1.00 stay
     * unequal under equals though compareTo finds them equal.
     */
    private BigDecimal quantity;

    public ProductItem2(Long id, Long wayBillActId, String identity, String informBRegId, BigDecimal quantity) {
        super(id);
        this.wayBillActId = wayBillActId;
        this.identity = identity;
        this.informBRegId = informBRegId;
        this.quantity = quantity;
    }

    public Long getWayBillActId() {
        return wayBillActId;
    }

    public void setWayBillActId(Long wayBillActId) {
        this.wayBillActId = wayBillActId;
    }

    public String getIdentity() {
        return identity;
    }

    public String getInformBRegId() {
        return informBRegId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
}
