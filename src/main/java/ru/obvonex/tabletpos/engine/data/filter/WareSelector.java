/*
 * Extends EntityDao for ExchangeDocument with selectWares, which takes any number of message types
 * and returns a document list.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;

public interface WareSelector extends EntityDao<ExchangeDocument> {
    List<ExchangeDocument> selectWares(ExchangeDocument.MessageType... messageTypes);
}
