/*
 * Base commodity list screen that switches between three modes (plain list, search and favorites),
 * each backed by an ActivityCallbacks content object whose refresh fills the shared adapter.
 * onViewReady builds the toolbar, search box and breadcrumbs, picks a list or grid view with its
 * adapter, and chooses the start mode from search text in the activity intent. Every later mode
 * change goes through setMode, which replaces the content and asks the host ListCallback to
 * refresh the list. Subclasses supply list and search content, item selection, the add action and
 * back handling. In portrait, long clicks on sell or payback screens start a multi-selection that
 * is confirmed by the add button and dismissed by the cancel button.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityListAdapter;
import ru.obvonex.tabletpos.ui.adapter.commodity.GridCommodityAdapter;
import ru.obvonex.tabletpos.ui.widget.Breadcrumbs;

public abstract class AbstractCommodityInfoListFragment extends BaseFragment implements AbstractActivity.ExitGuard,
        Breadcrumbs.ItemSelectListener {

    /**
     * LIST and SEARCH get their content from the subclass; FAVORITE uses the inner
     * FavoriteContent.
     */
    public enum Mode {LIST, SEARCH, FAVORITE}

    /**
     * Content for FAVORITE mode: getSubscriptions opens the cursor and stores it, and refresh
     * works on the cursor from the most recent getSubscriptions call.
     */
    private class FavoriteContent implements ActivityCallbacks {

        private Cursor2<Commodity> favorites;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> set = new java.util.HashSet<>();

            favorites = CommodityManager.listServices();
            set.add(favorites);

            return set;
        }

        @Override
        public void refresh() {
            // Hides the list and shows the favorites hint when the mapped source is empty, and
            // does the reverse when it has items; before an adapter exists nothing happens.
            if (adapter != null) {
                adapter.setSource(new CommodityAdapter.CommodityInfoMapper(favorites));

                boolean hasItems = adapter.getCount() > 0;

                listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                updateHint(hasItems ? View.GONE : View.VISIBLE);
            }
        }
    }

    public interface ListCallback extends ScreenAction {
        void refreshList();
    }

    public interface ScanCallback {
        void onScan();
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.button_layout)
    View buttonLayout;

    @Bind(R.id.button_cancel)
    Button buttonCancel;

    @Bind(R.id.button_add)
    Button buttonAdd;

    @Bind(R.id.hint_image)
    ImageView hintImage;

    @Bind(R.id.hint_text)
    TextView hintText;

    protected AbsListView listView;
    protected Breadcrumbs pathView;
    protected CommodityAdapter adapter;

    protected Mode mode;
    private Mode previousMode;
    protected ListCallback callback;
    private ScanCallback scanCallback;
    protected String searchQuery = "";
    protected MenuItem searchItem;
    private MenuItem addItem;

    private ActivityCallbacks content;

    /**
     * Both flags come from the fragment arguments, and a missing key reads as false.
     */
    protected boolean isShowAsPrimary() {
        return getArguments().getBoolean("ARGUMENT_SHOW_AS_PRIMARY");
    }

    private boolean isShowAsGrid() {
        return getArguments().getBoolean("ARGUMENT_SHOW_AS_GRID");
    }

    private boolean isChargeOperation() {
        OperationType operationType = getOperationType();
        return (operationType == OperationType.PAYBACK || operationType == OperationType.PAYBACK_BY_SUM
                || operationType == OperationType.SELL);
    }

    /**
     * True only when alcohol control is enabled, the item is marked or unmarked alcohol, and the
     * operation is a sale, a payback, a payback by sum or opening tare. Example: an unmarked
     * alcohol item on a SELL screen with any control type other than NO_CONTROL is restricted,
     * while the same item on ACCEPT is not.
     */
    protected boolean isAlcoholRestricted(CommodityAdapter.CommodityItem item) {
        if (AppSettings.getInstance().getAlcoholControlType() != AlcoholControlType.NO_CONTROL) {
            CommodityType type = item.getCategory();
            OperationType operationType = getOperationType();
            return (type == CommodityType.ALCOHOL_MARKED || type == CommodityType.ALCOHOL_NOT_MARKED) &&
                    (operationType == OperationType.PAYBACK || operationType == OperationType.PAYBACK_BY_SUM
                            || operationType == OperationType.SELL || operationType == OperationType.OPEN_TARE);
        } else {
            return false;
        }
    }

    private OperationType getOperationType() {
        // The stored int is used as an index into the enum constants, so it must be a valid
        // ordinal; a missing argument gives the first constant.
        return OperationType.values()[getArguments().getInt("ARGUMENT_OPERATION_TYPE", 0)];
    }

    /**
     * A primary screen shows the caption and keeps the add action, whose item is saved for later
     * visibility changes. A secondary screen shows the home icon, never offers add, and drops
     * favorites for PAYBACK. On secondary screens addItem stays null, so updateAddItemVisibility
     * does nothing there.
     */
    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.commodity_list);
        if (!isShowAsPrimary()) {
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ico_home);
            if (getOperationType() == OperationType.PAYBACK)
                toolbar.getMenu().removeItem(R.id.action_favorite);
            toolbar.getMenu().removeItem(R.id.action_add);
        } else {
            toolbar.setTitle(getString(R.string.commodity_list_a_caption));
            toolbar.getMenu().removeItem(R.id.action_favorite);
            addItem = toolbar.getMenu().findItem(R.id.action_add);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item);
            }
        });
        // On a secondary screen the navigation button returns to the plain list instead of leaving
        // the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowAsPrimary()) {
                    setMode(Mode.LIST);
                } else {
                    getAbstractActivity().onBackPressed();
                }
            }
        });

        // pathView must be created before it is added to the toolbar, and the menu must already be
        // inflated when setupSearch looks up its search item.
        setupPathView();
        toolbar.addView(pathView);
        setupSearch(toolbar.getMenu());
    }

    /**
     * Returns true for the handled scan and favorite actions; any other id falls through to the
     * base options handling and returns its result.
     */
    public boolean handleMenuItem(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_scan:
                scanCallback.onScan();
                break;
            case R.id.action_favorite:
                setMode(Mode.FAVORITE);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void setupSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQuery(searchQuery, false);
        // Only submit acts: it stores the query and reloads the list. A text change returns false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                callback.refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Expanding search remembers the current mode so that collapsing can restore it. Both
        // handlers return true so the action view actually expands and collapses.
        searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    previousMode = mode;
                    enterSearchMode();
                    setMode(Mode.SEARCH);

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setMode(previousMode);
                    exitSearchMode();

                    return true;
                }
            });
        }

        ViewUtils.styleSearchView(searchView, R.string.commodity_list_search_a_hint, getResources());
        // The add item is shown according to canAddCommodity only if the mode is already LIST;
        // otherwise its visibility is left as it is.
        updateAddItemVisibility(false);
    }

    private void setupPathView() {
        pathView = new Breadcrumbs(getAbstractActivity());
        // The breadcrumbs are visible only on secondary screens, where they also start with an
        // arrow.
        pathView.setShowFirstArrow(!isShowAsPrimary());
        pathView.setVisibility(isShowAsPrimary() ? View.GONE : View.VISIBLE);
        pathView.setOnItemSelectListener(this);
    }

    public ActivityCallbacks getContent() {
        return content;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public void setHost(ScreenAction host) {
        // The host must implement ListCallback, and on a secondary screen also ScanCallback;
        // otherwise the cast throws ClassCastException.
        callback = (ListCallback) host;

        if (!isShowAsPrimary())
            scanCallback = (ScanCallback) host;
    }

    @Override
    protected void loadData() {
        // Hides the add item while the search view is expanded. The list is refreshed before the
        // adapter is attached.
        updateAddItemVisibility(searchItem != null && searchItem.isActionViewExpanded());
        callback.refreshList();
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_commodity_list;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        setupToolbar();

        // Both adapters start without data; the active content's refresh later gives them a
        // source.
        if (!isShowAsGrid()) {
            listView = (AbsListView) rootView.findViewById(R.id.commodity_list);
            adapter = new CommodityListAdapter(getActivity(), storage, getOperationType(), null);
        } else {
            listView = (AbsListView) rootView.findViewById(R.id.commodity_grid);
            adapter = new GridCommodityAdapter(getActivity(), null);
        }

        listView.setVisibility(View.VISIBLE);
        setupListeners();

        // setupToolbar above has already put the initial empty query into the search box; the
        // intent's search text, if there is any, replaces it here.
        searchQuery = CommodityListActivity.getSearchText(getActivity().getIntent());
        if (searchQuery != null) {
            // Expanding runs the expand listener too. previousMode is then set to LIST explicitly,
            // so collapsing the search always leads back to the plain list.
            searchItem.expandActionView();
            searchItem.setTitle(searchQuery);
            previousMode = Mode.LIST;
            enterSearchMode();
            setMode(Mode.SEARCH);

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQuery(searchQuery, false);
        } else {
            // Without search text the fragment starts in LIST mode. mode is assigned directly
            // rather than through setMode, so no list refresh is requested at this point.
            mode = Mode.LIST;
            pathView.clear();
            listView.setVisibility(View.VISIBLE);
            content = createListContent();
        }
    }

    protected abstract ActivityCallbacks createListContent();

    protected abstract ActivityCallbacks createSearchContent();

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    if (adapter.getSelectionMode() != CommodityAdapter.SelectionMode.NONE) {
                        adapter.toggleSelection(position);
                        buttonAdd.setEnabled(adapter.hasSelection());
                    } else {
                        onItemSelected(position);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChargeOperation() && mode != Mode.SEARCH && adapter != null &&
                        adapter.getSelectionMode() == CommodityAdapter.SelectionMode.NONE) {
                    CommodityAdapter.CommodityItem item = adapter.getItem(position);
                    if (item != null) {
                        // Portrait starts multi-select for the item's kind. Landscape toggles the
                        // favorite flag of a commodity (groups are ignored), saves it and reloads.
                        if (getEngine2() == ScreenOrientation.PORTRAIT) {
                            // The kind of the pressed item fixes the selection mode for this
                            // selection, either groups or commodities.
                            adapter.setSelectionMode(item.isGroup() ?
                                    CommodityAdapter.SelectionMode.GROUP : CommodityAdapter.SelectionMode.COMMODTIY);
                            adapter.toggleSelection(position);
                            buttonAdd.setEnabled(adapter.hasSelection());
                            buttonLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (!item.isGroup()) {
                                Commodity commodity = CommodityManager.findByCode(item.getCode(), false);
                                commodity.setFavorite(!commodity.isFavorite());
                                CommodityManager.delete(commodity);
                                callback.refreshList();
                            }
                        }
                    }
                }
                return true;
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode, hides the button bar and reloads the list.
                if (adapter != null) {
                    adapter.setSelectionMode(CommodityAdapter.SelectionMode.NONE);
                    buttonLayout.setVisibility(View.GONE);
                    callback.refreshList();
                }
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });

        // updateHint uses this only in FAVORITE mode: clicking the hint goes back to the plain
        // list.
        hintListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(Mode.LIST);
            }
        };
    }

    protected abstract void onItemSelected(int position);

    protected abstract void onAddClick();

    @Override
    public boolean canExit() {
        // Returns true after leaving favorites or collapsing search, returns the subclass's
        // onListBack result in LIST mode, and returns false while no mode is set. Example: in
        // SEARCH the search view collapses, its listener restores the previous mode, and true is
        // returned.
        boolean result = true;

        if (mode == Mode.FAVORITE)
            setMode(Mode.LIST);
        else if (mode == Mode.SEARCH)
            searchItem.collapseActionView();
        else if (mode == Mode.LIST) {
            result = onListBack();
        } else
            result = false;

        return result;
    }

    protected abstract boolean onListBack();

    /**
     * Every mode clears the breadcrumbs and replaces content. SEARCH and FAVORITE also hide the
     * button bar and end any selection, while LIST leaves both as they are. FAVORITE leaves list
     * visibility to FavoriteContent.refresh. The host refresh is skipped until setHost has
     * supplied a callback.
     */
    protected void setMode(Mode newMode) {
        mode = newMode;
        pathView.clear();
        switch (newMode) {
            case LIST:
                listView.setVisibility(View.VISIBLE);
                content = createListContent();
                break;
            case SEARCH:
                listView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(CommodityAdapter.SelectionMode.NONE);
                content = createSearchContent();
                break;
            case FAVORITE:
                pathView.addCrumb(getString(R.string.commodity_list_f_favorite_path_item),
                        null);
                buttonLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(CommodityAdapter.SelectionMode.NONE);
                content = new FavoriteContent();
                break;
        }

        if (callback != null)
            callback.refreshList();
    }

    /**
     * Runs from the expand listener and from onViewReady. It gives the toolbar a light background
     * with a dark back icon and hides the add item.
     */
    private void enterSearchMode() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white_background));
            toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
            updateAddItemVisibility(true);
        }
    }

    private void exitSearchMode() {
        if (toolbar != null) {
            // Padding is saved first because setting a background drawable can replace the view's
            // padding with the drawable's own; it is restored right after.
            Rect rect = new Rect(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            toolbar.setBackgroundResource(R.drawable.header_background);
            toolbar.setPadding(rect.left, rect.top, rect.right, rect.bottom);

            // The navigation icon goes back to the one that matches the screen: back on a primary
            // screen, home otherwise.
            if (isShowAsPrimary())
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
            else
                toolbar.setNavigationIcon(R.drawable.ico_home);

            if (isShowAsPrimary()) {
                // Hiding the breadcrumbs is posted to the current thread's message queue, so it
                // happens after the collapse handling in progress has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pathView.setVisibility(View.GONE);
                    }
                });
            }
            updateAddItemVisibility(false);
        }
    }

    /**
     * true always hides the add item. false shows it according to canAddCommodity, but only in
     * LIST mode, and leaves it unchanged in other modes. Nothing happens while addItem is null, as
     * on secondary screens.
     */
    private void updateAddItemVisibility(boolean toVisible) {
        if (addItem != null) {
            if (toVisible)
                addItem.setVisible(false);
            else if (mode == Mode.LIST)
                addItem.setVisible(canAddCommodity());
        }
    }

    /**
     * Requires the add right first. With it, ACCEPT, INVENTORY, PAYBACK_BY_SUM and OPEN_TARE allow
     * adding, and SELL allows it only when a negative balance is permitted. Every other operation
     * type, PAYBACK included, does not allow adding.
     */
    private boolean canAddCommodity() {
        boolean result = false;
        if (performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD)) {
            switch (getOperationType()) {
                case ACCEPT:
                case INVENTORY:
                case PAYBACK_BY_SUM:
                case OPEN_TARE:
                    result = true;
                    break;
                case SELL:
                    result = AppSettings.getInstance().isNegativeBalanceAllow();
                    break;
            }
        }

        return result;
    }

    private View.OnClickListener hintListener;

    protected void updateHint(int visibility) {
        // Any visibility other than VISIBLE clears the hint: image resource 0, null text and no
        // click listener.
        int imageResId = 0;
        String text = null;
        View.OnClickListener listener = null;

        if (visibility == View.VISIBLE)
            switch (mode) {
                case LIST:
                case SEARCH:
                    imageResId = R.drawable.pic_commodity_list;
                    text = getString(R.string.commodity_list_f_hint_commodity_list_text);
                    break;
                // Only the favorites hint is clickable.
                case FAVORITE:
                    imageResId = R.drawable.pic_star;
                    text = getString(R.string.commodity_list_f_hint_favorite_text);
                    listener = hintListener;
            }

        hintImage.setImageResource(imageResId);
        hintImage.setVisibility(visibility);
        hintImage.setOnClickListener(listener);

        hintText.setText(text);
        hintText.setVisibility(visibility);
        hintText.setOnClickListener(listener);
    }
}
