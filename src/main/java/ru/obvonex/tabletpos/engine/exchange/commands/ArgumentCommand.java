/*
 * Base for positional-argument commands, adding an argument-count check and a lenient Long parser.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;

public abstract class ArgumentCommand extends CommandBase
{
    protected boolean validateArgs(DaoProvider daoProvider, String[] args)
    {
        // False when the provider or array is null or holds fewer than expectedArgCount entries;
        // extra entries pass.
        return (daoProvider != null) &&
                (args != null) &&
                (args.length >= expectedArgCount());
    }

    protected Long parseLong(String[] src, int index)
    {
        // Null or non-numeric entries, such as "12a", yield null; an index outside the array still
        // throws.
        Long res = null;
        if(src[index] != null)
        {
            try
            {
                res = Long.parseLong(src[index]);
            }
            catch(NumberFormatException ignored)
            {}
        }
        return res;
    }

    protected abstract int expectedArgCount();

}
