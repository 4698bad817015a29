/*
 * Storage contract for AbstractChannel items: search returns a Cursor2 of matches, load returns
 * one item, save and saveAll write, each taking an ExchangeChannel; exists checks by numeric id.
 */
package ru.obvonex.tabletpos.engine.query;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;

public interface DocumentRepository {

	Cursor2<AbstractChannel> search(ExchangeChannel q);

	boolean exists(long id);

	boolean saveAll(ExchangeChannel q, List<AbstractChannel> items);

	boolean save(ExchangeChannel q, AbstractChannel item);

	AbstractChannel load(ExchangeChannel q);

}
