/*
 * Declares data access for one entity type: cursor queries with a forUpdate flag and extra Value
 * arguments, lookups by id or code, bulk and single deletes, and inserts and updates that report
 * success as a boolean.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public interface EntityDao<T extends IdentifiedEntity> {
    Value orderById(boolean ascending);

    /**
     * The three query overloads differ in whether QueryArgs and a Long role are supplied.
     */
    Cursor2<T> query(QueryArgs queryArgs, boolean forUpdate, Long role, Value... extra);

    Cursor2<T> query(QueryArgs queryArgs, boolean forUpdate, Value... extra);

    Cursor2<T> query(boolean forUpdate, Value... extra);

    T findById(Long id, boolean forUpdate);

    T findByCode(String code, boolean forUpdate);

    boolean deleteAll();

    boolean deleteById(Long id);

    boolean deleteRange(Long id, Long id2);

    boolean insertAll(List<T> entities);

    /**
     * A false result from insert or update makes CursorUtils throw a DatabaseException
     * that carries the entity.
     */
    boolean insert(T entity);

    boolean update(T entity);
}
