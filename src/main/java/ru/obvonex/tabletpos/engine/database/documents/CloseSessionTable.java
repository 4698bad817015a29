package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.CloseSession;

/**
 * Доступ к сущностям закрытий смен в БД.
 */
public class CloseSessionTable extends AbstractDao {

    /**
     * Beyond the base columns only ID is selected. It is listed with DOCUMENTS_CLOSE_SESSION as
     * table name, matching the default prefix in readEntity.
     */
    final static public String selectColumns = //
            DocumentTable.BASE_COLUMNS + ", " + //
                    QueryBuilder.aliasColumn("ID", "DOCUMENTS_CLOSE_SESSION") //
    ;

    /**
     * The INNER JOIN keeps only documents that have a DOCUMENTS_CLOSE_SESSION row. The LEFT JOINs
     * keep a document even when its open or close user code matches no user.
     */
    final static public String selectQuery = //
    "select " + selectColumns + //
            " from "
            + "DOCUMENTS" //
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" //
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" //
            + " INNER JOIN DOCUMENTS_CLOSE_SESSION ON DOCUMENTS_CLOSE_SESSION.ID = DOCUMENTS.ID" //
    ;

    /**
     * @param aTransactionManager менеджер транзакций для доступа к БД
     */
    public CloseSessionTable(final TransactionManager aTransactionManager) {
        super(aTransactionManager);
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#getTableName() */
    @Override
    public String getTableName() {
        return "DOCUMENTS_CLOSE_SESSION";
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#selectSql(boolean) */
    @Override
    public String selectSql(final boolean forSubquery) {
        // Only the non-subquery select uses the joined query; subqueries get the base class SQL.
        return forSubquery ? super.selectSql(forSubquery) : selectQuery;
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#mapRow(android.database.Cursor, boolean, java.lang.String) */
    @Override
    public Object mapRow(final Cursor cursor, boolean forSubquery, String columnPrefix) {
        // forSubquery is passed on as fromView, so subquery rows never get the default prefix.
        return readEntity(cursor, forSubquery, columnPrefix);
    }

    /**
     * Заполняет набор отображений имя-значение для записи в row в соответвии с полями сущности entity.
     * 
     * @param entity сущность - источник данных
     * @return набор отображений имя-значение
     */
    protected ContentValues entityToValues(final CloseSession entity) {
        ContentValues values = new ContentValues();

        // Nothing else is put, so an entity with a null ID gives empty values.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }

        return values;
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#toContentValues(ru.obvonex.tabletpos.engine.model2.IdentifiedEntity) */
    @Override
    protected ContentValues toContentValues(final IdentifiedEntity entity) {
        // Throws ClassCastException for any entity that is not a CloseSession.
        return entityToValues((CloseSession) entity);
    }

    /**
     * Создает сущность closeSession по данным из записи в Cursor
     * 
     * @param row  курсор в нужной позиции
     * @param fromView если false и префикс не задан, используется префикс DOCUMENTS_CLOSE_SESSION
     * @param columnPrefix префикс имен колонок
     * @return null в случае, когда в БД NULL в поле, соответствующем первичному ключу; иначе сущность с данными
     *         записи
     */
    public CloseSession readEntity(final Cursor row, boolean fromView, String columnPrefix) {
        
        if (!fromView && (columnPrefix == null || columnPrefix.isEmpty())) {
            columnPrefix = "DOCUMENTS_CLOSE_SESSION";
        }

        // Throws IllegalArgumentException if the prefixed ID column is missing, so the prefix must
        // match the query that produced the row.
        final int ID = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnPrefix));

        // A NULL ID gives null. Otherwise the entity carries only the ID.
        return row.isNull(ID) ? null : new CloseSession(row.getLong(ID));
    }
}
