package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FieldParser;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;

/**
 * Upserts a GoodsGroup by code and stores field 1 as its name.
 */
public class ImportNamedValue extends ArgumentCommand
{
    private String  code;
    private String  name;

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        code    = null;
        // Reset per execution; the name starts empty rather than null.
        name    = "";

        parseArgs(context, pieces);
        GoodsGroup item = findOrCreateGroup(context);
        assignName(item);
        if (!saveEntity(context, item))
            throw new DbModifyException();
    }

    private void assignName(GoodsGroup item) throws CommandException
    {
        item.setName(name);
    }

    private GoodsGroup findOrCreateGroup(DaoProvider context)
    {
        EntityDao<GoodsGroup>   data    = context.getTaxGroupDao();
        // The lookup is by exact code; when nothing matches, a new group is built but not yet
        // saved.
        GoodsGroup group = data.findByCode(code, false);
        if (group == null)
        {
            group = new GoodsGroup();
            group.setCode(code);
        }

        return group;
    }

    /**
     * A new group must pass insert and an existing one update; false fails the line.
     */
    private boolean saveEntity(DaoProvider context, GoodsGroup item)
    {
        EntityDao<GoodsGroup>   data    = context.getTaxGroupDao();
        if (item.getId() == null)
        {
            return data.insert(item);
        }

        return data.update(item);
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
        // Only the code is mandatory.
        code = pieces[0];
        if ((code == null) || code.isEmpty())
            throw new IncorrectFieldException(0);
        name = FieldParser.readString(pieces, 1);
    }

    @Override
    protected int expectedArgCount() { return 1; }
}
