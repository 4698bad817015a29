package ru.obvonex.tabletpos.engine.core;

import ru.obvonex.tabletpos.engine.data.EntityDao;

/**
 * Entity data access object
 */
public interface DbRepository extends EntityDao {

}
