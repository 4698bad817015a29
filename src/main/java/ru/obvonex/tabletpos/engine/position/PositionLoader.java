/*
 * Entity DAO over GoodsGroup, adding a query for groups by tax rate id.
 */
package ru.obvonex.tabletpos.engine.position;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;

public interface PositionLoader extends EntityDao<GoodsGroup> {

    Cursor2<GoodsGroup> queryByTaxRate(Long taxRateId);

}
