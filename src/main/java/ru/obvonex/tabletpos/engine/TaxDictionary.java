/*
 * Manages the tax dictionary: tax rates stored as Goods through the tax-rate DAO, and tax groups
 * stored as GoodsGroup through the tax-group DAO, each group holding GoodsPosition entries that
 * pair a rate with an order. Every DAO call runs under Locks.primaryLock. Inserts, updates and
 * deletes that succeed are written to EventJournal with the dictionary's string resource and the
 * item's toString. Methods returning a Cursor2 release the lock before the caller reads the
 * cursor, and the caller must close it. applyTaxes resolves each receipt position's commodity to a
 * group through the parent chain and adds one Adjustment per rate.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.common.MarginMath;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.commodity.Adjustment;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;
import ru.obvonex.tabletpos.engine.goods.TaxRate;

public class TaxDictionary {
    /**
     * Opens a cursor over all rates with the first query argument true and no extra values; the
     * caller must close it, after the lock has already been released.
     */
    public static Cursor2<Goods> getTaxRateCursor() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTaxRateDao().query(true, new Value[0]);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * A null or empty list loads every rate rather than none; otherwise the rates are reloaded by
     * id. For two rates with ids 3 and 7 the query restricts primary to [3, 7].
     */
    public static List<Goods> fetchTaxRates(List<Goods> rates) {
        Locks.primaryLock.lock();
        try {
            Cursor2<Goods> cursor = null;

            try {
                if (rates == null || rates.isEmpty()) {
                    cursor = EngineProvider.getEngine().getTaxRateDao().query(true, new Value[0]);
                    return cursor.toList();
                }

                // Ids are collected in input order, and a repeated rate adds its id twice.
                List<Long> ids = new ArrayList<Long>(rates.size());

                for (Goods item : rates) {
                    ids.add(item.getId());
                }

                QueryArgs query = new QueryArgs();
                query.primary = ValueFactory.objectListValue(ids);

                cursor = EngineProvider.getEngine().getTaxRateDao().query(query, true, new Value[0]);
                return cursor.toList();
            } finally {
                // The cursor is closed here, still inside the locked section; toList has already
                // read the rows into the returned list.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    public static Goods findTaxRate(String code, boolean fullLoad) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTaxRateDao().findByCode(code, fullLoad);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The DAO is called with update. On success the journal records an edit.
     */
    public static boolean updateTaxRate(Goods taxRate) {
        Locks.primaryLock.lock();
        try {
            if (EngineProvider.getEngine().getTaxRateDao().update(taxRate)) {
                EventJournal.logItemEdited(R.string.dict_name_tax_rate, taxRate.toString());
                return true;
            } else {
                return false;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Deletes by id only, so the rest of the passed object is used only for the journal text.
     */
    public static boolean deleteTaxRate(Goods taxRate) {
        Locks.primaryLock.lock();
        try {
            if (EngineProvider.getEngine().getTaxRateDao().deleteById(taxRate.getId())) {
                EventJournal.logItemRemoved(R.string.dict_name_tax_rate, taxRate.toString());
                return true;
            } else {
                return false;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The new rate is journalled and returned only if insert reports success; a failed insert
     * returns null and logs nothing.
     */
    public static Goods createTaxRate(String name, BigDecimal percent, int vatIndex) {
        Locks.primaryLock.lock();
        try {
            Goods rate = new Goods();
            rate.setName(name);
            rate.setPercent(percent);
            rate.setVatIndex(vatIndex);

            if (EngineProvider.getEngine().getTaxRateDao().insert(rate)) {
                EventJournal.logItemAdded(R.string.dict_name_tax_rate, rate.toString());
                return rate;
            } else {
                return null;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Holds no lock itself: getTaxGroupCursor locks only while opening the cursor, so toList and
     * close run unlocked. The cursor is closed even if toList throws.
     */
    public static List<GoodsGroup> getTaxGroups(boolean extended) {
        Cursor2<GoodsGroup> cursor = null;
        try {
            cursor = getTaxGroupCursor(extended);
            return cursor.toList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Cursor2<GoodsGroup> getTaxGroupCursor(boolean extended) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTaxGroupDao().query(extended, new Value[0]);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Selects groups by the rate's id; the caller closes the returned cursor.
     */
    public static Cursor2<GoodsGroup> getTaxGroupCursorByRate(Goods taxRate) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTaxGroupDao().queryByTaxRate(taxRate.getId());
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * fullLoad is passed through to findById; the lookup made by findTaxGroupForItem passes false.
     */
    public static GoodsGroup findTaxGroup(Long id, boolean fullLoad) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTaxGroupDao().findById(id, fullLoad);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Like the other write methods, this takes the primary lock. A success is journalled
     * as an edit.
     */
    public static boolean updateTaxGroup(GoodsGroup taxGroup) {
        Locks.primaryLock.lock();
        try {
            if (EngineProvider.getEngine().getTaxGroupDao().update(taxGroup)) {
                EventJournal.logItemEdited(R.string.dict_name_tax_group, taxGroup.toString());
                return true;
            } else {
                return false;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The given rates list is passed straight to the group. Returns null, with nothing logged,
     * if the insert fails.
     */
    public static GoodsGroup createTaxGroup(String name, List<GoodsPosition> rates) {
        Locks.primaryLock.lock();
        try {
            GoodsGroup group = new GoodsGroup();
            group.setName(name);
            group.setRates(rates);

            if (EngineProvider.getEngine().getTaxGroupDao().insert(group)) {
                EventJournal.logItemAdded(R.string.dict_name_tax_group, group.toString());
                return group;
            } else {
                return null;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Like deleteTaxRate, only the id is sent to the DAO; the group's toString is what goes into
     * the journal.
     */
    public static boolean deleteTaxGroup(GoodsGroup taxGroup) {
        Locks.primaryLock.lock();
        try {
            if (EngineProvider.getEngine().getTaxGroupDao().deleteById(taxGroup.getId())) {
                EventJournal.logItemRemoved(R.string.dict_name_tax_group, taxGroup.toString());
                return true;
            } else {
                return false;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Every position whose code resolves to a tax group gets one Adjustment per group rate.
     * Positions with no group are left untouched.
     */
    public static void applyTaxes(Receipt articles) {
        // Runs without the primary lock; the lookups it calls each take the lock themselves.
        // Positions are changed in place through addTax.
        for (SalePosition article : articles) {
            GoodsGroup taxGroup = findTaxGroupByCommodityCode(article.getCode());
            if (taxGroup == null) {
                continue;
            }

            // For a group with rates A, B and C, C's amount is computed from the subtotal, B's
            // from the subtotal less C's amount, and A's from what remains after B's amount is
            // also taken off.
            BigDecimal itemTotal = article.getSubtotal();
            BigDecimal taxAmount;

            // Taxes are taken out of the remaining total, starting from the last one in the group.
            for (int i = taxGroup.getRates().size() - 1; i >= 0; i--) {
                GoodsPosition groupRate = taxGroup.getRates().get(i);
                // The amount from calculateMarkup is both the Adjustment's sum and what is
                // subtracted from the base for the next rate.
                taxAmount = MarginMath.calculateMarkup(itemTotal, groupRate.getRate().getPercent());
                itemTotal = MoneyMath.subtract(itemTotal, taxAmount);

                // Each Adjustment carries the group code, the rate code, the rate percent and the
                // amount just computed.
                Adjustment tax = new Adjustment(
                        taxGroup.getCode(),
                        groupRate.getRate().getCode(),
                        groupRate.getRate().getPercent(),
                        taxAmount
                );

                // Taxes are added in reverse group order, last rate first.
                article.addTax(tax);
            }
        }
    }

    /**
     * Looks the commodity up by its code and returns the group findTaxGroupForItem finds for it.
     * A null code returns null without querying the catalogue.
     */
    public static GoodsGroup findTaxGroupByCommodityCode(String code) {
        if (code == null) {
            return null;
        }

        // If findByCode returns null, findTaxGroupForItem returns null at once.
        return findTaxGroupForItem(CommodityManager.findByCode(code, false));
    }

    /**
     * Walks from the item through the items found by getParentId until one has a tax group. Returns
     * null once the walk reaches an item that cannot be found.
     */
    public static GoodsGroup findTaxGroupForItem(Commodity item) {
        while (item != null) {
            if (item.getTaxGroup() != null) {
                // The group is looked up again by the id of the item's group.
                return findTaxGroup(item.getTaxGroup().getId(), false);
            }

            // Moves one level up; the parent is looked up with fullLoad false, and a null result
            // ends the loop.
            item = CommodityManager.findById(item.getParentId(), false);
        }

        return null;
    }

    /**
     * Counts the line items the editor returns for a filter whose status holds the group id; one
     * or more means the group is in use.
     */
    public static boolean isTaxGroupUnused(GoodsGroup taxGroup) {
        Locks.primaryLock.lock();
        try {
            DocumentFilter filter = new DocumentFilter();
            filter.status = ValueFactory.wrapValue(taxGroup.getId());

            Cursor2<Commodity> cursor = null;
            int count;

            try {
                cursor = EngineProvider.getEngine().getLineItemEditor().query(filter, true, new Value[0]);
                // The count is read before the cursor is closed in the inner finally, and the lock
                // is held for the whole query.
                count = cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (count != 0) {
                return false;
            } else {
                return true;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Clamps the stored VAT index to the TaxRate enum: -1, or any value equal to or above the
     * number of constants, becomes 0, so the result can always index TaxRate.values().
     */
    public static int getSafeRateType(Goods taxRate) {
        int vatIndex = taxRate.getVatIndex();

        if (vatIndex < 0 || vatIndex >= TaxRate.values().length) {
            return 0;
        }

        return vatIndex;
    }

    /**
     * Returns the VAT index of the rate with the smallest order. Ties keep the earliest
     * rate because the comparison is strict. For orders 5, 2, 2 the second rate wins.
     * A null or empty list gives 0.
     */
    public static int findMinimumTaxIndex(List<GoodsPosition> items) {
        int minIndex = 0;
        // Starting at Long.MAX_VALUE lets the first item with any smaller order win; an item whose
        // order equals Long.MAX_VALUE is never chosen, so a list of only such items also gives 0.
        long minOrder = Long.MAX_VALUE;

        if (items != null && !items.isEmpty()) {
            for (GoodsPosition item : items) {
                if (item.getOrder() < minOrder) {
                    minIndex = item.getRate().getVatIndex();
                    minOrder = item.getOrder();
                }
            }
        }

        return minIndex;
    }
}
