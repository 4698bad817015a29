/*
 * Maps EGAIS tickets (TtnDocument) between cursor rows and the EGAIS_TICKET table, reading them
 * through a query that inner-joins UTM_DOCUMENTS on ID. readTicket turns a row into a TtnDocument,
 * and ticketToValues turns one back into ContentValues; the three enum fields are stored as their
 * constant names and the dates go through SqlHelper. For an OperandTripleWithFlag filter, first,
 * second and third become conditions on DOC_TYPE, REG_ID and TRANSPORT_ID. The flagged operand is
 * handed to the UtmDocumentsDao given to the constructor. getWhereColumns and getSelectColumns
 * walk these operands in the same order, so a change to one should be mirrored in the other.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.OperandTripleWithFlag;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class EgaisTicketTable extends AbstractDao {

	/**
	 * Used only to turn the flagged part of a filter into conditions and arguments for the joined
	 * UTM_DOCUMENTS row.
	 */
	private UtmDocumentsDao documentTable;

    /**
     * Aliased list of the sixteen ticket columns, in the same order readTicket looks them up;
     * selectQuery below takes the ticket columns through EGAIS_TICKET.* rather than through this
     * list.
     */
    public static final String columns = QueryBuilder.aliasColumn("ID", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("OWNER", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("TICKET_DATE", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("IDENTITY", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("DOC_ID", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("TRANSPORT_ID", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("REG_ID", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("DOC_HASH", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("DOC_TYPE", "EGAIS_TICKET") + ", " +

			QueryBuilder.aliasColumn("RESULT_CONCLUSION", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("RESULT_DATE", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("RESULT_COMMENTS", "EGAIS_TICKET") + ", " +

			QueryBuilder.aliasColumn("OPERATION_RESULT_NAME", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("OPERATION_RESULT_RESULT", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("OPERATION_RESULT_COMMENT", "EGAIS_TICKET") + ", " +
			QueryBuilder.aliasColumn("OPERATION_RESULT_DATE", "EGAIS_TICKET");

	/**
	 * Because the join is INNER, a ticket whose ID has no matching UTM_DOCUMENTS row is never
	 * returned by this query.
	 */
	public static final String selectQuery = "select EGAIS_TICKET.*, " + UtmDocumentsDao.columns + " from EGAIS_TICKET"
			+ " INNER JOIN UTM_DOCUMENTS ON EGAIS_TICKET.ID = UTM_DOCUMENTS.ID";

	public EgaisTicketTable(TransactionManager manager, UtmDocumentsDao utmDocumentsDao) {
		super(manager);
        this.documentTable = utmDocumentsDao;
	}

    /**
     * Every column index is resolved before the row is checked, so a cursor lacking any of the
     * sixteen (prefixed) columns makes getColumnIndexOrThrow throw IllegalArgumentException even
     * for a row that would map to null.
     */
    public TtnDocument readTicket(Cursor c, boolean isPrefixedColumnNames, String prefix) {

		TtnDocument res = null;

		int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
		int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", prefix));
		int colIndexIssueDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TICKET_DATE", prefix));
		int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
		int colIndexDocId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOC_ID", prefix));
		int colIndexTransportId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_ID", prefix));
		int colIndexRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REG_ID", prefix));
		int colIndexDocHash = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOC_HASH", prefix));
		int colIndexDocType = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOC_TYPE", prefix));

		int colIndexResultConclusion = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_CONCLUSION", prefix));
		int colIndexResultDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_DATE", prefix));
		int colIndexResultComments = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_COMMENTS", prefix));

		int colIndexOperationResultName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPERATION_RESULT_NAME", prefix));
		int colIndexOperationResultResult = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPERATION_RESULT_RESULT", prefix));
		int colIndexOperationResultComment = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPERATION_RESULT_COMMENT", prefix));
		int colIndexOperationResultDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPERATION_RESULT_DATE", prefix));

		// A NULL ID means the row holds no ticket, and the method returns null instead of a
		// half-filled object.
		if (!c.isNull(colIndexId)) {

			// Enum columns hold the constant name written by ticketToValues: text such as a
			// DOC_TYPE written from docType.name() reads back to the same constant, NULL stays
			// null, and any text that names no constant makes valueOf throw
			// IllegalArgumentException.
			String tmp = QueryBuilder.getNullableString(c, colIndexDocType);
			EgaisRequestType docType = tmp == null ? null : EgaisRequestType.valueOf(tmp);
			tmp = QueryBuilder.getNullableString(c, colIndexResultConclusion);
			ConfirmationResult tmpResult = tmp == null ? null : ConfirmationResult.valueOf(tmp);
			tmp = QueryBuilder.getNullableString(c, colIndexOperationResultResult);
			ConfirmationResult operationResult = tmp == null ? null : ConfirmationResult.valueOf(tmp);

			// Arguments are positional and follow the column groups: identity fields, then
			// conclusion, then operation result, each with its date parsed by
			// SqlHelper.parseSqlDate.
			res = new TtnDocument(
					QueryBuilder.getNullableLong(c, colIndexId),
					QueryBuilder.getNullableString(c, colIndexOwner),
					SqlHelper.parseSqlDate(QueryBuilder.getNullableString(c, colIndexIssueDate)),
					QueryBuilder.getNullableString(c, colIndexIdentity),

					QueryBuilder.getNullableString(c, colIndexDocId),
					QueryBuilder.getNullableString(c, colIndexTransportId),
					QueryBuilder.getNullableString(c, colIndexRegId),
					QueryBuilder.getNullableString(c, colIndexDocHash),
					docType,

					tmpResult,
					SqlHelper.parseSqlDate(QueryBuilder.getNullableString(c,colIndexResultDate)),
					QueryBuilder.getNullableString(c, colIndexResultComments),

					QueryBuilder.getNullableString(c, colIndexOperationResultName),
					operationResult,
					QueryBuilder.getNullableString(c, colIndexOperationResultComment),
					SqlHelper.parseSqlDate(QueryBuilder.getNullableString(c, colIndexOperationResultDate)));

		}
		return res;
	}

	/**
	 * Column pairing mirrors readTicket's constructor arguments: docType goes to DOC_TYPE, conclusion
	 * to RESULT_CONCLUSION, operationResult to OPERATION_RESULT_RESULT, and so on. Change both methods
	 * together.
	 */
	protected ContentValues ticketToValues(TtnDocument ticket) {
		ContentValues values = new ContentValues();

		// A null id is left out of the values entirely rather than stored as NULL, unlike the enum
		// columns below, which get an explicit putNull.
		if (ticket.getId() != null) {
			values.put("ID", ticket.getId());
		}
		values.put("OWNER", ticket.getOwner());
		values.put("TICKET_DATE", SqlHelper.toSqlValue(ticket.getTicketDate()));
		values.put("IDENTITY", ticket.getIdentity());
		values.put("DOC_ID", ticket.getDocId());
		values.put("TRANSPORT_ID", ticket.getTransportId());
		values.put("REG_ID", ticket.getRegId());
		values.put("DOC_HASH", ticket.getDocHash());

		// The null check is needed because calling name() on a null enum would throw
		// NullPointerException; the same pattern guards the conclusion and operation result.
		if (ticket.getDocType() == null) {
			values.putNull("DOC_TYPE");
		} else {
			values.put("DOC_TYPE", ticket.getDocType().name());
		}

		if (ticket.getConclusion() == null) {
			values.putNull("RESULT_CONCLUSION");
		} else {
			values.put("RESULT_CONCLUSION", ticket.getConclusion().name());
		}

		// Dates go through SqlHelper.toSqlValue so that readTicket can read them back with
		// SqlHelper.parseSqlDate.
		values.put("RESULT_DATE", SqlHelper.toSqlValue(ticket.getConclusionDate()));
		values.put("RESULT_COMMENTS", ticket.getConclusionComments());

		values.put("OPERATION_RESULT_NAME", ticket.getOperationName());

		if (ticket.getOperationResult() == null) {
			values.putNull("OPERATION_RESULT_RESULT");
		} else {
			values.put("OPERATION_RESULT_RESULT", ticket.getOperationResult().name());
		}
		values.put("OPERATION_RESULT_COMMENT", ticket.getOperationComment());
		values.put("OPERATION_RESULT_DATE", SqlHelper.toSqlValue(ticket.getOperationDate()));

		return values;
	}

	@Override
	public String getTableName() {
		return "EGAIS_TICKET";
	}

    @Override
    protected ContentValues toContentValues(IdentifiedEntity object) {
        return ticketToValues((TtnDocument) object);
    }

	@Override
	public Object mapRow(Cursor cursor, boolean isPrefixedColumnNames, String prefix) {
		return readTicket(cursor, isPrefixedColumnNames,prefix);
	}

	/**
	 * Starts from the base class conditions and adds ticket-specific ones only for an
	 * OperandTripleWithFlag. Any other query type, including null (instanceof is false for null),
	 * gets just the base list.
	 */
	@Override
	public List<String> getWhereColumns(QueryBase queryBase) {
		List<String> columns = super.getWhereColumns(queryBase);
		if(queryBase != null && queryBase instanceof OperandTripleWithFlag) {
			OperandTripleWithFlag where = (OperandTripleWithFlag)queryBase;
			String column;

			// Columns are qualified with the table name so they stay unambiguous in the join with
			// UTM_DOCUMENTS. An operand for which conditionToSql yields null adds nothing.
			column = QueryBuilder.conditionToSql(getTableName() + ".DOC_TYPE", where.first);
			if(column != null)
				columns.add(column);

			column = QueryBuilder.conditionToSql(getTableName() + ".REG_ID", where.second);
			if(column != null)
				columns.add(column);

			column = QueryBuilder.conditionToSql(getTableName() + ".TRANSPORT_ID", where.third);
			if(column != null)
				columns.add(column);

			// Conditions from the flagged operand apply to the joined document row and are
			// appended after the ticket conditions.
			columns.addAll(documentTable.getWhereColumns(where.flagged));
		}
		return columns;
	}

    /**
     * Collects arguments from first, second, third and then flagged, the same order
     * getWhereColumns uses for their conditions.
     */
    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        List<String> columns = super.getSelectColumns(queryBase);
        if(queryBase != null && queryBase instanceof OperandTripleWithFlag) {
            OperandTripleWithFlag where = (OperandTripleWithFlag)queryBase;
            QueryBuilder.collectArguments(columns, where.first);
			QueryBuilder.collectArguments(columns, where.second);
			QueryBuilder.collectArguments(columns, where.third);

			columns.addAll(documentTable.getSelectColumns(where.flagged));
        }
        return columns;
    }

    @Override
	public String selectSql(boolean isPrefixedColumnNames) {
		return selectQuery;
	}
}
