/*
 * Finds resend requests whose WB_REG_ID contains a given text and pairs each with its ticket
 * reply. QUERY takes the request's id, owner and WB_REG_ID together with the ticket columns from
 * EgaisTicketTable. It links the request's UTM_DOCUMENTS row to any TICKET-type document with the
 * same REPLY_ID, then to that document's EGAIS_TICKET row. find binds the LIKE pattern, and mapRow
 * reads the request columns and lets ticketDao read the ticket part from the same cursor row.
 * getQuery and Companion expose the same QUERY string.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.service.ProductService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisTicketTable;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;

public final class EgaisResendQuery extends BaseQuery implements ProductService {
    private final EgaisTicketTable ticketDao;

    public EgaisResendQuery(TransactionManager db, EgaisTicketTable ticketDao) {
        super(db);
        this.ticketDao = ticketDao;
    }

    // Matches every document whose WB_REG_ID contains the given text
    @Override
    public Cursor2<LinkedWbRegDocument> find(String wbRegId) {
       // A null argument becomes "%%", which matches any non-null WB_REG_ID; "123" becomes
       // "%123%". A % or _ inside the text is not escaped and acts as a wildcard.
       return query(QUERY, new String[] { "%" + (wbRegId == null ? "" : wbRegId) + "%" }, true);
    }

    @Override
    public LinkedWbRegDocument mapRow(Cursor c, boolean oldCursor, String prefix) {
        // The aliases are looked up through prefixColumn with the caller's prefix.
        int id = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int owner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUERY_OWNER", prefix));
        int wbRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUERY_WB_REG_ID", prefix));

        long idValue = c.getLong(id);
        String ownerValue = c.getString(owner);
        String wbRegIdValue = c.getString(wbRegId);
        // The ticket part uses the fixed prefix "EGAIS_TICKET" rather than the caller's prefix.
        // Its columns are null when no TICKET document shares the request's REPLY_ID.
        TtnDocument ttnDocument = ticketDao.readTicket(c, true, "EGAIS_TICKET");
        return new LinkedWbRegDocument(idValue, ownerValue, wbRegIdValue, ttnDocument);
    }

    public static final String getQuery() {
        return QUERY;
    }

    public static final class Companion {
        public final String getQuery() {
            return EgaisResendQuery.getQuery();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Because of the left join on DOC_TICKET, a request whose REPLY_ID is shared by several TICKET
     * documents appears once per ticket, and a request with none still appears once.
     */
    private static final String QUERY = "\n                " + "SELECT\n                    " + "EGAIS_QUERY_RESEND_DOC.ID AS ID,\n" + "                    " + "EGAIS_QUERY_RESEND_DOC.OWNER AS QUERY_OWNER,\n" + "                    " + "EGAIS_QUERY_RESEND_DOC.WB_REG_ID AS QUERY_WB_REG_ID,\n" + "                    " + EgaisTicketTable.columns + "\n                " + "FROM\n                    " + "EGAIS_QUERY_RESEND_DOC\n" + "                    INNER JOIN UTM_DOCUMENTS as DOC_QUERY\n" + "                        ON DOC_QUERY.ID = EGAIS_QUERY_RESEND_DOC.ID\n" + "                    LEFT JOIN UTM_DOCUMENTS as DOC_TICKET\n" + "                        ON DOC_TICKET.REPLY_ID = DOC_QUERY.REPLY_ID\n" + "                            AND DOC_TICKET.TYPE = '" + ExchangeDocument.MessageType.TICKET.name() + "'\n" + "                    LEFT JOIN EGAIS_TICKET\n" + "                        ON EGAIS_TICKET.ID = DOC_TICKET.ID\n" + "                " + "WHERE EGAIS_QUERY_RESEND_DOC.WB_REG_ID LIKE ?\n        ";
        /**
         * Created with a null marker, which only routes to the private no-argument constructor.
         */
        public static final EgaisResendQuery.Companion Companion = new EgaisResendQuery.Companion((DefaultConstructorMarker)null);
}
