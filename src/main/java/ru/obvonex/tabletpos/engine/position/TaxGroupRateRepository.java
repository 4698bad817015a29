package ru.obvonex.tabletpos.engine.position;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.goods.TaxGroupRate;

public interface TaxGroupRateRepository extends EntityDao<TaxGroupRate> {

}
