/*
 * Imports one catalog line, either a product or a group, from a FiscalPosition parsed from its
 * fields. doExecute fetches the Commodity with that code or builds a new one, and rejects a line
 * whose group flag disagrees with the stored record. It then resolves the unit for products,
 * copies the line onto the record and saves it through canSave. Problems that should not stop the
 * line, such as an unresolved image or out-of-range alcohol data, are added to results as
 * messages; hard failures throw. Stock changes go to the RecordStore, and setWeightBased chooses
 * whether imported quantities replace or add to stock.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import android.content.res.Resources;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.RecordStore;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FiscalPosition;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.GroupFlagException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.ParentGroupNotFoundException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.NumberUtils;

public class ProductImport extends ArgumentCommand
{
    private Resources           resources;
    private PathResolver        nameResolver;
    private RecordStore         engine;

    private String              imageError;
    private String              alcoholKindError;
    private String              tareVolumeError;

    /**
     * Set through setWeightBased; false, the default, makes imported quantities add to stock.
     */
    private boolean weightBased;

    public ProductImport(Resources resources, PathResolver nameResolver, RecordStore engine)
    {
        this.resources      = resources;
        this.nameResolver   = nameResolver;
        this.engine         = engine;
        loadMessages();
    }

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        FiscalPosition args = FiscalPosition.parse(pieces);
        Commodity existing  = findOrCreateProduct(context, args);
        // A new record copies the group flag from the line, so only an existing record can trip
        // this check.
        if (existing.isGroup() != args.isGroup())
            throw new GroupFlagException();
        Unit unit = null;
        if (!args.isGroup())
        {
            // Groups skip unit resolution and are saved with a null unit; a product whose unit
            // can't be resolved fails the line.
            unit = resolveTare(context, args);
            if (unit == null)
                throw new DbModifyException();
        }
        fillItem(context, existing, unit, args);
        // These checks read values fillItem has just set, so they must follow it; out-of-range
        // values only add a message and the record is still saved.
        if (existing.getType() == CommodityType.ALCOHOL_MARKED || existing.getType() == CommodityType.ALCOHOL_NOT_MARKED)
        {
            if (!NumberUtils.isInRange(1L, 999L, existing.getAlcoholProductKindCode()))
                results.add(alcoholKindError);
            if (!NumberUtils.isInRange(Limits.MILLI_UNIT, Limits.MAX_RATIO, existing.getTareVolume()))
                results.add(tareVolumeError);
        }
        if (!canSave(context, existing, args))
            throw new DbModifyException();
    }

    private boolean canSave(DaoProvider context, Commodity existing, FiscalPosition args)
    {
        LineItemEditor data     = context.getLineItemEditor();
        ReportQuery summary     = context.getReportQuery();
        if (existing.getId() == null)
        {
            if (!trySave(new PlainSaveStrategy(), data, existing, args))
                return false;
        }
        else
        {
            // An existing record that the session registry finds by id is not updated, and the
            // line fails.
            CommodityCode byCode    = context.getSessionRegistry().findById(existing.getId(), true);
            if (byCode != null)
                return false;
            if (!trySave(new ExtendedSaveStrategy(), data, existing, args))
                return false;
        }

        // For products the save counts as success only if matchesEmployee also accepts the record
        // with the line's codes; groups skip that step.
        return (args.isGroup() || summary.matchesEmployee(args.getCodes(), existing));
    }

    private void fillItem(DaoProvider context, Commodity item, Unit unit, FiscalPosition args) throws CommandException
    {
        item.setName(args.getName());
        item.setAbbreviation(AbbreviationUtils.abbreviate(args.getName(), 3));
        // Every imported record gets the same fixed tile colour.
        item.setTileColor(-26624);
        if (!args.isGroup())
        {
            BigDecimal discount = null;
            item.setSellForbidden(args.isNonSplittable());
            item.setPrice(args.getPrice());
            item.setCostPrice(args.getCostPrice());
            // Example with 5 in stock and 3 imported: weight-based mode records the difference and
            // stores 3; otherwise 3 is recorded and the stock becomes 8.
            if (weightBased)
            {
                // The imported value replaces the current one; only the difference is recorded.
                discount = QuantityMath.subtractQuantity(args.getQuantity(), item.getQuantity());
                engine.addRecord(args.getCode(), null, item.getQuantity(), discount);
                item.setQuantity(args.getQuantity());
            }
            else
            {
                engine.addRecord(args.getCode(), null, item.getQuantity(), QuantityMath.multiplyQuantity(args.getQuantity(), RecordStore.ONE));
                item.setQuantity(QuantityMath.addQuantity(args.getQuantity(), item.getQuantity()));
            }
            item.setType(args.getAlcoholState());
            item.setAlcoholByVolume(args.getAlcoholByVolume());
            item.setAlcoholProductKindCode(args.getAlcoholProductKindCode());
            item.setTareVolume(args.getTareVolume());
            item.setDescription(args.getAgentType());
            item.setArticleNumber(args.getAgentInfo());
        }
        else
        {
            item.setType(CommodityType.NORMAL);
        }
        item.setUnit(unit);
        // The parent must already exist and be a group; a null parent code detaches the record
        // from any parent.
        if (args.getParentCode() != null)
        {
            LineItemEditor dataSource   = context.getLineItemEditor();
            Commodity group             = dataSource.findByCode(args.getParentCode(), false);
            if ((group == null) || !group.isGroup())
                throw new ParentGroupNotFoundException();
            item.setParentId(group.getId());
        }
        else
        {
            item.setParentId(null);
        }
        // An unknown tax code is not an error: the tax group is left null, as it is when the line
        // has none.
        GoodsGroup taxRegime = null;
        if (args.getTax() != null)
        {
            EntityDao<GoodsGroup> rateDao   = context.getTaxGroupDao();
            taxRegime                       = rateDao.findByCode(args.getTax(), false);
        }
        item.setTaxGroup(taxRegime);
    }

    private Unit resolveTare(DaoProvider context, FiscalPosition args)
    {
        EntryLookup data    = context.getEntryLookup();
        Unit unit;
        // A unit named on the line is looked up by code and created on first use with fixed
        // precision and code values. A failed insert returns null, which doExecute turns into
        // DbModifyException. Without a unit, the record with id 1 is used.
        if (args.getUnit() != null)
        {
            unit = data.findByCode(args.getUnit());
            if (unit == null)
            {
                unit = new Unit();
                unit.setName(args.getUnit());
                unit.setPrecision(0);
                unit.setCode(3);
                if (!data.insert(unit))
                    unit = null;
            }
        }
        else
        {
            unit = data.findById(1L, true);
        }

        return unit;
    }

    private Commodity findOrCreateProduct(DaoProvider context, FiscalPosition args)
    {
        LineItemEditor  data        = context.getLineItemEditor();
        // New records start with zero price and quantity, so the additive mode in fillItem counts
        // up from zero.
        Commodity commodity = data.findByCode(args.getCode(), false);
        if (commodity == null)
        {
            commodity = new Commodity();
            commodity.setCode(args.getCode());
            commodity.setGroup(args.isGroup());
            commodity.setPrice(BigDecimal.ZERO);
            commodity.setQuantity(BigDecimal.ZERO);
        }

        return commodity;
    }

    @Override
    public boolean isStandalone()
    {
        return true;
    }

    @Override
    protected int expectedArgCount()
    {
        return 1;
    }

    public void setWeightBased(boolean weightBased) { this.weightBased = weightBased; }

    /**
     * Called from the constructor, so each message string is resolved once per instance.
     */
    private void loadMessages()
    {
        imageError          = resources.getString(R.string.tablet_pos_exchange_import_failed_to_load_image);
        alcoholKindError    = resources.getString(R.string.tablet_pos_exchange_import_incorect_alcohol_product_kind_code);
        tareVolumeError     = resources.getString(R.string.tablet_pos_exchange_import_incorect_tare_volume);
    }

    // Saves with the resolved image; if that fails, retries once without it.
    private boolean trySave(SaveStrategy strategy, LineItemEditor data, Commodity item, FiscalPosition args)
    {
        // With no resolver the image path is always cleared. An image that the resolver can't map
        // adds a message, but the save still goes ahead.
        String name = null;
        if (nameResolver != null)
        {
            name = nameResolver.resolve(args.getImage());
            if ((args.getImage() != null) && (name == null))
                results.add(imageError);
        }
        item.setImagePath(name);
        if (strategy.check(data, item))
            return true;
        // There is no retry when there was no image to drop, since a second attempt would be
        // identical.
        if (name == null)
            return false;
        item.setImagePath(null);
        if (strategy.check(data, item))
        {
            // A save that succeeds only after dropping the image is reported through the image
            // message.
            results.add(imageError);
            return true;
        }

        return false;
    }

    /**
     * Lets trySave run the same image fallback for both cases: PlainSaveStrategy inserts a new
     * record and ExtendedSaveStrategy updates an existing one.
     */
    private interface SaveStrategy
    {
        boolean check(LineItemEditor data, Commodity item);
    }

    private static class ExtendedSaveStrategy implements SaveStrategy
    {
        @Override
        public boolean check(LineItemEditor data, Commodity item)
        {
            return data.update(item);
        }
    }

    private static class PlainSaveStrategy implements SaveStrategy
    {
        @Override
        public boolean check(LineItemEditor data, Commodity item)
        {
            return data.insert(item);
        }
    }
}
