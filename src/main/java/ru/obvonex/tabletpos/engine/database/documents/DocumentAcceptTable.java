package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.AcceptDocument;

/**
 * Достпуп к сущностям документов приема на склад в БД.
 */
public class DocumentAcceptTable extends AbstractDao {

    /**
     * Columns are listed with DOCUMENTS_ACCEPT as table name. readEntity looks them up by
     * columnAlias with that same default prefix, so a column added here must also be read there
     * under the same name.
     */
    final static public String selectColumns = //
            DocumentTable.BASE_COLUMNS + ", " + //
                    QueryBuilder.aliasColumn("ID", "DOCUMENTS_ACCEPT") + ", " + //
                    QueryBuilder.aliasColumn("DESCRIPTION", "DOCUMENTS_ACCEPT") //
    ;
    /**
     * The INNER JOIN keeps only documents that have a DOCUMENTS_ACCEPT row. The LEFT JOINs keep a
     * document even when its open or close user code matches no user.
     */
    final static public String selectQuery = //
    "select " + selectColumns + //
            " from "
            + "DOCUMENTS" //
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" //
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" //
            + " INNER JOIN DOCUMENTS_ACCEPT ON DOCUMENTS_ACCEPT.ID = DOCUMENTS.ID" //
    ;

    /**
     * @param aTransactionManager менеджер транзакций для доступа к БД
     */
    public DocumentAcceptTable(final TransactionManager aTransactionManager) {
        super(aTransactionManager);
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#getTableName() */
    @Override
    public String getTableName() {
        return "DOCUMENTS_ACCEPT";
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
    protected ContentValues entityToValues(final AcceptDocument entity) {
        ContentValues values = new ContentValues();

        // A null ID is left out entirely rather than written as NULL.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // DESCRIPTION is always present, as NULL when there is no comment, so an update clears the
        // old value instead of keeping it.
        if (entity.getComment() == null) {
            values.putNull("DESCRIPTION");
        } else {
            values.put("DESCRIPTION", entity.getComment());
        }

        return values;
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#toContentValues(ru.obvonex.tabletpos.engine.model2.IdentifiedEntity) */
    @Override
    protected ContentValues toContentValues(final IdentifiedEntity entity) {
        // Throws ClassCastException for any entity that is not an AcceptDocument.
        return entityToValues((AcceptDocument) entity);
    }

    /**
     * Создает сущность документа приема данными из записи в Cursor
     * 
     * @param row  курсор в нужной позиции
     * @param fromView если false и префикс не задан, используется префикс DOCUMENTS_ACCEPT
     * @param columnPrefix префикс имен колонок
     * @return null в случае, когда в БД NULL в поле, соответствующем первичному ключу; иначе сущность с данными
     *         записи
     */
    public AcceptDocument readEntity(final Cursor row, boolean fromView, String columnPrefix) {
        if (!fromView && (columnPrefix == null || columnPrefix.isEmpty())) {
            columnPrefix = "DOCUMENTS_ACCEPT";
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the prefixed
        // column, so the prefix must match the query that produced the row.
        final int ID = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnPrefix));
        final int DESCRIPTION = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DESCRIPTION", columnPrefix));

        // A NULL ID gives null instead of an entity. A NULL DESCRIPTION is passed on as null.
        return row.isNull(ID) ? null : //
                new AcceptDocument(//
                        row.getLong(ID), //
                        row.getString(DESCRIPTION)//
                        );
    }
}
