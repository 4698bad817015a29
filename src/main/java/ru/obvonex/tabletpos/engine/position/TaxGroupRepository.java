package ru.obvonex.tabletpos.engine.position;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.goods.TaxGroup;

public interface TaxGroupRepository extends EntityDao<TaxGroup> {

    Cursor2<TaxGroup> queryByTaxRate(Long taxRateId);

}
