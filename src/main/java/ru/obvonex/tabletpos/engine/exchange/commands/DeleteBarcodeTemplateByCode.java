/*
 * Deletes one label template, found by the code in the first argument. The arguments are parsed
 * into a field, the template is looked up through ItemLookup, and an unknown code ends the command
 * quietly rather than failing. A template that is found must pass existsById2 and then deleteById,
 * and either failure raises DbModifyException.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;

/**
 * Identifier: DELETEBARCODETEMPLATEBYCODE
 */
public class DeleteBarcodeTemplateByCode extends ArgumentCommand {

    /**
     * Reset to null at the start of each doExecute, so every run starts without the previous run's
     * code.
     */
    private String barcodeTemplateCode;

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        barcodeTemplateCode = null;
        parseArguments(daoProvider, args);
        ItemLookup itemLookup = daoProvider.getItemLookup();

        ExistenceCheck existenceCheck = daoProvider.getExistenceCheck();

        LabelTemplate barcodeTemplate = itemLookup.findByCode(barcodeTemplateCode, true);
        // A missing template is treated as already gone, so no exception is thrown.
        if (barcodeTemplate == null)
            return;
        if (!existenceCheck.existsById2(barcodeTemplate.getId()))
            throw new DbModifyException();
        if (!itemLookup.deleteById(barcodeTemplate.getId()))
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    /**
     * One argument is expected: the template code.
     */
    @Override
    protected int expectedArgCount() {
        return 1;
    }

    private void parseArguments(DaoProvider daoProvider, String[] args) throws CommandException {
        if (!validateArgs(daoProvider, args))
            throw new NotEnoughParamsException();
        // Index 0 is read only after validateArgs has accepted the array; a null or empty code is
        // reported as field 0.
        barcodeTemplateCode = args[0];
        if (barcodeTemplateCode == null || barcodeTemplateCode.isEmpty())
            throw new IncorrectFieldException(0);
    }
}
