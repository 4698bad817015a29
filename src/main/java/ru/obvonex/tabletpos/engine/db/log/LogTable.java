/*
 * Stores log entries in the LOG table and serves them as a report source. buildValues and
 * readLogEntry convert between LogEntry and rows, keeping level and source as enum ordinals and
 * the timestamp as a SQL date string; createEntry returns null for an ordinal outside its enum.
 * The ReportFilter methods supply ordering expressions, delete entries up to a date inside a
 * nested transaction, and list the distinct non-empty USER values. For ReportParams queries, the
 * where conditions and their arguments come from the same four fields in the same order.
 */
package ru.obvonex.tabletpos.engine.db.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.report.ReportFilter;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class LogTable extends AbstractDao<LogEntry> implements ReportFilter {

    @Override
    public LogEntry mapRow(Cursor c, boolean fullJoin, String alias) {
        return readLogEntry(c, fullJoin, alias);
    }

    @Override
    protected ContentValues toContentValues(LogEntry entity) {
        return buildValues((LogEntry) entity);
    }

    public LogTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Value getTotal(boolean ret) {
        // ret selects ascending CREATE_DATE order when true and descending when false.
        return ret ? new OrderExpression("CREATE_DATE") : new OrderExpression(
                "CREATE_DATE", OrderExpression.Direction.DESCENDIG);
    }

    @Override
    public Value getStart() {
        // Highest LEVEL ordinal first.
        return new OrderExpression("LEVEL", OrderExpression.Direction.DESCENDIG);
    }

    @Override
    public Value getEnd() {
        return new OrderExpression("TYPE");
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> params = super.getWhereColumns(query);
        // Only ReportParams add conditions: start on CREATE_DATE, end on USER, amount on LEVEL and
        // total on TYPE. A null from conditionToSql skips that condition.
        if (query == null || !(query instanceof ReportParams))
            return params;
        ReportParams params3 = (ReportParams) query;
        String columnName = QueryBuilder.conditionToSql("CREATE_DATE",
                params3.start);
        if (columnName != null)
            params.add(columnName);
        columnName = QueryBuilder.conditionToSql("USER", params3.end);
        if (columnName != null)
            params.add(columnName);
        columnName = QueryBuilder.conditionToSql("LEVEL", params3.amount);
        if (columnName != null)
            params.add(columnName);
        columnName = QueryBuilder.conditionToSql("TYPE", params3.total);
        if (columnName != null)
            params.add(columnName);
        return params;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> params = super.getSelectColumns(query);
        if (query == null || !(query instanceof ReportParams))
            return params;
        ReportParams params3 = (ReportParams) query;
        // Arguments are collected for start, end, amount and total in the order getWhereColumns
        // adds their conditions.
        QueryBuilder.collectArguments(params, params3.start);
        QueryBuilder.collectArguments(params, params3.end);
        QueryBuilder.collectArguments(params, params3.amount);
        QueryBuilder.collectArguments(params, params3.total);
        return params;
    }

    protected ContentValues buildValues(LogEntry log) {
        ContentValues values = new ContentValues();

        if (log.getId() != null)
            values.put("ID", log.getId());

        // Level and source are stored by ordinal; createEntry maps them back with values()[...],
        // so reordering LogLevel or OperationType constants changes what existing rows mean.
        values.put("LEVEL", log.getLevel().ordinal());
        values.put("TYPE", log.getSource().ordinal());
        // The message goes into USER and the details into MESSAGE; readLogEntry hands them back in
        // the same positions, and getTitles lists the USER column.
        values.put("USER", log.getMessage());
        values.put("MESSAGE", log.getDetails());
        values.put("CREATE_DATE", SqlHelper.toSqlValue(log.getTimestamp()));
        return values;
    }

    public LogEntry readLogEntry(Cursor c, boolean fullJoin, String alias) {
        int id = c.getColumnIndexOrThrow("ID");
        int level = c.getColumnIndexOrThrow("LEVEL");
        int type = c.getColumnIndexOrThrow("TYPE");
        int user = c.getColumnIndexOrThrow("USER");
        int message = c.getColumnIndexOrThrow("MESSAGE");
        int date = c.getColumnIndexOrThrow("CREATE_DATE");

        // A null ID gives null, and so does a LEVEL or TYPE that createEntry cannot map.
        return !c.isNull(id) ? createEntry(
                c.getLong(id),
                SqlHelper.parseSqlDate(c.getString(date)),
                c.getInt(level),
                c.getInt(type), c.getString(user), c.getString(message)) : null;
    }

    @Override
    public String getTableName() {
        return "LOG";
    }

    private LogEntry createEntry(Long id, Date date, int level, int type, String user,
            String message) {
        LogEntry entry = null;
        try {
            entry = new LogEntry(id, date, LogLevel.values()[level],
                    OperationType.values()[type], user, message);
        } catch (ArrayIndexOutOfBoundsException e) {
            MoneyFormatter.logError(e);
        }
        return entry;
    }

    @Override
    public boolean isExpired(Date d) {
        boolean success = true;
        // The delete runs in a nested transaction: markNestedSuccessful is reached only if delete
        // does not throw, and endNestedTransaction in finally closes the nesting either way.
        connection.beginNestedTransaction();
        try {
            // Removes every row whose CREATE_DATE is at or before d, with d converted by the same
            // toSqlValue used when entries are written.
            connection.getWritableDatabase().delete(getTableName(), "CREATE_DATE <= ?",
                    new String[] { SqlHelper.toSqlValue(d) });
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage());
            // Failure is reported through the false result instead of being rethrown.
            success = false;
        } finally {
            connection.endNestedTransaction();
        }
        return success;
    }

    @Override
    public List<String> getTitles() {
        Cursor cursor = null;
        List<String> result;
        try {
          // NULL and empty values are excluded and duplicates collapsed, so the result is the
          // distinct USER values in ascending order.
          cursor = connection.getReadableDatabase().rawQuery("SELECT DISTINCT USER FROM LOG WHERE USER NOT NULL AND USER <> '' "
                + "ORDER BY USER ASC", new String[] {});
            result = new ArrayList<String>();
            while (cursor.moveToNext())
                result.add(cursor.getString(0));

        } finally {
            // cursor stays null if rawQuery throws, so only a cursor that was actually opened is
            // closed.
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
