/*
 * Maps exchange channel settings to and from the EXCHANGE_TASK table for the generic DAO base
 * class. On insert, buildValues turns an ExchangeChannel into column values and generates a CODE
 * when the entity has none; afterInsert then copies that CODE back into the entity. readTask
 * rebuilds the entity from a cursor, honoring a column alias prefix. For ItemQuery queries it adds
 * an IS_ACTIVE condition and passes the same filter on for its arguments. Deleting all rows
 * reseeds one default task.
 */
package ru.obvonex.tabletpos.engine.channelprops;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.query.ItemQuery;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.evotor.utils.AbbreviationUtils;

public class ExchangeTaskTable extends AbstractDao {

	@Override
	public Object mapRow(Cursor c, boolean fullJoin, String alias) {
		return readTask(c, fullJoin, alias);
	}

	@Override
	protected boolean afterInsert(SQLiteDatabase dbh, ContentValues values, IdentifiedEntity entity)
			throws Exception {
		return restoreCode(dbh, values, (ExchangeChannel) entity);
	}

	@Override
	protected ContentValues toContentValues(IdentifiedEntity entity) {
		return buildValues((ExchangeChannel) entity);
	}

	public ExchangeTaskTable(TransactionManager tm) {
		super(tm);
		searchEnabled = true;
	}
	
	protected ContentValues buildValues(ExchangeChannel task) {
		ContentValues values = new ContentValues();

		// ID is written only when the entity already has one, so a new entity's insert does not
		// carry a null ID column.
		if(task.getId() != null)
			values.put("ID", task.getId());
		
        // A null code is replaced by getNextCode(); restoreCode copies the stored value back onto
        // the entity after the insert.
        if (task.getCode() == null) {
            values.put("CODE", getNextCode());
        } else {
            values.put("CODE", task.getCode());
        }
		
		values.put("NAME", task.getName());
		values.put("PERIOD", task.getPeriod());
		// Boolean flags here and for both zip settings are read back in readTask as getInt(...) >
		// 0, so any nonzero stored value counts as true.
		values.put("IS_ACTIVE", task.isActive());
		
		values.put("IMPORT_FILE_FLAG_NAME", task.getImportFlagFileName());
		values.put("IMPORT_FILE_NAME", task.getImportFileName());		
		values.put("ZIP_IMPORT_FILE", task.isZipImportFile());
		
		values.put("EXPORT_FILE_FLAG_NAME", task.getExportFlagFileName());
		values.put("EXPORT_FILE_NAME", task.getExportFileName());		
		values.put("ZIP_EXPORT_FILE", task.isZipExportFile());
		// Stored as the enum ordinal, and readTask indexes ExportRange.values() with it, so
		// reordering ExportRange constants changes the meaning of saved rows; an ordinal outside
		// the array throws ArrayIndexOutOfBoundsException.
		values.put("EXPORT_RANGE_TYPE", task.getExportRange().ordinal());
		// The DocumentGroup list is packed into one string here and unpacked with parseEnumList in
		// readTask.
		values.put("FILTER_EXPORT_DATA", AbbreviationUtils.enumListToString(task.getItems()));
		return values;
	}

	public ExchangeChannel readTask(Cursor c, boolean fullJoin, String alias) {
        // Every column is looked up with the alias prefix, so the same reader works on aliased or
        // joined queries; a missing column throws IllegalArgumentException from
        // getColumnIndexOrThrow.
        int id = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int code = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
        int name = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
        int period = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PERIOD", alias));
        int debug = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_ACTIVE", alias));
		
        int importServerName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IMPORT_FILE_FLAG_NAME", alias));
        int importUserName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IMPORT_FILE_NAME", alias));
        int importActive = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ZIP_IMPORT_FILE", alias));
 
        int exportServerName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EXPORT_FILE_FLAG_NAME", alias));
        int exportUserName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EXPORT_FILE_NAME", alias));
        int exportActive = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ZIP_EXPORT_FILE", alias));
 
        int exportType = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EXPORT_RANGE_TYPE", alias));
        int itemsList = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FILTER_EXPORT_DATA", alias));
                
        ExchangeChannel item = null;
	    // A null ID returns null rather than a partly filled entity. Arguments follow the
	    // ExchangeChannel constructor order, not the column order: period and the active flag come
	    // after the export fields.
	    if(!c.isNull(id))
	    	item = new ExchangeChannel(c.getLong(id), 
	    			c.getString(code), 
	    			c.getString(name),
	    			c.getString(importServerName),
	    			c.getString(importUserName),	    			
	    			c.getInt(importActive) > 0,
	    			c.getString(exportServerName),
	    			c.getString(exportUserName),
	    			c.getInt(exportActive) > 0,
	    			c.getLong(period), 
	    			c.getInt(debug) > 0,
	    			ExportRange.values()[c.getInt(exportType)],
	    			AbbreviationUtils.parseEnumList(DocumentGroup.class, c.getString(itemsList)));
	    return item;
	}

	protected boolean restoreCode(SQLiteDatabase dbh, ContentValues values, ExchangeChannel item) {
		// Runs from afterInsert with the values that were written, so a CODE generated in
		// buildValues ends up on the in-memory entity too.
		item.setCode(values.getAsString("CODE"));
		return true;
	}
	
	@Override
	public String getTableName() {
		return "EXCHANGE_TASK";
	}

	@Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> list = super.getWhereColumns(query);
        if (query instanceof ItemQuery) {
            ItemQuery itemQuery = (ItemQuery)query;
            // The column is qualified with the table name so the condition stays unambiguous if
            // other tables are joined; a null result adds no condition.
            String columnName = QueryBuilder.conditionToSql(getTableName() + ".IS_ACTIVE",
                    itemQuery.filter);
            if (columnName != null)
                list.add(columnName);
        }
        return list;
    }
	
	@SuppressLint("DefaultLocale")
	@Override
	public List<String> getSelectColumns(QueryBase query) {		
		List<String> params = super.getSelectColumns(query);
		if (query instanceof ItemQuery) {
	        // The same filter used in getWhereColumns goes to collectArguments, which works on
	        // params.
	        QueryBuilder.collectArguments(params, ((ItemQuery)query).filter);
	    }
		return params;
	}
	
	@Override
	protected void afterDeleteAll(SQLiteDatabase dbh) throws Exception {
		super.afterDeleteAll(dbh);
		// Reseeds one row: ID 1, CODE 1, period 5, active, plain-text file names, zipping off,
		// ExportRange ordinal 0 and filter '0'. The VALUES list is positional, so it must match
		// the table's column count and order.
		dbh.execSQL("INSERT INTO EXCHANGE_TASK VALUES(1, 1, 'Задание по умолчанию', 5, 1,"
				+ " 'in_f.txt', 'in.txt', 0, 'out_f.txt', 'out.txt', 0, 0, '0');");	    				
	}
}
