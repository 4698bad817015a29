/*
 * Imports one goods line. parseArgs checks the code, reads the name, an optional VAT index from
 * field 5 and an optional amount from field 4, and requires field 3. findOrCreateRate then fetches
 * the Goods with that code or builds a new one. assignFields copies name, percent and VAT index
 * onto it, and saveEntity inserts or updates it depending on whether it has an id.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FieldParser;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.FormatException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.TaxRate;

/**
 * Upserts a Goods record by code, setting its name, percent and VAT index from the line.
 */
public class ImportQuantityEntry extends ArgumentCommand
{
    private String          code;
    private String          name;
    private boolean         active;
    private BigDecimal      percent;
    private int             vatIndex;

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        // Defaults are restored before each parse because the command object keeps per-line values
        // in fields.
        code        = null;
        name        = "";
        active      = false;
        percent     = BigDecimal.ZERO;
        vatIndex    = 0;

        parseArgs(context, pieces);
        Goods item = findOrCreateRate(context);
        assignFields(item);
        if (!saveEntity(context, item))
            throw new DbModifyException();
    }

    private boolean saveEntity(DaoProvider context, Goods item)
    {
        EntityDao<Goods> data   = context.getTaxRateDao();
        if (item.getId() == null)
        {
            return data.insert(item);
        }

        return data.update(item);
    }

    private void assignFields(Goods item) throws CommandException
    {
        // An existing record has all three values overwritten, so a line without an amount resets
        // its percent to zero and one without field 5 resets its VAT index to 0.
        item.setName(name);
        item.setPercent(percent);
        item.setVatIndex(vatIndex);
    }

    private Goods findOrCreateRate(DaoProvider context)
    {
        EntityDao<Goods>    data    = context.getTaxRateDao();
        Goods item                  = data.findByCode(code, false);
        if (item == null)
        {
            item = new Goods();
            item.setCode(code);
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
        code = pieces[0];
        if ((code == null) || code.isEmpty())
            throw new IncorrectFieldException(0);
        name = FieldParser.readString(pieces, 1);
        Long tax = FieldParser.optionalLong(pieces, 5);
        if (tax != null)
        {
            // The index must address a TaxRate constant: with four constants, 0 to 3 pass and 4 or
            // -1 raise FormatException. An absent field gives index 0.
            if ((tax < 0) || (tax >= TaxRate.values().length))
            {
                throw new FormatException();
            }
            vatIndex = tax.intValue();
        }
        else
        {
            vatIndex = 0;
        }
        // An absent amount stores a percent of zero.
        BigDecimal amount = FieldParser.readAmount(pieces, 4);
        if (amount == null)
            percent = BigDecimal.ZERO;
        else
            percent = amount;
        // Field 3 is checked last, so a bad code or VAT index is reported before it. It must parse
        // to a number other than 1: 0 or 2 pass, while 1 or an unparsable value fails as field 3.
        Long parsedActive = parseLong(pieces, 3);
        active = ((parsedActive != null) && (parsedActive != 1));
        if (!active)
            throw new IncorrectFieldException(3);
    }

    @Override
    protected int expectedArgCount() { return 5; }
}
