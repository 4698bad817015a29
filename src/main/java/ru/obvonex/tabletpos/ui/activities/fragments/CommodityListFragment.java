/*
 * Shows the commodity tree as a browsable list, or as search results, and reports picks to the
 * host through CommodityListCallbacks. commodityCode holds the opened group or the picked
 * commodity, with null meaning the root. Tapping a group moves into it and tapping an item reports
 * a selection. The back action and path taps move up the tree. GroupItemsLoader feeds the adapter
 * with the current group's children, and SearchResultsLoader feeds it with name matches or all
 * goods. Scanned commodities reach the host through SelectionHandler. A commodity created on the
 * edit screen becomes the new selection.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

/**
 * Фрагмент для отображения пути и списка коммодити
 */
public class CommodityListFragment extends AbstractCommodityInfoListFragment {

    /**
     * This value is read by GroupItemsLoader on every refresh, so changing it and then calling
     * refreshList switches the shown group.
     */
    private String commodityCode;
    /**
     * This is set in setHost, which BaseFragment.onAttach calls because requiresHostListener is
     * not overridden here; it stays null until then.
     */
    private CommodityListCallbacks callbacks;
    /**
     * Set only in newInstance. After recreation the operation stored in the arguments bundle is
     * used instead.
     */
    private boolean sellMode;

    /**
     * Создает фрагмент со списком коммодити
     *
     * @param primary   true - фрагмент является основным на экране
     * @param gridMode  true - коммодити отображаеются в виде сетки, false - отображаеются в виде списка
     * @param operation тип операции для которой создается фргамент
     * @return фрагмент который можно добавить на экрн
     */
    public static CommodityListFragment newInstance(boolean primary, boolean gridMode, OperationType operation) {
        CommodityListFragment res = new CommodityListFragment();
        // This flag is lost when the fragment is recreated, which is why the operation ordinal is
        // also stored in the arguments.
        res.sellMode = operation == OperationType.SELL;

        Bundle args = new Bundle();
        args.putBoolean("ARGUMENT_SHOW_AS_PRIMARY", primary);
        args.putBoolean("ARGUMENT_SHOW_AS_GRID", gridMode);
        // The ordinal is compared with SELL's ordinal in createListContent; a missing key reads as
        // -1 and never matches.
        args.putInt("ARGUMENT_OPERATION_TYPE", operation.ordinal());
        res.setArguments(args);
        return res;
    }

    @Override
    public void setHost(ScreenAction hostInterface) {
        super.setHost(hostInterface);
        // The cast throws ClassCastException if the host does not implement
        // CommodityListCallbacks.
        callbacks = (CommodityListCallbacks) hostInterface;
    }

    /**
     * Возвращает код выбранной коммодити
     *
     * @return - код коммод выбранной коммодити
     */
    public String getCommodityCode() {
        return commodityCode;
    }

    /**
     * Устанавливает код коммодити, соответствующий текущему пути
     *
     * @param code новый код, null - если путь пустой
     */
    public void setCommodityCode(String code) {
        commodityCode = code;
        // The adapter may not exist before the view is built; once it does, setting a code leaves
        // multi-select mode and hides the button bar.
        if (adapter != null) {
            adapter.setSelectionMode(CommodityAdapter.SelectionMode.NONE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onItemSelected(int position) {
        CommodityAdapter.CommodityItem item = adapter.getItem(position);
        if (item != null) {
            // In search results groups cannot be opened, so tapping one is ignored.
            if (mode == Mode.SEARCH && item.isGroup()) {
                return;
            }
            // The old code is kept so a rejected alcohol item can restore the previous selection.
            String oldCode = commodityCode;
            commodityCode = item.getCode();
            if (item.isGroup()) {
                // Opening a group extends the path, and the refresh makes GroupItemsLoader query
                // the new group's children.
                pathView.setPath(item.getName(), item.getCode());
                if (isShowAsPrimary()) {
                    pathView.setVisibility(View.VISIBLE);
                }
                callback.refreshList();
            } else if (isAlcoholItem(item) && !CommodityManager.hasProperties(item.getCode())) {
                commodityCode = oldCode;
                showMessage(getString(R.string.cant_select_alcohol_commodity_without_barcodes));
            } else {
                if (callbacks != null) {
                    callbacks.onSelectionChanged();
                }
                if (mode == Mode.SEARCH) {
                    searchItem.collapseActionView();
                }
            }
        }
    }

    /**
     * Both the marked and the unmarked alcohol categories count as alcohol.
     */
    private boolean isAlcoholItem(CommodityAdapter.CommodityItem item) {
        return item.getCategory() == CommodityType.ALCOHOL_MARKED || item.getCategory() == CommodityType.ALCOHOL_NOT_MARKED;
    }

    @Override
    protected BarcodeInputBase createActionHandler() {
        return new SelectionHandler(sessionManager, this);
    }

    @Override
    protected void onAddClick() {
        if (adapter != null) {
            // Alcohol items are dropped without notice. For example, three selected rows with one
            // alcohol item give two codes. The callback is called even when the resulting list is
            // empty.
            Set<Integer> positions = adapter.getSelectedPositions();
            ArrayList<String> codes = new ArrayList<>();
            for (Integer itemIndex : positions) {
                CommodityAdapter.CommodityItem item = adapter.getItem(itemIndex);
                if (item != null && !isAlcoholItem(item)) {
                    codes.add(item.getCode());
                }
            }
            if (callbacks != null) {
                callbacks.onItemsSelected(codes);
            }
        }
    }

    @Override
    protected void setMode(Mode newMode) {
        // Switching between list and search mode resets the current code to null, the root.
        commodityCode = null;
        super.setMode(newMode);
    }

    /**
     * Обрабатывает выбор пункта меню
     *
     * @param item - выбранный пункт меню.
     * @return true - если обработка произошла
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_scan:
                resetActionHandler();
                break;
            case R.id.action_add:
                openEditCommodity();
                break;
            default:
                // Other menu items (favourites) go to the base handling.
                handled = super.handleMenuItem(item);
                break;
        }
        return handled;
    }

    /**
     * New commodities can only be created in list mode. When the current code resolves to a
     * commodity, its id is passed as the new commodity's parent.
     */
    private void openEditCommodity() {
        if (mode == Mode.LIST) {
            Intent intent = new Intent(getAbstractActivity(), EditCommodityActivity.class);
            Commodity commodity = CommodityManager.findByCode(commodityCode, true);
            if (commodity != null) {
                // add to current group
                intent.putExtra("inParentId", commodity.getId());
            }
            intent.putExtra("inEnableAutoGenerateAbbreviation", true);
            startActivityForResult(intent, getRequestCode(EditCommodityActivity.class));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean onListBack() {
        // Moves one level up. From a group B under group A, the code becomes A's code. From a
        // top-level group the parent is null, so the code becomes null and the path is hidden. The
        // method returns false when no current commodity exists, so the caller handles back
        // itself.
        if (commodityCode != null) {
            Commodity commodity = CommodityManager.findByCode(commodityCode, true);
            if (commodity != null) {
                Commodity parent = CommodityManager.findById(commodity.getParentId(), true);
                setCommodityCode(parent == null ? null : parent.getCode());
                pathView.reset();
                if (commodityCode == null && isShowAsPrimary()) {
                    // we have reached the root of the tree
                    pathView.setVisibility(View.GONE);
                }
                callback.refreshList();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(int level, Object levelData) {
        // The path is cut at the tapped level; with null level data only the path changes, and the
        // code and list stay as they are.
        pathView.truncate(level);
        if (levelData != null) {
            setCommodityCode((String) levelData);
            callback.refreshList();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected ActivityCallbacks createListContent() {
        Bundle args = getArguments();
        // This reads as sellMode OR (args present AND ordinal equals SELL), so after recreation,
        // when sellMode is false, the stored argument decides.
        return new GroupItemsLoader(sellMode || args != null
                && args.getInt("ARGUMENT_OPERATION_TYPE", -1) == OperationType.SELL.ordinal());
    }

    /** {@inheritDoc} */
    @Override
    protected ActivityCallbacks createSearchContent() {
        return new SearchResultsLoader();
    }

    /** {@inheritDoc} */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen's result is handled; results for other request codes are not passed
        // to the base class here.
        if (requestCode == getRequestCode(EditCommodityActivity.class)) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing id extra gives -1; if no commodity is found for it, applyCommodity
                // ignores the null.
                applyCommodity(CommodityManager.findById(data.getLongExtra("outCommodityId", -1), true));
            }
        }
    }

    private void applyCommodity(Commodity commodity) {
        if (commodity != null) {
            // The created commodity becomes the current selection and the host is notified as for
            // a tap.
            commodityCode = commodity.getCode();
            if (callbacks != null) {
                callbacks.onSelectionChanged();
            }
        }
    }

    public interface CommodityListCallbacks extends ScreenAction {
        void onSelectionChanged();

        /**
         * Вызывается при добавлении номенклатуры.
         *
         * @param commodity  - номенклатура
         * @param barcode    - штрихкод
         * @param additional - дополнительная информация о товаре, может быть null
         */
        void onCommodityAdded(Commodity commodity, String barcode, ProductInfo additional);

        /**
         * Вызывается при добавлении выбранной номенклатуры.
         *
         * @param codes массив кодов номенклатуры
         */
        void onItemsSelected(ArrayList<String> codes);
    }

    private class SearchResultsLoader implements ActivityCallbacks {
        /**
         * The cursor is assigned in getSubscriptions and read in refresh, so refresh relies on
         * getSubscriptions having run first.
         */
        private Cursor2<Commodity> cursor;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> res = new HashSet<>();
            // A null or empty query falls back to listing all goods.
            if (searchQuery == null || searchQuery.isEmpty()) {
                cursor = CommodityManager.listGoods();
            } else {
                cursor = CommodityManager.searchByName(searchQuery);
            }
            res.add(cursor);
            return res;
        }

        @Override
        public void refresh() {
            if (adapter != null) {
                adapter.setSource(new CommodityAdapter.CommodityInfoMapper(cursor));
                boolean haveData = adapter.getCount() > 0;
                // The list stays visible while a query is typed, even with no matches; the hint
                // appears only when there is no data and no query.
                CommodityListFragment.this.listView.setVisibility(haveData || searchQuery != null && !searchQuery.isEmpty() ? View.VISIBLE : View.GONE);
                updateHint(haveData || searchQuery != null && !searchQuery.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }

    private class GroupItemsLoader implements ActivityCallbacks {

        private Cursor2<Commodity> cursor;
        private final boolean sellOnly;

        public GroupItemsLoader(boolean sellOnly) {
            this.sellOnly = sellOnly;
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> res = new HashSet<>();
            // A null or unknown code gives a null parent id, which stands for the root level.
            Commodity parent = CommodityManager.findByCode(commodityCode, true);
            cursor = CommodityManager.findCommodities(parent == null ? null : parent.getId(), false, sellOnly, null);
            res.add(cursor);
            return res;
        }

        @Override
        public void refresh() {
            if (adapter != null) {
                adapter.setSource(new CommodityAdapter.CommodityInfoMapper(cursor));
                boolean haveData = adapter.getCount() > 0;
                CommodityListFragment.this.listView.setVisibility(haveData ? View.VISIBLE : View.GONE);
                CommodityListFragment.this.updateHint(haveData ? View.GONE : View.VISIBLE);
            }
        }
    }

    class SelectionHandler extends CommodityHandler {
        public SelectionHandler(EngineFacade sessionManager, ActivityHost host) {
            super(sessionManager, host, true, false);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo aux) {
            if (callbacks != null) {
                callbacks.onCommodityAdded(commodity, barcode, aux);
            }
            // Always reports success to the base handler, even when no callbacks host is set.
            return true;
        }

        @Override
        protected void launchForResult(Intent commodityLauncher, int requestCode) {
            // The launch goes through the fragment, so the result comes back to its
            // onActivityResult, which offers it to this handler first.
            CommodityListFragment.this.startActivityForResult(commodityLauncher, requestCode);
        }
    }

}
