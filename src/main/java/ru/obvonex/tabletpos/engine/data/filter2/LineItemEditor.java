/*
 * Data-access contract for Commodity entities that pairs a cursor-based code lookup with an amount
 * setter and getters exposing discount, quantity, price and total as query Values.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

public interface LineItemEditor extends EntityDao<Commodity> {
    Cursor2<Commodity> findByCode(String code);

    /**
     * BigDecimal keeps decimal amounts exact.
     */
    void setAmount(BigDecimal amount);

    Value getDiscount(boolean variant);

    Value getQuantity();

    Value getQuantityOf(boolean full);

    String getNextCode();

    Value getPrice();

    Value getTotal();
}
