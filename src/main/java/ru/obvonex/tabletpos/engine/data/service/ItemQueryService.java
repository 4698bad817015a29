/*
 * Data-access contract for Document2 records: a query by document type with arguments and extra
 * Values returning a cursor, an access check over a list of ids for an exchange system type, and a
 * deletion bounded by a date.
 */
package ru.obvonex.tabletpos.engine.data.service;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;

public interface ItemQueryService extends EntityDao<Document2> {
    /**
     * The Values are varargs, so a call may pass none of them.
     */
    Cursor2<Document2> query(DocType type, QueryArgs args, Value... values);

    boolean checkAccess(List<Long> items, ExchangeSystemType method);

    /**
     * Deletes the documents closed before the date; open documents stay.
     */
    boolean deleteClosedBefore(Date date);
}
