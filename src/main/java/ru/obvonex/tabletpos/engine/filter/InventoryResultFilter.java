/*
 * Holds two choices for inventory results, a divergence filter and a sort mode, and persists both
 * by ordinal under "_inventory_item_" keys. Constructing it loads display labels into the two
 * nested enums, whose toString returns those labels.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;

public class InventoryResultFilter {
    private DivergenceFilter divergenceFilter = DivergenceFilter.WITH;
    private SortMode sortMode = SortMode.SORT_BY_CAPTION;

    /**
     * The labels are static enum state, so each construction overwrites them for all instances and
     * for any other code using these enums.
     */
    public InventoryResultFilter(Resources resources) {
        DivergenceFilter.loadLabels(resources);
        SortMode.loadLabels(resources);
    }

    public void load(AppSettings settings) {
        Long divergence = settings.getNamedLong("_inventory_item_f_byDevergence");
        // A missing value keeps the current choice; a stored number is used directly as an index
        // into values(), so it must be 0 or 1 for either enum.
        if (divergence != null) {
            divergenceFilter = DivergenceFilter.values()[divergence.intValue()];
        }

        Long sortModeValue = settings.getNamedLong("_inventory_item_s_mode");
        if (sortModeValue != null) {
            sortMode = SortMode.values()[sortModeValue.intValue()];
        }
    }

    public void save(AppSettings settings) {
        settings.setNamedInt("_inventory_item_f_byDevergence", divergenceFilter.ordinal());
        settings.setNamedInt("_inventory_item_s_mode", sortMode.ordinal());
    }

    public DivergenceFilter getDivergenceFilter() {
        return divergenceFilter;
    }

    public void setDivergenceFilter(DivergenceFilter divergenceFilter) {
        this.divergenceFilter = divergenceFilter;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public enum DivergenceFilter {
        WITH,
        ALL;

        private String label;

        /**
         * Until this is called, label is null and so is toString's result.
         */
        public static void loadLabels(Resources resources) {
            WITH.label = resources.getString(R.string.inventory_result_a_with_div);
            ALL.label = resources.getString(R.string.inventory_result_a_all);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum SortMode {
        SORT_BY_CAPTION,
        SORT_BY_DIV;

        private String label;

        public static void loadLabels(Resources resources) {
            SORT_BY_CAPTION.label = resources.getString(R.string.inventory_result_a_sort_by_name);
            SORT_BY_DIV.label = resources.getString(R.string.inventory_result_a_sort_by_div);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
