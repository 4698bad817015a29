package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.CashOutcome;

/**
 * Доступ к сущностям выдачи наличных в БД.
 */
public class CashOutputTable extends AbstractDao {

    /**
     * Columns are listed with DOCUMENTS_CASH_OUTPUT as table name. readEntity looks them up by
     * columnAlias with that same default prefix, so the names must stay in step.
     */
    final static public String selectColumns = //
            DocumentTable.BASE_COLUMNS + ", " + //
                    QueryBuilder.aliasColumn("ID", "DOCUMENTS_CASH_OUTPUT") + ", " + //
                    QueryBuilder.aliasColumn("DESCRIPTION", "DOCUMENTS_CASH_OUTPUT") + ", " + //
                    QueryBuilder.aliasColumn("PARTNER_NAME", "DOCUMENTS_CASH_OUTPUT") //
    ;

    /**
     * The INNER JOIN keeps only documents with a DOCUMENTS_CASH_OUTPUT row. The LEFT JOINs keep a
     * document whose user codes match no user.
     */
    final static public String selectQuery = //
    "select " + selectColumns + //
            " from "
            + "DOCUMENTS" //
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" //
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" //
            + " INNER JOIN DOCUMENTS_CASH_OUTPUT ON DOCUMENTS_CASH_OUTPUT.ID = DOCUMENTS.ID" //
    ;

    /**
     * @param aTransactionManager менеджер транзакций для доступа к БД
     */
    public CashOutputTable(final TransactionManager aTransactionManager) {
        super(aTransactionManager);
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#getTableName() */
    @Override
    public String getTableName() {
        return "DOCUMENTS_CASH_OUTPUT";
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
        // forSubquery becomes fromView, so subquery rows never get the default prefix.
        return readEntity(cursor, forSubquery, columnPrefix);
    }

    /**
     * Заполняет набор отображений имя-значение для записи в row в соответвии с полями сущности entity.
     * 
     * @param entity сущность - источник данных
     * @return набор отображений имя-значение
     */
    protected ContentValues entityToValues(final CashOutcome entity) {
        ContentValues values = new ContentValues();

        // A null ID is left out entirely rather than written as NULL.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // Both text columns are always present, as NULL when empty, so an update clears old values
        // instead of keeping them.
        if (entity.getReason() == null) {
            values.putNull("DESCRIPTION");
        } else {
            values.put("DESCRIPTION", entity.getReason());
        }
        // The value of getNumber is stored in PARTNER_NAME, and readEntity reads it back from that
        // column.
        if (entity.getNumber() == null) {
            values.putNull("PARTNER_NAME");
        } else {
            values.put("PARTNER_NAME", entity.getNumber());
        }

        return values;
    }

    /* (non-Javadoc)
     * @see ru.obvonex.tabletpos.engine.core.AbstractDao#toContentValues(ru.obvonex.tabletpos.engine.model2.IdentifiedEntity) */
    @Override
    protected ContentValues toContentValues(final IdentifiedEntity entity) {
        // Throws ClassCastException for any entity that is not a CashOutcome.
        return entityToValues((CashOutcome) entity);
    }

    /**
     * Создает сущность cashOutcome по данным из записи в Cursor
     * 
     * @param row  курсор в нужной позиции
     * @param fromView если false и префикс не задан, используется префикс DOCUMENTS_CASH_OUTPUT
     * @param columnPrefix префикс имен колонок
     * @return null в случае, когда в БД NULL в поле, соответствующем первичному ключу; иначе сущность с данными
     *         записи
     */
    public CashOutcome readEntity(final Cursor row, boolean fromView, String columnPrefix) {
        if (!fromView && (columnPrefix == null || columnPrefix.isEmpty())) {
            columnPrefix = "DOCUMENTS_CASH_OUTPUT";
        }

        // Throws IllegalArgumentException if any prefixed column is missing from the cursor.
        final int ID = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnPrefix));
        final int DESCRIPTION = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DESCRIPTION", columnPrefix));
        final int PARTNER_NAME = row.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PARTNER_NAME", columnPrefix));

        // The constructor gets PARTNER_NAME before DESCRIPTION. Both are read with getString, so
        // swapping them would still compile and silently exchange the values.
        return row.isNull(ID) ? null : //
                new CashOutcome(//
                        row.getLong(ID), //
                        row.getString(PARTNER_NAME), //
                        row.getString(DESCRIPTION)//
                        );
    }
}
