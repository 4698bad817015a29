/*
 * Shows the commodity database as either a filtered, sorted stock list or a group tree the user
 * can step through, and lets them open, create, export, print or label the listed items. Filter
 * widgets, the hierarchy checkbox and the recent-search list are loaded from AppSettings once, and
 * written back each time Apply is pressed. The BalanceState data source builds the cursor for the
 * current mode, and refresh binds it to one of two adapters and sets the header text. Export, text
 * printing and price-label printing all read the data source's current cursor, so they act on
 * whatever the list last showed.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterController;
import ru.obvonex.tabletpos.engine.filter.StockReportFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ItemListReport;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityStockAdapter;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityTotalAdapter;
import ru.obvonex.tabletpos.ui.adapter.commodity.DatabaseCommodityAdapter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.PriceLabelPrinter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.EnumField;
import ru.obvonex.tabletpos.ui.widget.GroupFilterField;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Relies on the superclass calling onCreateContent before onBindControls and onPostInit, because
 * the listeners and settings code below use the views found there.
 */
public class BalanceDatabaseActivity extends AbstractDataManagementActivity {
    private TextView headerText;
    private ListView itemList;

    /**
     * Bound to the list in hierarchy mode; it marks groups with an extra action button. Its source
     * stays null until the first refresh.
     */
    private DataSourceAdapter<Commodity> hierarchyAdapter;
    /**
     * Bound to the list in flat mode and fed by the filtered stock query.
     */
    private DataSourceAdapter<Commodity> flatAdapter;

    private Drawer filterDrawer;

    /**
     * Holds the pending mode choice; it only takes effect when Apply copies it into hierarchyMode.
     */
    private CheckBox hierarchyCheckBox;

    private GroupFilterField commodityGroupField;
    private EnumField<StockReportFilter.QuantityFilter> presenceFilterField;
    private EnumField<StockReportFilter.PriceFilter> priceFilterField;

    private EnumField<StockReportFilter.StockSortMode> sortField;

    private MultiboxEditText searchField;
    private TextView.OnEditorActionListener editorActionListener = null;
    private View.OnFocusChangeListener focusChangeListener = null;
    /**
     * Remembers which view last gained focus, so a focus loss from some other view is ignored.
     */
    private View focusedView = null;

    private Button applyButton;

    private FloatingActionButton createCommodityButton;
    private FloatingActionButton createGroupButton;
    private Button saveExportButton;
    private Button sendExportButton;
    private Button printPricesButton;
    private MenuItem printPriceMenuItem;

    private FprintOperationController.OperationCallback printListener;
    private ReportExporter.ExportListener exportListener;
    private CommodityHandler.OnCommodityFoundListener commodityActionListener;

    /**
     * Cap on the stored search history, counting the newest query.
     */
    private final int maxItemsPerPage = 5;
    /**
     * Starts as an empty path and is replaced by the saved directory in ensureReady if one exists.
     */
    private String lastExportDirectory = "";

    private StockReportFilter commodityFilter;

    private FprintService formatter;

    /**
     * The mode the list is currently built with, as opposed to the checkbox, which may have been
     * toggled but not applied yet.
     */
    private boolean hierarchyMode;
    /**
     * Group whose children are shown in hierarchy mode; null means the top level. It is cleared
     * whenever the mode changes or flat mode is applied.
     */
    private Commodity currentGroup;

    /**
     * Created once in the constructor, so every createDataSource call returns this same instance.
     * That is why callers can cast it to BalanceState and read its cursor.
     */
    private ActivityCallbacks stateProvider;

    public BalanceDatabaseActivity() {
        super(false);
        stateProvider = new BalanceState();
    }

    /**
     * Builds the cursors for the active mode and hands them out as subscriptions, then binds the
     * matching cursor to the list when refresh is called.
     */
    private class BalanceState implements ActivityCallbacks {
        private Cursor2<Commodity> commodityCursor;
        private Cursor2<Commodity> groupCursor;

        /**
         * Kept apart from the mode cursors so that export and printing can read the same data
         * without knowing the mode.
         */
        private Cursor2<Commodity> currentCursor;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            // Only one mode cursor is rebuilt per call, so the other keeps its older value.
            // refresh reads only the one that matches hierarchyMode.
            Set<Cursor2<?>> subscriptions = new HashSet<Cursor2<?>>();
            if (hierarchyMode) {
                // The tree view ignores the filter fields and lists only the direct children of
                // currentGroup, or the top level when it is null.
                groupCursor = CommodityManager.findCommodities(
                        currentGroup != null ? currentGroup.getId() : null, false, false, null);
                subscriptions.add(groupCursor);
            }
            else {
                commodityCursor = engineState.queryStock(commodityFilter.buildRequest(),
                        commodityFilter.getSortMode(), null);
                subscriptions.add(commodityCursor);
            }

            // A second cursor for the same query is created here and subscribed too. Later exports
            // and printing read this one, not the cursor bound to the adapter.
            currentCursor = currentData();
            subscriptions.add(currentCursor);

            return subscriptions;
        }

        @Override
        public void refresh() {
            // The adapter is swapped on every refresh, so a mode change made by Apply shows up
            // without rebuilding the list view.
            if (hierarchyMode) {
                itemList.setAdapter(hierarchyAdapter);
                hierarchyAdapter.setSource(groupCursor);
            }
            else {
                itemList.setAdapter(flatAdapter);
                flatAdapter.setSource(commodityCursor);
            }

            // In tree mode the header shows the path of the current group; in flat mode it shows a
            // fixed title.
            headerText.setText(hierarchyMode
                    ? CommodityManager.getPath(currentGroup != null ? currentGroup.getId() : null)
                    : getString(R.string.balance_database_a_text_head));
        }

        public Cursor2<Commodity> getCurrentCursor() {
            return currentCursor;
        }
    }

    /**
     * Any commodity that the barcode handler resolves opens straight in the edit screen, keyed by
     * its code.
     */
    @Override
    protected BarcodeInputBase createController() {
        final CommodityActionController handler
                = new CommodityActionController(engineState, this);

        commodityActionListener = new CommodityHandler.OnCommodityFoundListener() {
            @Override
            public void onCommodityFound(final Commodity commodity) {
                Intent intent = new Intent(BalanceDatabaseActivity.this, EditCommodityActivity.class);
                intent.putExtra("inCommodityCodeString", commodity.getCode());
                startActivityForResult(intent, requestCodeFor(EditCommodityActivity.class));
            }
        };

        handler.setListener(commodityActionListener);

        return handler;
    }

    /**
     * The first run copies saved settings into the filter and the widgets. Every run, including
     * later ones, reloads the list.
     */
    @Override
    protected void onPostInit() {
        if (!initialized) {
            commodityFilter = new StockReportFilter(getResources(), "_commodity");
            formatter = engineState.getKkm();

            // Must come after commodityFilter is created, because it loads the saved values into
            // that object before copying them to the widgets.
            ensureReady();
            updateSearchSuggestions();
        }

        reloadData();
    }

    /**
     * Besides returning whether any of the five commodity rights is granted, it enables the create
     * buttons by the add right, and the save, send and print buttons by the export right alone.
     */
    @Override
    protected boolean isEditMode() {
        boolean canEdit = performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD);
        boolean canExport = performOperation(UserRight.COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT);

        createCommodityButton.setEnabled(canEdit);
        createGroupButton.setEnabled(canEdit);

        saveExportButton.setEnabled(canExport);
        sendExportButton.setEnabled(canExport);
        printPricesButton.setEnabled(canExport);

        return performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE) ||
                performOperation(UserRight.COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT);
    }

    /**
     * These fields only affect the flat stock query. They are greyed out while the hierarchy box
     * is checked, since the tree ignores them.
     */
    private void setControlsEnabled(boolean enabled) {
        commodityGroupField.setEnabled(enabled);
        presenceFilterField.setEnabled(enabled);
        priceFilterField.setEnabled(enabled);
        sortField.setEnabled(enabled);
        searchField.setEnabled(enabled);
    }

    @Override
    protected void onBindControls() {
        // Must run first, because the focus and editor listeners attached to the search field
        // below are created here and would otherwise still be null.
        initListeners();

        hierarchyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only greys the filter fields; the list keeps its mode until Apply is pressed.
                setControlsEnabled(!isChecked);
            }
        });

        searchField.setOnFocusChangeListener(focusChangeListener);
        searchField.setOnEditorActionListener(editorActionListener);
        searchField.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed with animation before the filter is applied, so the
                // refreshed list is visible.
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, true);
                }

                // The query is saved to history before applyFilter rebuilds the suggestion list,
                // so it shows up at once.
                saveSearchHistory(searchField.getText().toString());
                ViewUtils.hideKeyboard(applyButton);

                // Compares the old mode with the checkbox before hierarchyMode is overwritten.
                // Switching in either direction therefore drops the current group and starts at
                // the top level.
                if (hierarchyMode != hierarchyCheckBox.isChecked()) {
                    currentGroup = null;
                }

                hierarchyMode = hierarchyCheckBox.isChecked();
                if (!hierarchyCheckBox.isChecked()) {
                    currentGroup = null;
                }

                // applyFilter saves the filter, then reloadData rebuilds the list from it.
                // Reversing the order would reload with the previous filter.
                applyFilter();
                reloadData();
            }
        });

        createCommodityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BalanceDatabaseActivity.this, EditCommodityActivity.class);
                AbstractEditCommodityActivity.setMultiplyAdding(intent, true);
                intent.putExtra("inEnableAutoGenerateAbbreviation", true);

                // A new commodity created while browsing a group is placed inside that group. At
                // the top level, or in flat mode, no parent id is sent.
                if (hierarchyMode && currentGroup != null)
                    intent.putExtra("inParentId", currentGroup.getId().longValue());

                startActivityForResult(intent, requestCodeFor(EditCommodityActivity.class));
            }
        });

        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BalanceDatabaseActivity.this, EditCommodityGroupActivity.class);
                AbstractEditCommodityActivity.setMultiplyAdding(intent, true);
                intent.putExtra("inEnableAutoGenerateAbbreviation", true);

                // Same parent rule as for commodities: the new group goes under the group being
                // browsed.
                if (hierarchyMode && currentGroup != null)
                    intent.putExtra("inParentId", currentGroup.getId().longValue());

                startActivityForResult(intent, requestCodeFor(EditCommodityGroupActivity.class));
            }
        });

        saveExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExport();
            }
        });

        sendExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailExport();
            }
        });

        printPricesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPriceTags();
            }
        });

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
    }

    protected void initListeners() {
        printListener = new FprintOperationController.OperationCallback() {
            @Override
            public OperationResult execute() {
                // Sends the lines from buildPrintLines, which are built from the current cursor
                // when the operation runs.
                return formatter.printText(buildPrintLines());
            }

            @Override
            public void onResult(OperationResult operationResult) {
                // Success is journaled only for PE_RES_OK, but handleDeviceError is called for
                // every result so that failures are reported too.
                if (operationResult.resultCode == ResultCode.PE_RES_OK) {
                    EventJournal.logEvent(LogLevel.INFO, OperationType.DICTS,
                            getString(
                                    R.string.registered_event_export_commodities_to_fprint_text));
                }
                handleDeviceError(operationResult, OperationType.DICTS);
            }
        };

        exportListener = new ReportExporter.ExportListener() {
            @Override
            public void onFinished(ReportExporter.Destination destination, boolean result, String file) {
                // Each destination logs an info event on success and an error event on failure.
                // Any other destination logs nothing.
                if(destination.equals(ReportExporter.Destination.TO_FILE)) {
                    if(result) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.DICTS,
                                getString(
                                        R.string.registered_event_export_commodities_to_sdcard_template,
                                        file));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.DICTS,
                                getString(
                                        R.string.balance_error_export_commodities_to_file_template,
                                        file));
                    }
                } else if(destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
                    if(result) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.DICTS,
                                getString(
                                        R.string.registered_event_export_commodities_via_email_text));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.DICTS,
                                getString(
                                        R.string.balance_database_a_error_export_commodities_via_email));
                    }
                }
            }
        };

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedView = v;
                }
                // Acts only when the view losing focus is the one recorded as focused. Leaving the
                // search field also hides the keyboard.
                if (!hasFocus && (focusedView == v)) {
                    focusedView = null;
                    if (v == searchField) {
                        ViewUtils.hideKeyboard(v);
                        updateSearchSuggestions();
                    }
                }

                updateSearchSuggestions();
            }
        };
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action just hides the keyboard and refreshes suggestions. Returning
                // true consumes it, so the action does not run a search; only Apply does.
                ViewUtils.hideKeyboard(v);
                updateSearchSuggestions();
                return true;
            }
        };
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_balance_database);

        final LayoutInflater inflater = LayoutInflater.from(this);
        headerText = (TextView) findViewById(R.id.header);
        itemList = (ListView) findViewById(R.id.list);

        // Added as not selectable. Since it follows the items, item positions still match adapter
        // indexes in openItem.
        final View footer = inflater.inflate(R.layout.item_footer, itemList, false);
        itemList.addFooterView(footer, null, false);

        hierarchyAdapter = new CommodityAdapter(this, null);
        flatAdapter = new CommodityTotalAdapter(this, null);

        filterDrawer = (Drawer) findViewById(R.id.filter_drawer);
        hierarchyCheckBox = (CheckBox) findViewById(R.id.checkBox_hierarchy);

        commodityGroupField = new GroupFilterField((EditText) findViewById(R.id.edit_commodity_group));
        presenceFilterField = new EnumField<StockReportFilter.QuantityFilter>(
                (EditText) findViewById(R.id.edit_presence),
                R.string.balance_database_a_filter_by_quantity_question);
        priceFilterField = new EnumField<StockReportFilter.PriceFilter>(
                (EditText) findViewById(R.id.edit_price),
                R.string.balance_database_a_filter_by_price_question);
        sortField = new EnumField<StockReportFilter.StockSortMode>(
                (EditText) findViewById(R.id.edit_sort),
                R.string.balance_database_a_sort_question);
        searchField = (MultiboxEditText) findViewById(R.id.edit_search);

        applyButton = (Button) findViewById(R.id.button_apply);

        createCommodityButton = (FloatingActionButton) findViewById(R.id.button_create);
        createGroupButton = (FloatingActionButton) findViewById(R.id.button_create_group);
        saveExportButton = (Button) findViewById(R.id.button_save);
        sendExportButton = (Button) findViewById(R.id.button_send);
        printPricesButton = (Button) findViewById(R.id.button_print);
    }

    /**
     * The price-label menu entry appears only for users with the print-price right.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.balance_database_menu, menu);

        printPriceMenuItem = menu.findItem(R.id.action_print_price);
        printPriceMenuItem.setVisible(
                performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            // Re-creates the barcode controller through the superclass.
            case R.id.action_scan:
                refreshController();
                break;
            case R.id.action_print_price:
                showPrintDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // In tree mode below the top level, Back moves to the parent group instead of leaving the
        // activity.
        if (!hierarchyMode || currentGroup == null) {
            super.onBackPressed();
        }
        else {
            // Go one level up in the group hierarchy
            currentGroup = CommodityManager.findById(currentGroup.getParentId(), true);
            reloadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes suggestions after a child screen returns, since the stored history may have
        // changed meanwhile.
        updateSearchSuggestions();
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return stateProvider;
    }

    /**
     * The search text goes into the filter here, and checkLogin copies the remaining fields and
     * saves everything.
     */
    private void applyFilter() {
        commodityFilter.setText(searchField.getText().toString());
        checkLogin();
        updateSearchSuggestions();
    }

    /**
     * A new adapter is built from settings on each call, so the dropdown always reflects the last
     * saved history.
     */
    private void updateSearchSuggestions() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, loadSearchHistory());
        searchField.setAdapter(adapter);
    }

    /**
     * Copies settings into the filter, then from the filter into each widget, the reverse of
     * checkLogin. Then it applies the saved hierarchy flag to both hierarchyMode and the checkbox.
     */
    private void ensureReady() {
        AppSettings settings = AppSettings.getInstance();

        commodityFilter.load(settings);
        searchField.setText(commodityFilter.getText());
        commodityGroupField.setSelectedGroupIds(commodityFilter.getCommodityGroups());
        commodityGroupField.setIncludeOthers(commodityFilter.isCommodityGroupsUngrouped());
        presenceFilterField.setValue(commodityFilter.getQuantityFilter());
        sortField.setValue(commodityFilter.getSortMode());
        priceFilterField.setValue(commodityFilter.getPriceFilter());
        String savedPath = settings.getCommoditiesDBLastExportDirectory();
        // A missing saved path keeps the empty default.
        if (savedPath != null) {
            lastExportDirectory = savedPath;
        }

        hierarchyMode = settings.isCommoditiesDBHierarchyModeEnabled();
        hierarchyCheckBox.setChecked(hierarchyMode);
        setControlsEnabled(!hierarchyMode);
    }

    /**
     * Copies the widget values into the filter and saves it with the last export directory and the
     * checkbox state. The saved hierarchy flag is read from the checkbox, not from hierarchyMode.
     */
    private void checkLogin() {
        commodityFilter.setCommodityGroups(commodityGroupField.getSelectedGroupIds());
        commodityFilter.setCommodityGroupsUngrouped(commodityGroupField.isIncludeOthers());
        commodityFilter.setQuantityFilter(presenceFilterField.getValue());
        commodityFilter.setSortMode(sortField.getValue());
        commodityFilter.setPriceFilter(priceFilterField.getValue());

        AppSettings settings = AppSettings.getInstance();
        commodityFilter.save(settings);
        settings.setCommoditiesDBLastExportDirectory(lastExportDirectory);
        settings.setCommoditiesDBHierarchyModeEnabled(hierarchyCheckBox.isChecked());
    }

    /**
     * Flat mode always opens the commodity view. In tree mode a group is entered by making it
     * currentGroup and reloading, while a plain item opens its view. A null item does nothing.
     */
    private void openItem(int position) {
        if (!hierarchyMode) {
            final Commodity commodity = flatAdapter.getItem(position);
            if (commodity != null) {
                openCommodity(commodity.getId());
            }
        }
        else {
            final Commodity commodity = hierarchyAdapter.getItem(position);
            if (commodity != null) {
                if (commodity.isGroup()) {
                    currentGroup = commodity;
                    reloadData();
                }
                else {
                    openCommodity(commodity.getId());
                }
            }
        }
    }

    private void openCommodity(final Long id) {
        Intent intent = new Intent(this, ViewCommodityActivity.class);
        intent.putExtra("IN_COMMODITY_ID", id);
        startActivityForResult(intent, requestCodeFor(ViewCommodityActivity.class));
    }

    /**
     * Uses the same extra key as openCommodity, but starts the group view screen.
     */
    private void openCommodityGroup(final Long id) {
        Intent intent = new Intent(this, ViewCommodityGroupActivity.class);
        intent.putExtra("IN_COMMODITY_ID", id);
        startActivityForResult(intent, requestCodeFor(ViewCommodityGroupActivity.class));
    }

    private void saveExport() {
        final FileChooserDialog dialog = new FileChooserDialog(this,
                R.string.dlg_fm_save_caption,
                new FileChooserDialog.FileChooserListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onResult(final String path, final String file,
                                         final ExportFormat format, Boolean actionValue) {
                        // The chosen directory is kept even when the dialog output is rejected
                        // below. It is persisted the next time checkLogin runs.
                        lastExportDirectory = path;
                        if(file == null || format == null) {
                            Log.e("TabletPOS","Wrong ChosenDirectoryListener output configuration");
                            return;
                        }
                        // Exports the rows of the data source's current cursor, which are the list
                        // last loaded, not the filter values still being edited.
                        BalanceState state = (BalanceState) createDataSource();
                        final ItemListReport generator = new ItemListReport(
                                BalanceDatabaseActivity.this,
                                engineState,
                                exportListener,
                                state.getCurrentCursor());
                        generator.exportToFile(path, file, format);
                    }
                });

        dialog.showAt(lastExportDirectory);
    }

    private void emailExport() {
        // Same report source as saveExport; the file name and compression flag come from the
        // dialog, and no directory is stored.
        EmailExportDialog dialog = new EmailExportDialog(this, new EmailExportDialog.EmailExportListener() {
            @Override
            public void onResult(String file, boolean compress, final ExportFormat format) {
                if(file == null || format == null) {
                    Log.e("TabletPOS","Wrong OnEmailExportListener output configuration ");
                    return;
                }
                BalanceState state = (BalanceState) createDataSource();
                final ItemListReport generator = new ItemListReport(
                        BalanceDatabaseActivity.this,
                        engineState,
                        exportListener,
                        state.getCurrentCursor());

                generator.sendEmail(file, compress, format);
            }
        });
        dialog.show();
    }

    private void printPriceTags() {
        Cursor2<Commodity> cursor = ((BalanceState) createDataSource()).getCurrentCursor();
        // Asks for confirmation only above seven items. For example, eight items show the Yes/No
        // dialog, while seven print at once; with no items a message is shown and nothing prints.
        if (cursor.getCount() == 0) {
            showMessageById(R.string.balance_database_a_fprint_no_commodities);
        }
        else if (7 < cursor.getCount()) {
            // Long lists need a confirmation before printing
            new YesNoDialog(this,
                    getString(R.string.balance_database_a_msg_number_of_commodities_to_print_is_more_than,
                            String.valueOf(7)),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(final Boolean confirmed) {
                            // BooleanUtils.isTrue treats a null answer like No, so dismissing the
                            // dialog does not print.
                            if (BooleanUtils.isTrue(confirmed)) {
                                stateManager.startOperation(getString(R.string.fprint_printing), printListener);
                            }
                        }
                    }).show();
        }
        else {
            stateManager.startOperation(getString(R.string.fprint_printing), printListener);
        }
    }

    /**
     * Builds a header, then for each commodity a name line and a price/quantity line, each
     * followed by the line from formatter.getDriverName(), and ends with a count line.
     */
    private List<String> buildPrintLines() {
        Cursor2<Commodity> cursor = ((BalanceState) createDataSource()).getCurrentCursor();

        List<String> list = new ArrayList<String>();

        list.add(formatter.getDriverName());
        list.add(
                formatter.padToWidth(getString(R.string.balance_database_a_export).toUpperCase(Locale.US)));
        list.add(formatter.getDriverName());

        // Rewinds first, because the same cursor may already have been walked by an earlier print
        // or export.
        cursor.moveToBeforeFirst();
        while (cursor.hasNext()) {
            Commodity commodity = cursor.next();

            list.add(commodity.getName());
            String left = MoneyFormatter.formatGroupedOptionalCents(commodity.getPrice());
            String right = MoneyFormatter.formatFixedQuantity(commodity.getQuantity());

            // The padding aligns the quantity to the right edge. For example, with a line width of
            // 32 and two 5-character values, 22 spaces are inserted.
            list.add(left + spaces(left.length() + right.length()) + right);

            list.add(formatter.getDriverName());
        }

        int nc = engineState.getRegisteredCount();
        // When the shown rows equal engineState.getRegisteredCount(), a single count is printed;
        // otherwise a template with both numbers shows the subset. For example, 12 of 40 uses the
        // second form.
        if (cursor.getCount() == nc) {
            list.add(getString(R.string.balance_database_a_fprint_commodities_count, cursor.getCount()));
        }
        else {
            list.add(getString(R.string.balance_database_a_fprint_commodities_count_template,
                    cursor.getCount(), nc));
        }
        list.add(formatter.getDriverName());

        return list;
    }

    /**
     * Returns the line width minus reservedLen spaces. When the two values already fill or exceed
     * the width, the loop does not run and the result is empty.
     */
    private String spaces(int reservedLen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formatter.getLineWidth() - reservedLen; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    private String[] loadSearchHistory() {
        String savedQueries = AppSettings.getInstance().getCommoditiesDBLastSearchQueries();

        // An empty setting gives no suggestions instead of one blank entry, because splitting an
        // empty string would yield a single empty element.
        return savedQueries.length() != 0 ? savedQueries.split("\r") : new String[] {};
    }

    // Puts the query first and keeps up to five distinct recent queries, separated by '\r'
    private void saveSearchHistory(final String query) {
        String savedQueries = AppSettings.getInstance().getCommoditiesDBLastSearchQueries();
        String[] queries = savedQueries.split("\r");

        StringBuilder builder = new StringBuilder();
        // A blank query leaves the stored history unchanged.
        if (!query.equals("")) {
            builder.append(query);

            int qnumber = 1;

            // For example, with a stored history of a, b, c, d, e, query c gives c, a, b, d, e,
            // while query z gives z, a, b, c, d and drops e.
            for (int i = 0; i < queries.length; i++) {
                // Without this check, an empty setting would split into one empty string, and that
                // would be appended as a blank entry.
                if (savedQueries.length() == 0)
                    break;
                if (qnumber >= maxItemsPerPage)
                    break;
                if (!queries[i].equals(query)) {
                    builder.append("\r");
                    builder.append(queries[i]);
                    qnumber++;
                }
            }
            AppSettings.getInstance().setCommoditiesDBLastSearchQueries(builder.toString());
        }
    }

    private void showPrintDialog(){
        new PrintItemsProvider().print(engineState, getContext(), null);
    }

    /**
     * Runs the same query as BalanceState, but as a new cursor each time. In tree mode it returns
     * the current group's children (top level when null); otherwise it returns the filtered stock.
     */
    Cursor2<Commodity> currentData() {
        return hierarchyMode
                ? engineState.queryChildren(currentGroup != null ? currentGroup : null)
                : engineState
                    .queryStock(commodityFilter.buildRequest(), commodityFilter.getSortMode(), null);
    }

    /**
     * Supplies price-label commands for the rows currently listed. It is passed to the label
     * dialog with a null third argument.
     */
    private class PrintItemsProvider extends PriceLabelPrinter implements Serializable {
        @Override
        public List<DeviceCommand> getPriceItems() {
            // Uses its own cursor, which is closed in the finally block even if building the
            // commands throws, so the list's cursor is left untouched.
            Cursor2<Commodity> cursor = currentData();

            List<DeviceCommand> items;
            try {
                items = new ArrayList<DeviceCommand>(cursor.getCount());
                for (Commodity commodity : cursor.toList()) {
                    // Each commodity can add several commands, built from its name, price text,
                    // code and property values.
                    items.addAll(PrinterController.buildItems(commodity.getName(),
                            MoneyFormatter.formatGroupedOptionalCents(commodity.getPrice()),
                            commodity.getCode(),
                            CommodityManager.getPropertyValues(commodity.getId())));
                }
            }
            finally {
                cursor.close();
            }
            return items;
        }
    }

    private class CommodityAdapter extends CommodityStockAdapter {
        public CommodityAdapter(final Context context, final Cursor2<Commodity> cursor) {
            super(context, cursor);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass is expected to store a DatabaseViewHolder as the view tag. Only group
            // rows get their action button shown and wired here.
            View view = super.getView(position, convertView, parent);

            final DatabaseCommodityAdapter.DatabaseViewHolder viewHolder
                    = (DatabaseCommodityAdapter.DatabaseViewHolder) view.getTag();
            final Commodity commodity = (Commodity) getItem(position);

            if (commodity != null) {
                if (commodity.isGroup()) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button opens the group's detail screen, while a tap on the row
                            // itself enters the group through openItem.
                            openCommodityGroup(commodity.getId());
                        }
                    });
                }
            }

            return view;
        }
    }

    private class CommodityActionController extends CommodityHandler {
        public CommodityActionController(final EngineFacade engine, final ActivityHost host) {
            // The two true flags are passed unchanged to CommodityHandler. Found commodities go to
            // the listener set in createController.
            super(engine, host, true, true);
        }

        @Override
        protected boolean addCommodity(final Commodity commodity, final String data, final ProductInfo productInfo) {
            return true;
        }

        @Override
        protected void launchForResult(final Intent intent, final int requestCode) {
            startActivityForResult(intent, requestCode);
        }
    }
}
