/*
 * Maps exchange command names to CommandBase instances. createByName parses the name into the
 * CommandType enum, returns a NoOpCommand for an unknown name, and otherwise builds a new command
 * on each call in a switch. create builds the default ProductImport with weight-based mode off.
 * Each ProductImport receives the resources, the path resolver and the RecordStore singleton, and
 * any CommandType constant not listed in the switch yields null.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import android.content.res.Resources;

import ru.obvonex.tabletpos.engine.RecordStore;
import ru.obvonex.tabletpos.engine.exchange.codec.Converter2;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;

public abstract class ExchangeOperationFactory {

    /**
     * Builds the same object as the ADDQUANTITY case: a ProductImport with setWeightBased(false).
     */
    public static CommandBase create(Resources resources, PathResolver pathResolver) {
        ProductImport productImport = new ProductImport(resources, pathResolver, RecordStore.getInstance());
        productImport.setWeightBased(false);
        return productImport;
    }

    public static CommandBase createByName(String operationName, Resources resources, PathResolver pathResolver, Converter2 passwordConverter) {
        CommandType command;
        try {
            // valueOf needs an exact, case-sensitive match, so "addquantity" or a name with
            // trailing spaces falls through to NoOpCommand; a null name throws
            // NullPointerException, which is not caught here.
            command = CommandType.valueOf(operationName);
        } catch (IllegalArgumentException ignored) {
            return new NoOpCommand();
        }

        CommandBase operation = null;
        switch (command) {
            // The two quantity commands differ only in the weight-based flag: false here, true for
            // REPLACEQUANTITYWITHOUTSALE.
            case ADDQUANTITY: {
                ProductImport productImport = new ProductImport(resources, pathResolver, RecordStore.getInstance());
                productImport.setWeightBased(false);
                operation = productImport;
                break;
            }
            case REPLACEQUANTITYWITHOUTSALE: {
                ProductImport productImport = new ProductImport(resources, pathResolver, RecordStore.getInstance());
                productImport.setWeightBased(true);
                operation = productImport;
                break;
            }
            case DELETEALLWARES:
                operation = new DeleteAllWares();
                break;
            case DELETEWARESBYWARECODE: {
                // Only this command and ADDUSERS take extra dependencies, resources and passwordConverter
                // respectively.
                operation = new DeleteWaresByWareCode(resources);
                break;
            }
            case DELETEBARCODESBYWARECODE: {
                operation = new DeleteBarcodesByWareCode();
                break;
            }
            // From here on, many identifiers map to classes whose names differ from the command
            // name; this switch, not the class name, decides which class handles each identifier.
            case ADDBARCODES:
                operation = new KeyCheckCommand();
                break;
            case ADDALCCODES: {
                operation = new AddNamedItemCommand();
                break;
            }
            case DELETEALLALCCODES:
                operation = new VerifyNotBusy();
                break;
            case DELETEALCCODESBYWARE:
                operation = new RemoveProduct();
                break;
            case DELETEALCCODESBYALCCODE:
                operation = new RemoveByName();
                break;
            case DELETEALLBARCODES:
                operation = new VerifyReady();
                break;
            case DELETEALLPRICES:
                operation = new DeleteAllPrices();
                break;
            case DELETEPRICESBYWARE:
                operation = new DeletePricesByWare();
                break;
            case ADDTAXRATES:
                operation = new ImportQuantityEntry();
                break;
            case DELETEALLTAXRATES:
                operation = new DeleteAllTaxRates();
                break;
            case ADDTAXGROUPS:
                operation = new ImportNamedValue();
                break;
            case DELETEALLTAXGROUPS:
                operation = new DeleteAllTaxGroups();
                break;
            case ADDTAXGROUPRATES:
                operation = new ImportEntityLink();
                break;
            case DELETEALLTAXGROUPRATES:
                operation = new DeleteAllTaxGroupRates();
                break;
            // The password converter is passed only to this command.
            case ADDUSERS: {
                operation = new ImportCategoryEntry(passwordConverter);
                break;
            }
            case DELETEUSERSBYCODE: {
                operation = new DeleteUsersByCode();
                break;
            }
            case DELETEALLUSERS:
                operation = new DeleteAllUsers();
                break;
            case ADDBARCODETEMPLATES: {
                operation = new ItemListCommand();
                break;
            }
            case DELETEBARCODETEMPLATEBYCODE: {
                operation = new DeleteBarcodeTemplateByCode();
                break;
            }
            case DELETEALLBARCODETEMPLATES: {
                operation = new VerifyBothReady();
                break;
            }
        }

        // Null only when the parsed constant has no case above.
        return operation;
    }
}
