/*
 * Records one entry of goods as a Commodity, a name, a price, a total and comment2. Every
 * constructor sets the type to INVENTORY. The constructor's quantity argument is stored in total,
 * so getTotal returns what was passed as quantity.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Goods transaction.
 */
public class RegisterPositionTransaction extends Transaction {
    private Commodity commodity;
    // Goods name
    private String name;
    // Price
    private BigDecimal price;
    private BigDecimal total;
    private String comment2;

    /**
     * Price and total start at zero; commodity, name and comment2 start null. Every other
     * constructor leads here, so the type stays INVENTORY unless setType changes it.
     */
    public RegisterPositionTransaction(final Long _id) {
        super(_id, TransactionType.INVENTORY);
        this.price = BigDecimal.ZERO;
        this.total = BigDecimal.ZERO;
    }

    public RegisterPositionTransaction() {
        this(null);
    }

    /**
     * _quantity goes into total; there is no separate quantity field.
     */
    public RegisterPositionTransaction(final Long _id,
            final String _name, final Commodity _commodity,
            final BigDecimal _price, final BigDecimal _quantity, final String _comment2) {
        this(_id);
        this.name = _name;
        this.commodity = _commodity;
        this.price = _price;
        this.total = _quantity;
        this.comment2 = _comment2;
    }

    /**
     * Passes the commodity, the name and a null third argument to Commodity.displayName.
     */
    @Override
    public String toString() {
        return Commodity.displayName(commodity, name, null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_register_position_text;
    }
}
