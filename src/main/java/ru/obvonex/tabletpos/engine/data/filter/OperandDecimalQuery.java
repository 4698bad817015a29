/*
 * Extends EntityDao for ProductInfo with queryDecimal. It takes a NestedItemOperandPair and
 * returns a Cursor2 of ProductInfo paired with a BigDecimal.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import java.math.BigDecimal;

import kotlin.Pair;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

public interface OperandDecimalQuery extends EntityDao<ProductInfo> {
    Cursor2<Pair<ProductInfo, BigDecimal>> queryDecimal(NestedItemOperandPair nestedItemOperandPair);
}
