/*
 * Keeps the links between exchange tasks and channel properties rows in
 * EXCHANGE_TASK_CHANNEL_PROPERTIES and turns them into channels through the injected
 * ChannelPropertiesDao. A task can have several EXPORT links, which search reads and saveAll
 * replaces, and an IMPORT link, which load reads and save replaces. Lookups go through an
 * ExchangeTaskChannelPropertiesFilter on task id and direction name, and the channel ids found are
 * then loaded from the channel DAO. Both save methods run inside a nested transaction and first
 * delete the task's old links of that direction. They mark the transaction successful only when
 * every delete and insert has succeeded.
 */
package ru.obvonex.tabletpos.engine.channelprops;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;

public class ExchangeTaskChannelPropertiesDao extends AbstractDao implements DocumentRepository {

    /**
     * Used to turn linked CHANNEL_PROPERTIES ids into channel objects.
     */
    private ChannelPropertiesDao channelPropertiesDao;

    @Override
    public ExchangeTaskChannelProperties mapRow(Cursor c, boolean forList, String prefix) {
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        final int colIndexExchangeTaskId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EXCHANGE_TASK_ID", prefix));
        final int colIndexChannelPropertiesId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CHANNEL_PROPERTIES_ID", prefix));
        final int colIndexDirection = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DIRECTION", prefix));
        // A row with a null ID yields null instead of a link.
        if (c.isNull(colIndexId)) {
            return null;
        }
        return new ExchangeTaskChannelProperties(
                c.getLong(colIndexId),
                c.getLong(colIndexExchangeTaskId),
                c.getLong(colIndexChannelPropertiesId),
                ExchangeDirection.valueOf(c.getString(colIndexDirection))
        );
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((ExchangeTaskChannelProperties) entity);
    }

    public ExchangeTaskChannelPropertiesDao(TransactionManager db, ChannelPropertiesDao channelPropertiesDao) {
        super(db);
        this.channelPropertiesDao = channelPropertiesDao;
    }

    /**
     * ID is put only when it is present. The direction is written by name, matching how mapRow
     * reads it back, so it must not be null here.
     */
    protected ContentValues toContentValues(ExchangeTaskChannelProperties entity) {
        final ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("EXCHANGE_TASK_ID", entity.getExchangeTaskId());
        values.put("CHANNEL_PROPERTIES_ID", entity.getChannelPropertiesId());
        values.put("DIRECTION", entity.getDirection().name());
        return values;
    }

    @Override
    public String getTableName() {
        return "EXCHANGE_TASK_CHANNEL_PROPERTIES";
    }

    /**
     * Adds the task id condition and then the direction condition after the base ones, each only
     * when conditionToSql produced SQL for it.
     */
    @Override
    public List<String> getWhereColumns(final QueryBase filter) {
        List<String> resultList = super.getWhereColumns(filter);
        if (filter instanceof ExchangeTaskChannelPropertiesFilter) {
            final ExchangeTaskChannelPropertiesFilter itemsFilter = (ExchangeTaskChannelPropertiesFilter) filter;
            final String exchangeTaskIdQuery = QueryBuilder.conditionToSql(getTableName() + ".EXCHANGE_TASK_ID", itemsFilter.exchangeTaskIdFilter);
            if (exchangeTaskIdQuery != null) {
                resultList.add(exchangeTaskIdQuery);
            }
            final String directionQuery = QueryBuilder.conditionToSql(getTableName() + ".DIRECTION", itemsFilter.directionFilter);
            if (directionQuery != null) {
                resultList.add(directionQuery);
            }

        }
        return resultList;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public List<String> getSelectColumns(final QueryBase filter) {
        // Collects the filter arguments for task id and then for direction, the same order in
        // which getWhereColumns adds their conditions, so each value lines up with its
        // placeholder.
        final List<String> resultList = super.getSelectColumns(filter);
        if (filter instanceof ExchangeTaskChannelPropertiesFilter) {
            final ExchangeTaskChannelPropertiesFilter itemsFilter = (ExchangeTaskChannelPropertiesFilter) filter;
            QueryBuilder.collectArguments(resultList, itemsFilter.exchangeTaskIdFilter);
            QueryBuilder.collectArguments(resultList, itemsFilter.directionFilter);
        }
        return resultList;
    }


    @Override
    public Cursor2<AbstractChannel> search(final ExchangeChannel exchangeTask) {
        Cursor2<ExchangeTaskChannelProperties> ct = null;
        ExchangeTaskChannelPropertiesFilter filter = new ExchangeTaskChannelPropertiesFilter();
        filter.directionFilter = ValueFactory.wrapValue((Object) ExchangeDirection.EXPORT.name());
        filter.exchangeTaskIdFilter = ValueFactory.wrapValue(exchangeTask.getId());
        final List<Object> list = new ArrayList<>();
        try {
            ct = query(filter, false);
            while (ct.hasNext()) {
                list.add(ct.next().getChannelPropertiesId());
            }
        } finally {
            // The link cursor is closed before the second query runs, and also when reading it
            // throws.
            if (ct != null) {
                ct.close();
            }
        }


        QueryArgs ca = new QueryArgs();
        // The gathered ids become the primary value of a plain QueryArgs; for example, links to
        // channel rows 4 and 9 put the list [4, 9] into it.
        ca.primary = ValueFactory.listValue(list);

        return channelPropertiesDao.query(ca, false);
    }

    @Override
    public AbstractChannel load(final ExchangeChannel exchangeTask) {
        Cursor2<ExchangeTaskChannelProperties> cursor = null;
        ExchangeTaskChannelPropertiesFilter filter = new ExchangeTaskChannelPropertiesFilter();
        filter.directionFilter = ValueFactory.wrapValue((Object) ExchangeDirection.IMPORT.name());
        filter.exchangeTaskIdFilter = ValueFactory.wrapValue(exchangeTask.getId());
        // Stays -1 when the task has no IMPORT link, and that -1 is then passed to findById.
        Long id = -1L;
        try {
            cursor = query(filter, false);
            if (cursor.hasNext()) {
                id = cursor.next().getChannelPropertiesId();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Cast to AbstractChannel, the type that ChannelPropertiesDao.mapRow builds.
        return (AbstractChannel) channelPropertiesDao.findById(id, false);
    }

    @Override
    public boolean exists(final long channelPropertiesId) {
        final String selectQuery = "select EXCHANGE_TASK_CHANNEL_PROPERTIES.* from EXCHANGE_TASK_CHANNEL_PROPERTIES where EXCHANGE_TASK_CHANNEL_PROPERTIES.CHANNEL_PROPERTIES_ID = ?";

        SQLiteDatabase db = connection.getReadableDatabase();

        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(channelPropertiesId)});
            return c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean saveAll(final ExchangeChannel exchangeTask, final List<AbstractChannel> channels) {
        // Every step up to markNestedSuccessful runs in one nested transaction, and the outer
        // finally ends it on every path, early returns included.
        connection.beginNestedTransaction();
        try {

        Cursor2<ExchangeTaskChannelProperties> cursor = null;
        ExchangeTaskChannelPropertiesFilter filter = new ExchangeTaskChannelPropertiesFilter();
        filter.directionFilter = ValueFactory.wrapValue((Object) ExchangeDirection.EXPORT.name());
        filter.exchangeTaskIdFilter = ValueFactory.wrapValue(exchangeTask.getId());
        try {
            cursor = query(filter, false);
            // existing export links of the task are removed before the new ones are stored
            while (cursor.hasNext()) {
                if (!deleteById(cursor.next().getId())) {
                    // Returning here skips markNestedSuccessful, so the nested transaction is
                    // ended without being marked successful.
                    return false;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (AbstractChannel channel : channels) {
            // The link gets a null id, so toContentValues leaves ID out. The channel's own id is
            // stored as CHANNEL_PROPERTIES_ID, so the channel must already have been saved.
            ExchangeTaskChannelProperties relation = new ExchangeTaskChannelProperties(
                    null,
                    exchangeTask.getId(),
                    channel.getId(),
                    ExchangeDirection.EXPORT
            );
            if (!insert(relation)) {
                return false;
            }
        }
        connection.markNestedSuccessful();
        return true;
        } finally {
            connection.endNestedTransaction();
        }
    }

    @Override
    public boolean save(final ExchangeChannel exchangeTask, final AbstractChannel channel) {
        connection.beginNestedTransaction();
        try {
        Cursor2<ExchangeTaskChannelProperties> cursor = null;
        ExchangeTaskChannelPropertiesFilter filter = new ExchangeTaskChannelPropertiesFilter();
        filter.directionFilter = ValueFactory.wrapValue((Object) ExchangeDirection.IMPORT.name());
        filter.exchangeTaskIdFilter = ValueFactory.wrapValue(exchangeTask.getId());

        try {
            cursor = query(filter, false);

            // existing import links of the task are removed before the new one is stored
            while (cursor.hasNext()) {
                if (!deleteById(cursor.next().getId())) {
                    return false;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Short-circuit: a null channel skips the insert and goes straight to marking success;
        // otherwise the result of insert decides.
        if (channel == null || insert(new ExchangeTaskChannelProperties(
                null,
                exchangeTask.getId(),
                channel.getId(),
                ExchangeDirection.IMPORT
        ))) {
            connection.markNestedSuccessful();
            return true;
        }
        // A failed insert returns false without marking the nested transaction successful.
        return false;
        } finally {
            connection.endNestedTransaction();
        }
    }
}
