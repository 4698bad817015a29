/*
 * Maps inventory count transactions between the TRANSACTIONS_INVENTORY table and
 * RegisterPositionTransaction objects, and also supplies filter and ordering terms for inventory
 * queries. toValues writes the commodity code, the balance and counted quantities scaled by
 * SCALE_3, and an optional barcode. selectQuery left-joins COMMODITY so that readRecord can also
 * build the commodity from the same row, except in view mode. getWhereColumns extends the
 * inherited filter for InventoryOperation queries. The primary and secondary values order rows by
 * commodity name and by the difference between the counted and balance quantities.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.operation.InventoryOperation;
import ru.obvonex.tabletpos.engine.operation.OperationHolder;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;

public class TransactionInventoryTable extends AbstractTransactionMapper implements OperationHolder
{
	/**
	 * CommodityDao.COLUMNS is appended so that commodityDao.readCommodity can read the joined
	 * commodity from the same cursor.
	 */
	public static final String columns = TransactionTable.allColumns+", "+
		QueryBuilder.aliasColumn("ID", "TRANSACTIONS_INVENTORY")+", "+
		QueryBuilder.aliasColumn("COMMODITY_CODE", "TRANSACTIONS_INVENTORY")+", "+
		QueryBuilder.aliasColumn("BALANCE_QUANTITY", "TRANSACTIONS_INVENTORY")+", "+
		QueryBuilder.aliasColumn("QUANTITY", "TRANSACTIONS_INVENTORY")+", "+
		QueryBuilder.aliasColumn("BARCODE", "TRANSACTIONS_INVENTORY")+", "+
		CommodityDao.COLUMNS;

	/**
	 * COMMODITY is left-joined, so a transaction whose commodity code has no match still returns a
	 * row, with null commodity columns.
	 */
	public static final String selectQuery = "select "+TransactionInventoryTable.columns+
		" from TRANSACTIONS"+
		" INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"+
		" LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"+
		" LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"+
	" LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"+
	" INNER JOIN TRANSACTIONS_INVENTORY ON TRANSACTIONS_INVENTORY.ID = TRANSACTIONS.ID"+
	" LEFT JOIN COMMODITY ON TRANSACTIONS_INVENTORY.COMMODITY_CODE = COMMODITY.CODE";

	/**
	 * Used only in readRecord to read the joined commodity.
	 */
	private CommodityDao commodityDao;

	public TransactionInventoryTable(TransactionManager transactionManager, DocumentTable documentDao, UserDao userCodeDao, 
			CommodityDao commodityDao)
	{
		super(transactionManager, documentDao, userCodeDao);
		this.commodityDao = commodityDao;
	}

	@Override
	public String selectSql(boolean view)
	{
		return selectQuery;
	}

	@Override
	protected ContentValues toContentValues(IdentifiedEntity entity)
	{
		return toValues((RegisterPositionTransaction) entity);
	}


	protected ContentValues toValues(RegisterPositionTransaction entity)
	{
		ContentValues values = new ContentValues();
		if(entity.getId()!=null)
		{
			values.put("ID", entity.getId());
		}

		// The entity's name goes into COMMODITY_CODE, which is also the join key to
		// COMMODITY.CODE.
		values.put("COMMODITY_CODE", entity.getName());
		// Price and total go to BALANCE_QUANTITY and QUANTITY as longs scaled by SCALE_3;
		// readRecord divides both by the same constant.
		values.put("BALANCE_QUANTITY", SqlHelper.multiplyAsLong(entity.getPrice(), SCALE_3));
		values.put("QUANTITY", SqlHelper.multiplyAsLong(entity.getTotal(), SCALE_3));
		// A null comment2 is written as an explicit SQL NULL in BARCODE.
		if(entity.getComment2()==null)
		{
			values.putNull("BARCODE");
		}
		else
		{
			values.put("BARCODE", entity.getComment2());
		}

		return values;
	}


	public RegisterPositionTransaction readRecord(Cursor cursor, boolean view, String tableName)
	{
		RegisterPositionTransaction entity = null;
		// A null or empty name falls back to this table's prefix for the lookups below.
		if(tableName==null||tableName.isEmpty())
		{
			tableName = "TRANSACTIONS_INVENTORY";
		}

		// Each lookup throws when the column is missing, so the cursor must come from a query
		// selecting all these columns.
		int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableName));
		int commodity_codeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_CODE", tableName));
		int balance_quantityIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BALANCE_QUANTITY", tableName));
		int quantityIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tableName));
		int barcodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE", tableName));

		// A null ID gives a null result, and the commodity columns are then not read either.
		if(!cursor.isNull(idIndex))
		{
			// the joined commodity is read only outside of the view mode
			Commodity commodity =  view?null:commodityDao.readCommodity(cursor, true, commodityDao.getTableName());

			// Quantities are divided back by SCALE_3; a null barcode stays null and is not read as
			// a string.
			entity = new RegisterPositionTransaction(
					cursor.getLong(idIndex),
					cursor.getString(commodity_codeIndex),
					commodity,
					SqlHelper.divideAsDecimal(cursor.getLong(balance_quantityIndex), SCALE_3),
					SqlHelper.divideAsDecimal(cursor.getLong(quantityIndex), SCALE_3),
					cursor.isNull(barcodeIndex)?null:(cursor.getString(barcodeIndex))
			);
		}
		return entity;
	}

	@Override
	public String getTableName()
	{
		return "TRANSACTIONS_INVENTORY";
	}

	@Override
	public Object mapRow(Cursor cursor, boolean view, String tableName)
	{
		return readRecord(cursor, view, tableName);
	}

	@Override
	public List<String> getWhereColumns(QueryBase query)
	{
		// The inherited conditions are kept and this table's conditions are appended to that list.
		List<String> whereColumns = super.getWhereColumns(query);
		// Non-inventory queries get the inherited conditions unchanged.
		if(query instanceof InventoryOperation)
		{
			// keep only rows where the counted quantity differs from the balance
			if(((InventoryOperation) query).excludeFromTotal)
				whereColumns.add(getTableName()+".BALANCE_QUANTITY <> "+getTableName()+".QUANTITY");
		}
		return whereColumns;
	}

	@Override
	public Value getPrimaryValue()
	{
		// Orders inventory results by the joined commodity's name, which is null for rows without
		// a matching commodity.
		return new OrderExpression(QueryBuilder.prefixColumn("NAME", "COMMODITY"));
	}

	/**
	 * The subtraction runs on the stored scaled longs, so the ordering value carries the SCALE_3
	 * factor; ordering by sign and size still matches the unscaled difference.
	 */
	@Override
	public Value getSecondaryValue()
	{
		// difference between the counted quantity and the balance
		return new OrderExpression("("+QueryBuilder.prefixColumn("QUANTITY", "TRANSACTIONS_INVENTORY")+"-"+QueryBuilder.prefixColumn("BALANCE_QUANTITY", "TRANSACTIONS_INVENTORY")+")");
	}
}
