/*
 * Turns one import line into a staged user. parseArgs validates the code, name and profile code
 * and reads an optional password. doExecute then looks the profile up in the ImportCache, reuses
 * or creates the Item with that code, and hands it back to the cache. Lines depend on each other
 * only through the cache, so the line that stages a profile must be processed before any user that
 * names it.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.codec.Converter2;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FieldParser;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.ProfileNotFoundException;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

/**
 * Stages a user (Item) in the ImportCache instead of writing it to the database. Its profile must
 * already be in the cache.
 */
public class ImportCategoryEntry extends ArgumentCommand
{
    private String      code;
    private String      name;
    private String      profileCode;
    private String      password;

    private Converter2   passwordConverter;

    public ImportCategoryEntry(Converter2 passwordConverter)
    {
        this.passwordConverter = passwordConverter;
    }

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        // Per-line values live in fields of a reused command object, so they are cleared before
        // parsing.
        code        = null;
        name        = null;
        profileCode = null;
        password    = null;

        parseArgs(context, pieces);
        // A missing profile fails the line before any user is touched, so no half-built item
        // reaches the cache.
        TransactionGroup   profile = tx.getProfile(profileCode);
        if (profile == null)
            throw new ProfileNotFoundException();
        // Reusing a user already staged under this code means a second line with the same code
        // overwrites its name, password and profile.
        Item item   = tx.getUser(code);
        if (item == null)
        {
            item = new Item();
            item.setCode(code);
        }
        item.setName(name);
        // Only a non-empty password goes through the converter; an empty one is stored as null.
        item.setPasswordHash(password == null ? null : passwordConverter.convert(password));
        item.setProfile(profile);
        tx.addUser(item);
    }

    @Override
    public boolean isStandalone()
    {
        return true;
    }

    /**
     * Fields 0, 1 and 3 must be non-empty; field 4 is the password.
     */
    private void parseArgs(DaoProvider context, String[] pieces) throws CommandException
    {
        if (!validateArgs(context, pieces))
            throw new NotEnoughParamsException();
        code = pieces[0];
        if ((code == null) || code.isEmpty())
            throw new IncorrectFieldException(0);
        name = pieces[1];
        if ((name == null) || name.isEmpty())
            throw new IncorrectFieldException(1);
        profileCode = pieces[3];
        if ((profileCode == null) || profileCode.isEmpty())
            throw new IncorrectFieldException(3);
        // Field 4 is optional; an empty value becomes null, which clears any stored hash on a
        // reused user.
        password = FieldParser.readString(pieces, 4);
        if (password.isEmpty())
            password = null;
    }

    @Override
    protected int expectedArgCount() { return 4; }
}
