/*
 * Imports one position line that ties a group to a rate with a sort order. parseArgs reads the
 * order from field 0 and the two codes from fields 1 and 2. findOrCreateEntity reuses the first
 * stored position for that code pair, or builds a new one from the group and rate it looks up. The
 * order is then set, and saveEntity inserts or updates. Group and rate are looked up only when no
 * position matches, so an unknown code fails the line only for a new link.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.position.PositionData;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;

/**
 * Links an existing group and goods, both found by code, in a GoodsPosition, and stores the order
 * on it.
 */
public class ImportEntityLink extends ArgumentCommand
{
    /**
     * Per-line parse results; doExecute resets them before each parse so a failed line leaves
     * nothing from the previous one.
     */
    private Long    order;
    private String  groupCode;
    private String  rateCode;

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        order       = null;
        groupCode   = null;
        rateCode    = null;

        parseArgs(context, pieces);
        GoodsPosition item = findOrCreateEntity(context);
        // The order is applied to found and new positions alike, so re-importing an existing pair
        // only changes its order.
        assignOrder(context, item);
        if (!saveEntity(context, item))
            throw new DbModifyException();
    }

    /**
     * A new position must pass insert and an existing one update; false fails the line
     * with DbModifyException.
     */
    private boolean saveEntity(DaoProvider context, GoodsPosition item)
    {
        EntityDao<GoodsPosition>    data    = context.getTaxGroupRateDao();
        if (item.getId() == null)
        {
            return data.insert(item);
        }

        return data.update(item);
    }

    private void assignOrder(DaoProvider context, GoodsPosition item) throws CommandException
    {
        // order is non-null here because parseArgs rejects a line whose field 0 doesn't parse.
        item.setOrder(order.longValue());
    }

    /**
     * The first position matching the group code and rate code pair is reused. The cursor is
     * closed even if the query throws.
     */
    private GoodsPosition findOrCreateEntity(DaoProvider context) throws IncorrectFieldException
    {
        EntityDao<GoodsPosition>    data    = context.getTaxGroupRateDao();
        EntityDao<GoodsGroup>       groups  = context.getTaxGroupDao();
        EntityDao<Goods>            items   = context.getTaxRateDao();
        GoodsPosition item;
        Cursor2 cursor  = null;
        try
        {
            // The query filter carries the group code in its total slot and the rate code in its
            // discount slot; no extra values are passed.
            PositionData pairs  = new PositionData();
            pairs.total     = ValueFactory.wrapValue((Object) groupCode);
            pairs.discount  = ValueFactory.wrapValue((Object) rateCode);
            cursor          = data.query(pairs, false, new Value[0]);
            item            = (cursor.hasNext() ? (GoodsPosition) cursor.next() : null);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        if (item == null)
        {
            // An unknown group fails as field 1 and an unknown rate as field 2, matching the
            // fields the codes were read from.
            GoodsGroup group = groups.findByCode(groupCode, true);
            if (group == null)
                throw new IncorrectFieldException(1);
            Goods entity = items.findByCode(rateCode, true);
            if (entity == null)
                throw new IncorrectFieldException(2);
            // Only new positions get group and rate set here; a reused one keeps the pair it was
            // found by.
            item = new GoodsPosition(null);
            item.setGroup(group);
            item.setRate(entity);
        }

        return item;
    }

    @Override
    public boolean isStandalone()
    {
        return true;
    }

    private void parseArgs(DaoProvider context, String[] pieces) throws CommandException
    {
        if (!validateArgs(context, pieces))
            throw new NotEnoughParamsException();
        // A null from parseLong fails the line as field 0, so order is never null after parsing.
        order = parseLong(pieces, 0);
        if (order == null)
            throw new IncorrectFieldException(0);
        groupCode = pieces[1];
        if ((groupCode == null) || groupCode.isEmpty())
            throw new IncorrectFieldException(1);
        rateCode = pieces[2];
        if ((rateCode == null) || rateCode.isEmpty())
            throw new IncorrectFieldException(2);
    }

    @Override
    protected int expectedArgCount() { return 4; }
}
