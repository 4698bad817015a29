/*
 * Entity DAO over GoodsPosition with no extra methods.
 */
package ru.obvonex.tabletpos.engine.position;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;

public interface PositionListener extends EntityDao<GoodsPosition> {

}
