/*
 * Maps transfer documents between cursor rows and the EGAIS_TRANSFER_FROM_SHOP table. readTransfer
 * builds a TransferDocument from a row, and transferToValues writes one back, storing the state as
 * its enum constant name. For a SecondaryOperandPair filter, the primary operand becomes a
 * condition on TRANSFER_DATE and the secondary one a condition on STATE. getSelectColumns collects
 * arguments from the same two operands in that order, and getOperand supplies ordering by transfer
 * date.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.TransferDocumentQuery;
import ru.obvonex.tabletpos.engine.data.filter.SecondaryOperandPair;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class EgaisTransferTable extends AbstractDao<TransferDocument> implements TransferDocumentQuery {


	public EgaisTransferTable(TransactionManager db) {
		super(db);
	}

	@Override
	public String getTableName() {
		return "EGAIS_TRANSFER_FROM_SHOP";
	}

    @Override
    public ContentValues toContentValues(TransferDocument object) {
        return transferToValues((TransferDocument) object);
    }

    @Override
	public TransferDocument mapRow(Cursor c, boolean isPrefixedColumnNames, String prefix) {
		return readTransfer(c, isPrefixedColumnNames, prefix);
	}

	// Orders by transfer date: ascending when the flag is set, descending otherwise.
	@Override
	public Value getOperand(boolean allValues) {
		if (allValues) {
			return new OrderExpression("TRANSFER_DATE");
		} else {
			return new OrderExpression("TRANSFER_DATE", OrderExpression.Direction.DESCENDIG);
		}
	}

	/**
	 * Field names differ from column names: the document id goes to IDENTITY, the transfer number
	 * to NUMBER and the comment to NOTE. A null id is left out instead of being stored as NULL.
	 */
	protected ContentValues transferToValues(TransferDocument entity) {

		ContentValues values = new ContentValues();

		if (entity.getId() != null) {
			values.put("ID", entity.getId());
		}

		values.put("IDENTITY", entity.getDocumentId());
		values.put("OWNER", entity.getOwner());
		values.put("NUMBER", entity.getTransferNumber());
		values.put("TRANSFER_DATE", SqlHelper.toSqlValue(entity.getTransferDate()));
		values.put("NOTE", entity.getComment());
		// State is required here: name() on a null state throws NullPointerException, while every
		// other field may be null.
		values.put("STATE", entity.getState().name());

		return values;
	}

	/**
	 * Resolves all seven column indexes first, so a cursor missing any of them throws
	 * IllegalArgumentException from getColumnIndexOrThrow. It returns null when the ID column is
	 * NULL.
	 */
	public TransferDocument readTransfer(Cursor c, boolean isPrefixedColumnNames, String prefix) {

		TransferDocument res = null;

		int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
		int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", prefix));
		int colIndexDocumentId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
		int colIndexTicketNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", prefix));
		int colIndexTransferDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSFER_DATE", prefix));
		int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", prefix));
		int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", prefix));

		if (!c.isNull(colIndexId)){

			Long id = QueryBuilder.getNullableLong(c, colIndexId);
			String owner = QueryBuilder.getNullableString(c, colIndexOwner) ;
			String documentId = QueryBuilder.getNullableString(c, colIndexDocumentId);
			String ticketNumber = QueryBuilder.getNullableString(c, colIndexTicketNumber);
			Date transferDate = SqlHelper.parseSqlDate(c.getString(colIndexTransferDate));
			String note = QueryBuilder.getNullableString(c, colIndexNote);
			String sState = c.getString(colIndexState);
			// STATE must hold the name of a TransferState constant, as written by
			// transferToValues; any other text makes valueOf throw IllegalArgumentException.
			TransferDocument.TransferState state = TransferDocument.TransferState.valueOf(sState);
			// Arguments are positional: id, owner, document id, number, date, note, state.
			res = new TransferDocument(id, owner, documentId, ticketNumber, transferDate, note, state);
		}

		return res;
	}

	/**
	 * A null query or one that is not a SecondaryOperandPair gets only the base class conditions.
	 */
	@Override
	public List<String> getWhereColumns(QueryBase queryBase) {
		List<String> resultList = super.getWhereColumns(queryBase);

		if(queryBase == null) {
			return resultList;
		}

		if(queryBase instanceof SecondaryOperandPair) {
			// The table-qualified column is used, and an operand for which conditionToSql yields
			// null adds no condition; the same applies to STATE below.
			String column = QueryBuilder.conditionToSql(getTableName() + ".TRANSFER_DATE", ((SecondaryOperandPair) queryBase).getPrimary());
			if(column != null) {
				resultList.add(column);
			}

			column = QueryBuilder.conditionToSql(getTableName() + ".STATE", ((SecondaryOperandPair) queryBase).getSecondary());
			if(column != null) {
				resultList.add(column);
			}

		}

		return resultList;
	}

	@Override
	public List<String> getSelectColumns(QueryBase queryBase) {
		List<String> resultList = super.getSelectColumns(queryBase);

		if (queryBase == null) {
			return resultList;
		}

		// Primary before secondary, matching the order in which getWhereColumns adds their
		// conditions.
		if (queryBase instanceof SecondaryOperandPair) {
			QueryBuilder.collectArguments(resultList, ((SecondaryOperandPair) queryBase).getPrimary());
			QueryBuilder.collectArguments(resultList, ((SecondaryOperandPair) queryBase).getSecondary());
		}

		return resultList;
	}



	// Companion object without members.
	public static final class Companion {
		private Companion() {
		}
	}

	public static final EgaisTransferTable.Companion Companion = new EgaisTransferTable.Companion();

}
