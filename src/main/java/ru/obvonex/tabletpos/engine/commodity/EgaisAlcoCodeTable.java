/*
 * Stores the excise mark codes recorded for each commodity in COMMODITY_EGAIS_ALCO_CODES, together
 * with an IS_EXPORTED flag, and reads them back as CommodityLine objects. Rows are read through
 * SELECT_QUERY, which joins each code to its commodity so readEntry can build the commodity from
 * the same row through CommodityDao. A PeriodFilter is reused as the search filter: min, max and
 * exactValue become conditions on COMMODITY_ID, ALCO_CODE and IS_EXPORTED. matchesEmployee adds
 * codes not yet stored for a commodity, containsAll sets the export flag for given codes, and
 * isEmpty2 clears it on every row. Each write runs in a nested transaction and returns false if it
 * throws.
 */
package ru.obvonex.tabletpos.engine.commodity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter2.PeriodFilter;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;

import org.apache.commons.lang3.StringUtils;

/**
 * Таблица обработанных кодов акцизных марок
 */
public class EgaisAlcoCodeTable extends AbstractDao<CommodityLine> implements SearchOperations {

    /**
     * The inner join means a code row whose COMMODITY_ID has no matching COMMODITY row is not
     * returned by this query.
     */
    public static final String SELECT_QUERY = "select COMMODITY_EGAIS_ALCO_CODES.*, " + CommodityDao.COLUMNS
            + " from COMMODITY_EGAIS_ALCO_CODES INNER JOIN COMMODITY ON COMMODITY_EGAIS_ALCO_CODES.COMMODITY_ID = COMMODITY.ID";

    /**
     * Used only by readEntry, to read the joined commodity columns of the current row.
     */
    private CommodityDao commodityTable;

    @Override
    public String getTableName() {
        return "COMMODITY_EGAIS_ALCO_CODES";
    }

    @Override
    public String selectSql(boolean withKey) {
        // When withKey is true the base class query is used; otherwise the query is the commodity
        // join above, which readEntry expects when nested is false.
        return (withKey) ? super.selectSql(withKey) : SELECT_QUERY;
    }

    public EgaisAlcoCodeTable(TransactionManager manager, CommodityDao commodityTable) {
        super(manager);
        this.commodityTable = commodityTable;
    }

    /**
     * ID is written only when the model already has one. The label goes to ALCO_CODE and the
     * selected flag to IS_EXPORTED. COMMODITY_ID is left out when no commodity is attached.
     */
    protected ContentValues toContentValues(CommodityLine model) {
        ContentValues values = new ContentValues();
        if (model.getId() != null) {
            values.put("ID", model.getId());
        }
        values.put("ALCO_CODE", model.getLabel());
        values.put("IS_EXPORTED", model.isSelected());
        if (model.getCommodity() != null) {
            values.put("COMMODITY_ID", model.getCommodity().getId());
        }
        return values;
    }

    /**
     * Returns null when the ID column is null. When nested is true the commodity is not read, so
     * the line is built with a null commodity.
     */
    public CommodityLine readEntry(Cursor cursor, boolean nested, String alias) {
        CommodityLine snapshot = null;
        Commodity commodity = null;
        int cId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int cLabel = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCO_CODE", alias));
        int cSelected = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_EXPORTED", alias));
        // Если ID нет, считаем запись отсутствующей
        if (!cursor.isNull(cId)) {
            if (!nested) {
                // The commodity columns are looked up with the COMMODITY table name as alias,
                // which matches the columns SELECT_QUERY adds after the code columns.
                commodity = commodityTable.readCommodity(cursor, true, commodityTable.getTableName());
            }
            snapshot = new CommodityLine(
                    cursor.getLong(cId),
                    commodity,
                    cursor.getString(cLabel),
                    QueryBuilder.getBoolean(cursor, cSelected));
        }
        return snapshot;
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> result = super.getWhereColumns(query);
        // Each filter field whose condition comes back null adds nothing. For example,
        // matchesEmployee sets only min, so only a COMMODITY_ID condition is added.
        if (query instanceof PeriodFilter) {
            PeriodFilter filter = (PeriodFilter) query;
            String clause;
            clause = QueryBuilder.conditionToSql(getTableName() + ".COMMODITY_ID", filter.min);
            if (clause != null) {
                result.add(clause);
            }
            clause = QueryBuilder.conditionToSql(getTableName() + ".ALCO_CODE", filter.max);
            if (clause != null) {
                result.add(clause);
            }
            clause = QueryBuilder.conditionToSql(getTableName() + ".IS_EXPORTED", filter.exactValue);
            if (clause != null) {
                result.add(clause);
            }
        }
        return result;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> result = super.getSelectColumns(query);
        // Arguments are collected for min, max and exactValue in the same order that
        // getWhereColumns adds their conditions, so the two orders must stay matched.
        if (query instanceof PeriodFilter) {
            PeriodFilter filter = (PeriodFilter) query;
            QueryBuilder.collectArguments(result, filter.min);
            QueryBuilder.collectArguments(result, filter.max);
            QueryBuilder.collectArguments(result, filter.exactValue);
        }
        return result;
    }

    /**
     * Проверка имеются ли соответствующие коды в базе, добавление в базу.
     * Возвращает true если процедура прошла нормально.
     */
    @Override
    public boolean matchesEmployee(String[] alcoCodes, Commodity commodity) {
        // With nothing to add, the method reports success without touching the database.
        if (alcoCodes == null || alcoCodes.length == 0) {
            return true;
        }

        // Получение имеющихся кодов
        PeriodFilter filter = new PeriodFilter();
        // commodity must not be null. Only its id is used to find the codes already stored for it.
        filter.min = ValueFactory.wrapValue(commodity.getId());
        List<String> current = new LinkedList<String>();
        Cursor2<CommodityLine> iter = null;
        try {
            iter = query(filter, true, new Value[0]);
            while (iter.hasNext()) {
                current.add(iter.next().getLabel());
            }
        } finally {
            if (iter != null) {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                iter.close();
            }
        }

        // Добавление невнесенных кодов
        List<CommodityLine> newCodes = new ArrayList<CommodityLine>(alcoCodes.length);
        for (String code : alcoCodes) {
            // Only stored codes are checked, not earlier items of the same array. For example,
            // with {A, B} stored, input {B, C} inserts only C, while input {C, C} inserts C twice.
            // New lines have no id and are not exported.
            if (!current.contains(code)) {
                newCodes.add(new CommodityLine(null, commodity, code, false));
            }
        }
        return insertAll(newCodes);
    }

    @Override
    public boolean deleteByCommodityId(Long uid) {
        // The delete is marked successful only after it completes. endNestedTransaction always
        // runs in finally, and an exception is logged and turns into false. A null uid fails while
        // unboxing inside the try, so it also gives false.
        connection.beginNestedTransaction();
        try {
            connection.getWritableDatabase().delete(
                    getTableName(),
                    "COMMODITY_ID = ?",
                    new String[]{Long.toString(uid)}
            );
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage(), e);
            return false;
        } finally {
            connection.endNestedTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteByAlcoCode(String code) {
        // Deletes every row whose ALCO_CODE equals code. It uses the same nested transaction and
        // false-on-exception pattern as deleteByCommodityId.
        connection.beginNestedTransaction();
        try {
            connection.getWritableDatabase().delete(
                    getTableName(),
                    "ALCO_CODE = ?",
                    new String[]{code}
            );
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage(), e);
            return false;
        } finally {
            connection.endNestedTransaction();
        }
        return true;
    }

    /**
     * Sets IS_EXPORTED to 1 on every row whose ALCO_CODE equals a label in the list, for any
     * commodity. All batches share one nested transaction, so if any batch throws, none of it is
     * marked successful and the method returns false. An empty list runs no statement and returns
     * true.
     */
    @Override
    public boolean containsAll(List<CommodityLine> precode) {
        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            // Коды обновляются партиями по 100 штук
            for(int partStart = 0; partStart < precode.size(); partStart += 100) {
                // This caps the last batch. For example, 250 items give the ranges [0,100),
                // [100,200) and [200,250).
                int partEnd = Math.min(partStart + 100, precode.size());
                // The codes are written into the SQL as quoted literals built by quoteAndJoin, not
                // passed as bound arguments.
                db.execSQL(String.format(
                        "UPDATE [COMMODITY_EGAIS_ALCO_CODES] SET [IS_EXPORTED] = 1 " +
                                "WHERE [ALCO_CODE] IN ( %1$s )",
                        quoteAndJoin(precode.subList(partStart, partEnd))
                ));
            }
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage(), e);
            return false;
        } finally {
            connection.endNestedTransaction();
        }
        return true;
    }

    @Override
    public boolean isEmpty2() {
        // Clears the export flag on all rows, because the empty where clause matches every row.
        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("IS_EXPORTED", false);
            db.update("COMMODITY_EGAIS_ALCO_CODES", values, "", new String[0]);
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage(), e);
            return false;
        } finally {
            connection.endNestedTransaction();
        }
        return true;
    }

    /** Окружает строки кавычками (экранируя кавычки внутри) и соединяет запятыми через пробел */
    private String quoteAndJoin(List<CommodityLine> strings) {
        // A null label becomes the text null through String.valueOf. For example, the labels O'K
        // and B give 'O''K', 'B'.
        String[] quoted = new String[strings.size()];
        for(int i = 0; i < strings.size(); i++) {
            quoted[i] = "'" + String.valueOf(strings.get(i).getLabel()).replace("'", "''") + "'";
        }
        return StringUtils.join(quoted, ", ");
    }

    @Override
    public CommodityLine mapRow(Cursor cursor, boolean nested, String alias) {
        // Rows are mapped through readEntry, so a row with a null ID maps to null.
        return readEntry(cursor, nested, alias);
    }

}
