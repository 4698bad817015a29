/*
 * Holds the stock report's settings and turns them into a DocumentFilter: commodity groups, a
 * quantity condition, a price condition, an exact name and a search text. The same fields are
 * persisted in AppSettings. Every key is built from a per-instance prefix, so several instances
 * can keep separate settings. The constructor loads labels for three of the four enums;
 * StockGroupMode labels come only from its own loadLabels. buildRequest uppercases and stores back
 * the search text, so a save after it writes the uppercased form.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import java.util.List;
import java.util.Locale;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;

public class StockReportFilter {

    /**
     * The ANY constant adds no condition in buildRequest; the other two set the supplier field.
     */
    public enum QuantityFilter {
        FILTER_ANY_QUANTITY,
        FILTER_POSITIVE_QUANTITY,
        FILTER_NEGATIVE_QUANTITY;

        private String label;

        public static void loadLabels(Resources resources) {
            FILTER_ANY_QUANTITY.label = resources.getString(R.string.balance_database_a_filter_any_quantity);
            FILTER_POSITIVE_QUANTITY.label = resources.getString(R.string.balance_database_a_filter_positive_quantity);
            FILTER_NEGATIVE_QUANTITY.label = resources.getString(R.string.balance_database_a_filter_negative_quantity);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * FILTER_ANY_PRICE adds nothing to the request, and FILTER_ZERO_PRICE sets the tags field to
     * 0.
     */
    public enum PriceFilter {
        FILTER_ANY_PRICE,
        FILTER_ZERO_PRICE;

        private String label;

        public static void loadLabels(Resources resources) {
            FILTER_ANY_PRICE.label = resources.getString(R.string.balance_database_a_filter_any_price);
            FILTER_ZERO_PRICE.label = resources.getString(R.string.balance_database_a_filter_zero_price);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum StockSortMode {
        SORT_BY_CAPTION,
        SORT_BY_QUANTITY;

        private String label;

        public static void loadLabels(Resources resources) {
            SORT_BY_CAPTION.label = resources.getString(R.string.balance_database_a_sort_by_caption);
            SORT_BY_QUANTITY.label = resources.getString(R.string.balance_database_a_sort_by_quantity);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Its only constant is the default; load maps any stored value outside the constant range to
     * null, and save writes null as -1.
     */
    public enum StockGroupMode {
        GROUP_BY_COMMODITY_GROUP;

        private String label;

        public static void loadLabels(Resources resources) {
            GROUP_BY_COMMODITY_GROUP.label = resources.getString(R.string.sr_a_filter_commodity_group);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    // префикс ключей
    private String keyPrefix;
    // группы товаров
    private List<Long> commodityGroups;
    // признак, что в фильтре находятся товары без групп
    private boolean commodityGroupsUngrouped = true;
    // наименование товара
    private String name;
    // текст для поиска по наименованию
    private String text;
    // условие на цену
    private PriceFilter priceFilter;
    // условие на количество
    private QuantityFilter quantityFilter;
    // режим сортировки
    private StockSortMode sortMode;
    // группировка    
    private StockGroupMode groupMode;

    /**
     * The resources are used only to fill labels, and these labels are static, so each
     * construction reloads them for every instance.
     */
    public StockReportFilter(Resources resources, String keyPrefix) {
        this.name = "";
        this.text = "";
        this.keyPrefix = keyPrefix;
        this.commodityGroupsUngrouped = true;
        this.priceFilter = PriceFilter.FILTER_ANY_PRICE;
        this.quantityFilter = QuantityFilter.FILTER_ANY_QUANTITY;
        this.sortMode = StockSortMode.SORT_BY_CAPTION;
        QuantityFilter.loadLabels(resources);
        PriceFilter.loadLabels(resources);
        StockSortMode.loadLabels(resources);
        this.groupMode = StockGroupMode.GROUP_BY_COMMODITY_GROUP;
    }

    /**
     * Only start is set on every call; every other field stays unset unless its setting asks for a
     * condition.
     */
    public DocumentFilter buildRequest() {
        DocumentFilter result = new DocumentFilter();
        result.start = ValueFactory.wrapValue(false);
        // условие на группу товаров        
        if (commodityGroups != null) {
            Value categories = ValueFactory.listValue(commodityGroups);
            if (commodityGroupsUngrouped)
                categories = ValueFactory.combine(categories, ValueFactory.wrapValue((String)null));
            result.category = categories;
        }
        // условие на остаток
        switch (quantityFilter) {
            // A positive-quantity request uses flagged with 0 and false, and a negative-quantity
            // request uses negatedFlag with the same arguments.
            case FILTER_POSITIVE_QUANTITY:
                result.supplier = ValueFactory.flagged(0, false);
                break;
            case FILTER_NEGATIVE_QUANTITY:
                result.supplier = ValueFactory.negatedFlag(0, false);
                break;
        }
        // условие на цену
        switch (priceFilter) {
            // Only the zero-price choice sets a condition; FILTER_ANY_PRICE falls through the
            // switch.
            case FILTER_ZERO_PRICE:
                result.tags = ValueFactory.wrapValue(0);
                break;
        }
        // условие на наименование
        if (!(name == null || name.isEmpty()))
            result.codes = ValueFactory.stringValue(name);
        // условие на текст в наименовании        
        if (!(text == null || text.isEmpty())){
            // The field itself is replaced with the Locale.US uppercase form, so later getText
            // calls and save see the uppercased text. Using a fixed locale keeps the result
            // independent of the device locale.
            text = text.toUpperCase(Locale.US);
            result.names = ValueFactory.stringValue(text);
        }            
        return result;
    }

    /**
     * A missing key keeps the field's current value for groups, quantity, price, sort and group
     * mode. For name and text a missing key gives an empty string.
     */
    public void load(AppSettings appSettings) {
        commodityGroups = appSettings.getNamedLongList(prefixKey("_f_cg"));
        if (commodityGroups != null)
            commodityGroupsUngrouped = appSettings.getNamedBoolean(prefixKey("_f_cg_u"));
        // An unknown quantity or price code leaves the current filter unchanged rather than
        // resetting it.
        Long quantityFilterCode = appSettings.getNamedLong(prefixKey("_f_quan"));
        if (quantityFilterCode != null) {
            if (quantityFilterCode == QuantityFilter.FILTER_ANY_QUANTITY.ordinal())
                quantityFilter = QuantityFilter.FILTER_ANY_QUANTITY;
            else if (quantityFilterCode == QuantityFilter.FILTER_POSITIVE_QUANTITY.ordinal())
                quantityFilter = QuantityFilter.FILTER_POSITIVE_QUANTITY;
            else if (quantityFilterCode == QuantityFilter.FILTER_NEGATIVE_QUANTITY.ordinal())
                quantityFilter = QuantityFilter.FILTER_NEGATIVE_QUANTITY;
        }
        Long priceFilterCode = appSettings.getNamedLong(prefixKey("_f_pri"));
        if (priceFilterCode != null) {
            if (priceFilterCode == PriceFilter.FILTER_ANY_PRICE.ordinal())
                priceFilter = PriceFilter.FILTER_ANY_PRICE;
            else if (priceFilterCode == PriceFilter.FILTER_ZERO_PRICE.ordinal())
                priceFilter = PriceFilter.FILTER_ZERO_PRICE;
        }
        name = appSettings.getNamedParamOrDefault(prefixKey("_f_name"), "");
        text = appSettings.getNamedParamOrDefault(prefixKey("_f_text"), "");

        Long sortModeAsNumber = appSettings.getNamedLong(prefixKey("_s_mode"));
        if (sortModeAsNumber != null) {
            if (sortModeAsNumber == StockSortMode.SORT_BY_CAPTION.ordinal())
                sortMode = StockSortMode.SORT_BY_CAPTION;
            else if (sortModeAsNumber == StockSortMode.SORT_BY_QUANTITY.ordinal())
                sortMode = StockSortMode.SORT_BY_QUANTITY;
        }

        // A stored -1, which save writes for a null mode, is out of range here and restores null.
        // A missing key keeps the current mode.
        Long groupMode = appSettings.getNamedLong(prefixKey("_stock_report_f_group_mode"));
        if (groupMode != null) {
            if (groupMode >= 0 && groupMode < StockGroupMode.values().length)
                this.groupMode = StockGroupMode.values()[groupMode.intValue()];
            else
                this.groupMode = null;
        }
    }

    /**
     * All keys carry the same prefix as load uses. The enums are stored by ordinal, so their
     * constant order is part of the stored format.
     */
    public void save(AppSettings appSettings) {
        appSettings.setNamedLongList(prefixKey("_f_cg"), commodityGroups);
        appSettings.setNamedBoolean(prefixKey("_f_cg_u"), commodityGroupsUngrouped);
        appSettings.setNamedInt(prefixKey("_f_quan"), quantityFilter.ordinal());
        appSettings.setNamedInt(prefixKey("_f_pri"), priceFilter.ordinal());
        appSettings.setNamedParam(prefixKey("_f_name"), name);
        appSettings.setNamedParam(prefixKey("_f_text"), text);
        appSettings.setNamedInt(prefixKey("_s_mode"), sortMode.ordinal());
        // Null cannot be stored as an ordinal, so it is written as -1, which load maps back to
        // null.
        appSettings.setNamedLong(prefixKey("_stock_report_f_group_mode"), groupMode == null ? -1 : groupMode.ordinal());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Long> getCommodityGroups() {
        return commodityGroups;
    }

    public void setCommodityGroups(List<Long> commodityGroups) {
        this.commodityGroups = commodityGroups;
    }

    public boolean isCommodityGroupsUngrouped() {
        return commodityGroupsUngrouped;
    }

    public void setCommodityGroupsUngrouped(boolean commodityGroupsUngrouped) {
        this.commodityGroupsUngrouped = commodityGroupsUngrouped;
    }

    public PriceFilter getPriceFilter() {
        return priceFilter;
    }

    public void setPriceFilter(PriceFilter priceFilter) {
        this.priceFilter = priceFilter;
    }

    public QuantityFilter getQuantityFilter() {
        return quantityFilter;
    }

    public void setQuantityFilter(QuantityFilter quantityFilter) {
        this.quantityFilter = quantityFilter;
    }

    public StockSortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(StockSortMode sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * The prefix is joined directly to the suffix, so a prefix of "stock" makes the key
     * "stock_f_cg".
     */
    private String prefixKey(String keyEnd) {
        return keyPrefix + keyEnd;
    }

    public StockGroupMode getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(StockGroupMode groupMode) {
        this.groupMode = groupMode;
    }
}
