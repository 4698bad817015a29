/*
 * Shows the returnable positions of the receipt from storage.getPaybackReceipt() as a selectable
 * list and passes the cashier's picks to the host's SelectionListener. Two data providers build a
 * SimpleListCursor over those positions, one unfiltered and one filtered by searchQuery, and their
 * refresh methods feed it to the adapter and switch between the list and the hint. A tapped row
 * goes out through onPositionSelected, while the add action and a scanned commodity go out as a
 * list through onPositionsSelected. Rows of the two alcohol categories are refused with a message
 * on tap unless their code has properties, and the add action always drops them.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

/**
 * Lists the positions of the receipt returned by storage.getPaybackReceipt() and hands the chosen
 * positions to the host through SelectionListener.
 */
public class PositionListFragment extends AbstractCommodityInfoListFragment {

    /**
     * Set only by setHost and null until then; both row paths check it for null before calling it.
     */
    private SelectionListener selectionListener;

    public interface SelectionListener extends ScreenAction {

        void onPositionSelected(SalePosition salePosition);

        void onPositionsSelected(ArrayList<SalePosition> salePositions);
    }

    /**
     * The operation type is stored as its ordinal, so reordering the OperationType constants
     * changes what a stored argument maps back to.
     */
    public static PositionListFragment newInstance(boolean isPrimaryList, boolean isGrid, OperationType operationType) {
        PositionListFragment fragment = new PositionListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("ARGUMENT_SHOW_AS_PRIMARY", isPrimaryList);
        arguments.putBoolean("ARGUMENT_SHOW_AS_GRID", isGrid);
        arguments.putInt("ARGUMENT_OPERATION_TYPE", operationType.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean onListBack() {
        return false;
    }

    @Override
    protected void onItemSelected(int position) {
        // The cast assumes every adapter item is a CommodityRow; a null item is ignored.
        CommodityAdapter.CommodityRow row = (CommodityAdapter.CommodityRow) adapter.getItem(position);
        if (row != null) {
            // showPosition is true for ALCOHOL_MARKED and ALCOHOL_NOT_MARKED. Such a row is
            // refused only when its code is non-null and CommodityManager.hasProperties gives
            // false for it. Example: an ALCOHOL_MARKED row whose code has no properties shows the
            // message and reaches no listener.
            if (row.getCode() != null && showPosition(row) && !CommodityManager.hasProperties(row.getCode())) {
                showMessage(R.string.cant_select_alcohol_commodity_without_barcodes);
            } else {
                if (selectionListener != null) {
                    selectionListener.onPositionSelected(row.getCommodity());
                }
                // After a pick made while searching, the search action view is collapsed.
                if (mode == Mode.SEARCH) {
                    searchItem.collapseActionView();
                }
            }
        }
    }

    private boolean showPosition(CommodityAdapter.CommodityItem item) {
        return item.getCategory() == CommodityType.ALCOHOL_MARKED || item.getCategory() == CommodityType.ALCOHOL_NOT_MARKED;
    }

    @Override
    protected void onAddClick() {
        if (adapter != null) {
            // The list is built in the set's iteration order, which need not match the on-screen
            // order.
            Set<Integer> items = adapter.getSelectedPositions();
            ArrayList<SalePosition> list = new ArrayList<SalePosition>();
            for (Integer i : items) {
                CommodityAdapter.CommodityRow row = (CommodityAdapter.CommodityRow) adapter.getItem(i);
                // Alcohol rows are dropped here without a message, whatever their properties.
                // Example: three selected rows, one ALCOHOL_NOT_MARKED, give a list of two. An
                // empty selection still sends an empty list.
                if (row != null && !showPosition(row)) {
                    list.add(row.getCommodity());
                }
            }
            if (selectionListener != null) {
                selectionListener.onPositionsSelected(list);
            }
        }
    }

    @Override
    public void onItemSelected(int position, Object item) {
    }

    @Override
    public void setHost(ScreenAction screenAction) {
        super.setHost(screenAction);
        // The cast throws ClassCastException if the host does not implement SelectionListener.
        selectionListener = (SelectionListener) screenAction;
    }

    @Override
    protected ActivityCallbacks createListContent() {
        return new AllPositionsDataProvider();
    }

    @Override
    protected ActivityCallbacks createSearchContent() {
        return new SearchDataProvider();
    }

    @Override
    protected BarcodeInputBase createActionHandler() {
        // sessionManager serves as the engine and this fragment as the ActivityHost for scanned or
        // typed codes.
        return new SearchItemHandler(sessionManager, this);
    }

    private class AllPositionsDataProvider implements ActivityCallbacks {

        /**
         * Set by getSubscriptions and read by refresh, so refresh relies on getSubscriptions
         * having run first.
         */
        private Cursor2<SalePosition> items;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> set = new HashSet<Cursor2<?>>();
            final RefundReceipt refundReceipt = storage.getPaybackReceipt();
            items = new SimpleListCursor<SalePosition>(refundReceipt.getReturnablePositions());
            set.add(items);
            return set;
        }

        @Override
        public void refresh() {
            if (adapter != null) {
                adapter.setSource(new CommodityAdapter.CommodityRowMapper(items));
                // The list and the hint are shown alternately, so an empty receipt hides the list
                // and shows the hint.
                boolean hasItems = (adapter.getCount() > 0);
                listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                updateHint(hasItems ? View.GONE : View.VISIBLE);
            }
        }
    }

    private class SearchDataProvider implements ActivityCallbacks {

        private Cursor2<SalePosition> items;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> set = new HashSet<Cursor2<?>>();
            final RefundReceipt refundReceipt = storage.getPaybackReceipt();
            List<SalePosition> positions = refundReceipt.getReturnablePositions();
            // Keep only the positions that match the search query
            if (searchQuery != null && !searchQuery.isEmpty()) {
                Iterator<SalePosition> it = positions.iterator();
                // Names for the query are fetched once, before the loop, and reused for every
                // position. Misses are removed in place, through the iterator, from the list that
                // getReturnablePositions returned.
                Set<String> keys = CommodityManager.getNames(searchQuery);
                while (it.hasNext()) {
                    SalePosition p = it.next();
                    if (!matchesSearch(p, searchQuery, keys)) {
                        it.remove();
                    }
                }
            }

            items = new SimpleListCursor<SalePosition>(positions);
            set.add(items);
            return set;
        }

        @Override
        public void refresh() {
            if (adapter != null) {
                adapter.setSource(new CommodityAdapter.CommodityRowMapper(items));
                boolean hasItems = (adapter.getCount() > 0);
                // Unlike the unfiltered provider, a non-empty query keeps the list visible and the
                // hint hidden even with zero matches. Example: query "abc" with no match gives an
                // empty visible list. The hint shows only when there are no rows and no query.
                listView.setVisibility(hasItems || (searchQuery != null && !searchQuery.isEmpty()) ? View.VISIBLE : View.GONE);
                updateHint(hasItems || (searchQuery != null && !searchQuery.isEmpty()) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Only the key set gives an exact match, on the position code. The other three checks pass
         * the raw query to StringUtils.containsIgnoreCase and StringUtils.contains.
         */
        private boolean matchesSearch(SalePosition position, String searchQuery, Set<String> keys) {
            // StringUtils.contains and containsIgnoreCase return false for a null text, so a
            // position with a null unit name, code or barcode just fails that check.
            return keys.contains(position.getCode()) ||
                    StringUtils.containsIgnoreCase((CharSequence) position.getUnitName(), (CharSequence) searchQuery) ||
                    StringUtils.containsIgnoreCase((CharSequence) position.getCode(), (CharSequence) searchQuery) ||
                    StringUtils.contains((CharSequence) position.getBarcode(), (CharSequence) searchQuery);
        }
    }

    /**
     * Turns a scanned or looked-up commodity into a new position and sends it straight to the host
     * instead of picking from the receipt list.
     */
    class SearchItemHandler extends CommodityHandler {

        public SearchItemHandler(EngineFacade engine, ActivityHost activityHost) {
            super(engine, activityHost, false, false);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo info) {
            // Units with a fractional precision start with a zero quantity, others with one
            SalePosition pos = new SalePosition(-1, commodity, commodity.getPrice(), commodity.getPrice(),
                    commodity.getUnit().getCode() > 0 ? BigDecimal.ZERO : BigDecimal.ONE, barcode, null, BigDecimal.ZERO);
            // The new position has id -1, the commodity price in both price arguments and a zero
            // last amount. It goes out as a one-element list through onPositionsSelected, and true
            // is returned.
            ArrayList<SalePosition> list = new ArrayList<SalePosition>();
            list.add(pos);
            selectionListener.onPositionsSelected(list);
            return true;
        }

        @Override
        protected void launchForResult(Intent intent, int requestCode) {
            // Starting the intent from the enclosing fragment routes the activity result back to
            // this fragment.
            PositionListFragment.this.startActivityForResult(intent, requestCode);
        }
    }
}
