/*
 * Lists open-tare documents for a chosen date range and set of document states, and lets the user
 * open, delete and close them. The filter lives in an OpenTareListFilter persisted through
 * AppSettings; DocumentLoader reads it to query engineState, and the adapter shows the resulting
 * cursor. New positions come either from CommodityListActivity results or from the barcode
 * controller. Both pass through addCommodity, the balance check and, for marked alcohol under UTM
 * control, a ScanMarkActivity round trip. Closing sends every NEW document in the loaded list
 * through OpenTareSender on a background thread.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.dialog.OpenTareSender;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.OpenTareListFilter;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.OpenTareListAdapter;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import org.apache.commons.lang3.BooleanUtils;

public class OpenTareActivity extends AbstractDataManagementActivity {
    private DateRangeField dateIntervalEditor;
    private DataSourceAdapter<ShiftRecord> adapter;
    private Button applyButton;
    private TextView headText;
    private SwipeMenuListView listView;
    private FloatingActionButton addPositionButton;

    /**
     * Created once in onCreateContent and handed back by every createDataSource call, so the base
     * class always works with this same loader.
     */
    private DocumentLoader documentLoader;

    /**
     * Built on the first onPostInit; the apply handler and saveFilter write to it, and
     * DocumentLoader reads it on each query.
     */
    private OpenTareListFilter filterState;
    private Drawer filterDrawer;
    private Button closeButton;
    private MultiboxEditText documentStatesEdit;
    /**
     * Holds the states chosen in the dialog, which can differ from filterState until the apply
     * button calls saveFilter.
     */
    private List<DocumentState> selectedStates;
    private Toolbar toolbar;

    public OpenTareActivity() {
        super(false);
    }

    @Override
    protected void onPostInit() {
        // The initialized flag keeps the filter from being rebuilt and reloaded from settings on
        // later calls; the list is still reloaded every time.
        if (!initialized) {
            filterState = new OpenTareListFilter();
            restoreFilter();
            updateStatesText();
            ensureReady();
        }
        reloadData();
    }

    @Override
    protected void onBindControls() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, true);
                }
                // saveFilter must run before reloadData, because DocumentLoader queries with
                // filterState, not with the editor's current range.
                saveFilter();
                ensureReady();
                reloadData();
            }
        });

        addPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpenTareActivity.this, CommodityListActivity.class);
                CommodityListActivity.putOperationType(intent, OperationType.OPEN_TARE);
                startActivityForResult(intent, requestCodeFor(CommodityListActivity.class));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCloseDocuments();
            }
        });

        // The states field works as a button: gaining focus opens the selection dialog, and
        // clearing focus lets the next tap trigger it again.
        documentStatesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v == documentStatesEdit) {
                    checkLogin();
                    documentStatesEdit.clearFocus();
                }
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_scan:
                        refreshController();
                        break;
                }
                return true;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeFor(CommodityListActivity.class) && resultCode == Activity.RESULT_OK) {
            final List<String> codes = CommodityListActivity.getCommodityCodes(data);

            // An empty result does nothing. More than one code is rejected with a message, so the
            // loop below only ever sees a single code.
            if (codes == null || codes.isEmpty()) {
                return;
            }

            if (codes.size() > 1) {
                showMessageById(R.string.open_tare_a_too_much_elements);
            } else {
                final AlcoholControlType controlType = AppSettings.getInstance().getAlcoholControlType();
                for (final String code : codes) {
                    final Commodity commodity = CommodityManager.findByCode(code, false);

                    if (commodity == null) {
                        return;
                    }

                    // Only the two alcohol types can be opened as tare; any other type stops here
                    // with a message.
                    if (commodity.getType() != CommodityType.ALCOHOL_MARKED
                            && commodity.getType() != CommodityType.ALCOHOL_NOT_MARKED) {
                        showMessageById(R.string.open_tare_a_open_tare_only_alcohol);
                        return;
                    }

                    // With no alcohol control the position gets a null barcode. Otherwise the
                    // commodity's property values act as its barcodes: none is an error, one is
                    // used directly, and two or more open a picker.
                    if (controlType == AlcoholControlType.NO_CONTROL) {
                        addCommodity(commodity, null);
                    } else {
                        final String[] barcodes = CommodityManager.getPropertyValues(commodity.getId());

                        if (barcodes.length == 0) {
                            showMessageById(R.string.cant_select_alcohol_commodity_without_barcodes);
                            return;
                        }

                        if (barcodes.length == 1) {
                            addCommodity(commodity, barcodes[0]);
                            continue;
                        }

                        final ItemPickerDialog<String> dialog =
                                new ItemPickerDialog<>(this,
                                        getString(R.string.select_barcode_for_commodity_template,
                                                commodity.getName()), barcodes);
                        dialog.setCallback(new ListSelectDialog.ResultListener() {
                            @Override
                            public void onSelected(Integer result) {
                                if (result != null) {
                                    addCommodity(commodity, dialog.itemAt(result));
                                }
                            }
                        });
                        dialog.show(null);
                    }
                }
            }
        } else if (requestCode == requestCodeFor(ScanMarkActivity.class) && resultCode == Activity.RESULT_OK) {
            final SalePosition position = ScanMarkActivity.getPosition(data);

            switch (ScanMarkActivity.getAction(data)) {
                // mark scanned to delete an open tare document
                case 1:
                    // Works on a copy so that removing CLOSED does not change the filter's own
                    // list; only documents not yet closed can be deleted by mark.
                    final List<DocumentState> states = new ArrayList<>(filterState.getDocumentStates());
                    states.remove(DocumentState.CLOSED);

                    Cursor2<ShiftRecord> result = null;
                    List<ShiftRecord> documents = null;

                    try {
                        result = engineState.findDocuments(filterState.getDateFilter().getDateFrom(),
                                filterState.getDateFilter().getDateTo(), states, position.getMark());

                        // The cursor is read into a list and then closed in finally, so it is
                        // released even when toList throws.
                        documents = result.toList();
                    } finally {
                        if (result != null) {
                            result.close();
                        }
                    }

                    // One match is deleted straight away. Several matches open a picker, followed
                    // by a yes/no confirmation before the chosen document is deleted.
                    switch (documents.size()) {
                        case 0:
                            showMessageById(R.string.open_tare_a_wrong_mark_for_delete);
                            break;
                        case 1:
                            engineState.deleteDocument(documents.get(0).documentNumber);
                            reloadData();
                            break;
                        default:
                            final ShiftRecord[] documentArray =
                                    documents.toArray(new ShiftRecord[documents.size()]);
                            final ItemPickerDialog<ShiftRecord> dialog =
                                    new ItemPickerDialog<ShiftRecord>(getContext(),
                                            getString(R.string.open_tare_a_select_from_some_documents),
                                            documentArray, new ItemPickerDialog.ItemLabelProvider<ShiftRecord>() {
                                        @Override
                                        public String provideLabel(ShiftRecord item) {
                                            return getString(R.string.open_tare_a_delete_dialog_prefix) +
                                                    item.documentNumber + "\n" + MoneyFormatter.formatCashierLabel(
                                                    item.name, item.code, getContext());
                                        }
                                    }) {};
                            dialog.setCallback(new ListSelectDialog.ResultListener() {
                                @Override
                                public void onSelected(final Integer result) {
                                    if (result != null) {
                                        new YesNoDialog(getContext(),
                                                getString(R.string.open_tare_a_do_you_really_want_to_delete_documents_template,
                                                        documentArray[result].documentNumber,
                                                        MoneyFormatter.formatCashierLabel(documentArray[result].name,
                                                                documentArray[result].code, getContext())),
                                                new YesNoDialog.ResultCallback() {
                                                    @Override
                                                    public void onResult(Boolean confirmed) {
                                                        if (BooleanUtils.isTrue(confirmed)) {
                                                            engineState.deleteDocument(documentArray[result].documentNumber);
                                                            reloadData();
                                                        }
                                                    }
                                                }).show();
                                    }
                                }
                            });
                            dialog.showList(null, true);
                            break;
                    }
                    break;
                // mark scanned to open a new tare
                case 2:
                    // A mark that is already in use is refused. Otherwise the scanned position,
                    // which now carries the mark, is added directly and skips addCommodity.
                    if (!engineState.isMarkFree(position.getMark())) {
                        AlertDialogObservable
                                .showMessage(getString(R.string.edit_receipt_f_commodity_with_this_mark_already_open),
                                        getSupportFragmentManager())
                                .subscribe();
                        return;
                    } else {
                        onInject(position);
                    }

                    break;
            }
        }
    }

    @Override
    protected BarcodeInputBase createController() {
        return new CommoditySelector(engineState, this);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_open_tare_list);
        filterDrawer = (Drawer) findViewById(R.id.filter_drawer);
        dateIntervalEditor = new DateRangeField((MultiboxEditText) findViewById(R.id.edit_date_interval));
        applyButton = (Button) findViewById(R.id.button_apply);
        headText = (TextView) findViewById(R.id.head_text);
        addPositionButton = (FloatingActionButton) findViewById(R.id.button_add_position);
        listView = (SwipeMenuListView) findViewById(R.id.list);
        setupSwipeMenu();
        adapter = new OpenTareListAdapter(null);
        listView.setAdapter(adapter);
        closeButton = (Button) findViewById(R.id.button_close);

        documentLoader = new DocumentLoader();
        documentStatesEdit = (MultiboxEditText) findViewById(R.id.edit_document_states);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.open_tare_a_caption);
        toolbar.inflateMenu(R.menu.open_tare_menu);
    }

    /**
     * For example, with all states selected it shows the select-all text; with two selected it
     * fills the count template with 2.
     */
    private void updateStatesText() {
        documentStatesEdit.setText(selectedStates.size() == DocumentState.values().length ?
                getString(R.string.open_tare_a_selected_all_text) :
                getString(R.string.open_tare_a_selected_count_template, selectedStates.size()));
    }

    private void setupSwipeMenu() {
        listView = (SwipeMenuListView) findViewById(R.id.list);

        // The footer is added only in portrait and is not selectable. Because it comes after the
        // items, adapter positions for real rows are unchanged.
        if (getCurrentOrientation() == ScreenOrientation.PORTRAIT) {
            final View footerView = getLayoutInflater().inflate(R.layout.item_footer, listView, false);
            listView.addFooterView(footerView, null, false);
        }
        SwipeMenuCreator creator;
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The value of menu.getViewType() is used as an ordinal of DocumentState. Only NEW documents
                // get a delete button.
                if (DocumentState.values()[menu.getViewType()] == DocumentState.NEW) {
                    Resources res = getResources();
                    final SwipeMenuItem deleteItem =
                            new SwipeMenuItem(OpenTareActivity.this);
                    deleteItem.setBackground(new ColorDrawable(res.getColor(R.color.item_delete_button_color)));
                    deleteItem.setWidth((int) res.getDimension(R.dimen.list_item_delete_button_width));
                    deleteItem.setTitle(res.getString(R.string.item_button_delete));
                    deleteItem.setTitleSize((int) res.getDimension(R.dimen.textsize_item_button_delete));
                    deleteItem.setTitleColor(res.getColor(R.color.item_delete_button_text_color));

                    menu.addMenuItem(deleteItem);
                }
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only swipe item, and it exists only for NEW rows. Marked alcohol
                // under UTM control needs the mark scanned first (action 1), and the actual delete
                // then happens in onActivityResult; every other document is deleted at once.
                if (index == 0) {
                    final ShiftRecord document = adapter.getItem(position);

                    final AppSettings settings = AppSettings.getInstance();
                    if (document.type == CommodityType.ALCOHOL_MARKED && settings.isAlcoholUtmControlled()) {
                        Intent intent = ScanMarkActivity.createIntentForPosition(getContext(),
                                createPosition(CommodityManager.findByCode(document.code, false),
                                        document.barcode), 1);
                        startActivityForResult(intent, requestCodeFor(ScanMarkActivity.class));
                    } else {
                        engineState.deleteDocument(document.documentNumber);
                        reloadData();
                    }
                }

                return false;
            }
        });
    }

    private void restoreFilter() {
        filterState.load(AppSettings.getInstance());
        dateIntervalEditor.setRange(filterState.getDateFilter());
        selectedStates = filterState.getDocumentStates();
    }

    private void saveFilter() {
        filterState.setDateFilter(dateIntervalEditor.getRange());
        filterState.setDocumentStates(selectedStates);
        filterState.save(AppSettings.getInstance());
    }

    private void ensureReady() {
        // A missing range falls back to the current day before the header text is built, so
        // getRange below is not null. Both ends are shown as dd/MM/yyyy.
        if(dateIntervalEditor.getRange() == null) {
            DateIntervalFilter filter = new DateIntervalFilter();
            filter.setIntervalType(DateRangeDialog.DatePeriod.CURRENT_DAY);
            dateIntervalEditor.setRange(filter);
        }
        headText.setText(
                getString(R.string.open_tare_a_head_text_template,
                        DateUtils.formatDate(dateIntervalEditor.getRange().getDateFrom(), "dd/MM/yyyy"),
                        DateUtils.formatDate(dateIntervalEditor.getRange().getDateTo(), "dd/MM/yyyy")));
    }

    /**
     * Each getSubscriptions call opens a new cursor from the current filter, with a null mark so
     * no mark restriction is passed, and keeps it. refresh hands the latest such cursor to the
     * adapter, so refresh shows nothing useful before the first getSubscriptions call.
     */
    private class DocumentLoader implements ActivityCallbacks {
        private Cursor2<ShiftRecord> cursor;
        @Override
        public void refresh() {
            adapter.setSource(cursor);
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> subscriptions = new HashSet<>();
            cursor = engineState.findDocuments(
                    filterState.getDateFilter().getDateFrom(),
                    filterState.getDateFilter().getDateTo(),
                    filterState.getDocumentStates(), null);
            subscriptions.add(cursor);
            return subscriptions;
        }
    }

    /**
     * Opens a multi-select of every DocumentState, preset with selectedStates. A null result, as
     * when the dialog is dismissed, leaves the selection unchanged; the filter itself changes only
     * on apply.
     */
    private void checkLogin() {
        MultiSelectDialog<DocumentState> dialog =
                new MultiSelectDialog<>(OpenTareActivity.this,
                        getString(R.string.open_tare_a_document_states_description),
                        getString(R.string.open_tare_a_document_states_select_all_text), Arrays.asList(DocumentState.values()));
        dialog.setSelectionListener(new MultiSelectDialog.SelectionListener<DocumentState>() {
            @Override
            public void onSelected(List<DocumentState> result) {
                if (result != null) {
                    selectedStates = result;
                    updateStatesText();
                }
            }
        });
        dialog.show(selectedStates);
    }

    /**
     * Routes barcode input into the activity's own addCommodity. The ProductInfo is ignored and
     * false is always returned. The constructor passes the negative-balance setting through to
     * CommodityHandler.
     */
    class CommoditySelector extends CommodityHandler {
        public CommoditySelector(EngineFacade engine, ActivityHost host) {
            super(engine, host, AppSettings.getInstance().isNegativeBalanceAllow(), false);
        }

        @Override
        protected void launchForResult(Intent intent, int requestCode) {
            startActivityForResult(intent, requestCode);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo productInfo) {
            OpenTareActivity.this.addCommodity(commodity, barcode);
            return false;
        }
    }

    /**
     * A commodity with no quantity is not limited. Otherwise subtractQuantity is applied to its
     * quantity and the session's sell total for its code, and the result must compare at least
     * equal to ONE: a result of 1 passes, while 0.5 fails.
     */
    private boolean hasEnoughBalance(final Commodity commodity) {
        final BigDecimal discont = commodity.getQuantity();
        if (discont == null) {
            return true;
        }
        return QuantityMath.subtractQuantity(discont,
                sessionManager.getSellTotalByCode(commodity.getCode())).compareTo(BigDecimal.ONE) >=
                0;
    }

    private void addCommodity(Commodity commodity, String barcode) {
        if (AppSettings.getInstance().isNegativeBalanceAllow() ||
                hasEnoughBalance(commodity)) {
            addMarkedCommodity(commodity, barcode);
        } else {
            final String errorMessage = getString(R.string.msg_negative_balance, commodity.getName());
            showMessage(errorMessage);
        }
    }

    /**
     * Marked alcohol under UTM control first goes to ScanMarkActivity with action 2, and is added
     * in onActivityResult once the mark is found to be free. Other alcohol is added at once, and
     * any other type is ignored here.
     */
    private void addMarkedCommodity(Commodity commodity, String barcode) {
        if (commodity.getType() == CommodityType.ALCOHOL_MARKED) {
            if (AppSettings.getInstance().isAlcoholUtmControlled()) {
                startActivityForResult(
                        ScanMarkActivity.createIntentForPosition(
                                getContext(), createPosition(commodity, barcode), 2),
                        requestCodeFor(ScanMarkActivity.class));
            } else {
                onInject(createPosition(commodity, barcode));
            }
        } else if (commodity.getType() == CommodityType.ALCOHOL_NOT_MARKED) {
            onInject(createPosition(commodity, barcode));
        }
    }

    private void onInject(SalePosition position) {
        engineState.addPosition(position);
        reloadData();
        // Posted so the scroll to the last row runs after the current call returns, once the list
        // has been told to reload.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    private SalePosition createPosition(Commodity commodity, String barcode) {
        // Builds a one-unit position with id -1, using the commodity price for both price
        // arguments and ZERO as the final amount.
        return new SalePosition(-1, commodity,
                commodity.getPrice(), commodity.getPrice(),
                BigDecimal.ONE, barcode, null, BigDecimal.ZERO);
    }

    private void confirmCloseDocuments() {
        final List<ShiftRecord> list = new ArrayList<>();

        // Only the rows the adapter holds right now are considered, so NEW documents outside the
        // current filter are not closed.
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (adapter.getItem(i).state == DocumentState.NEW) {
                list.add(adapter.getItem(i));
            }
        }

        if (list.isEmpty()) {
            showMessageById(R.string.open_tare_a_no_data_to_send);
        } else {
            new YesNoDialog(this, R.string.open_tare_a_do_you_really_want_to_close_documents,
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            if (BooleanUtils.isTrue(result)) {
                                closeDocuments(list);
                            }
                        }
                    }).show();
        }
    }

    private void closeDocuments(List<ShiftRecord> list) {
        // The send runs on a new thread and its result comes back on the main thread. The progress
        // dialog appears on subscribe and is dismissed after either success or error. Success
        // reloads the list; an error shows the throwable's message.
        OpenTareSender.create(list, egaisService, engineState, this).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                ProgressDialogFragment.newInstance().setMessage(getString(R.string.open_tare_a_closing_documents)).showIn(getSupportFragmentManager());
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public void call() {
                ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
            }
        }).subscribe(new rx.SingleSubscriber<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                reloadData();
            }

            @Override
            public void onError(Throwable throwable) {
                AlertDialogFragment.newInstance().setMessage(throwable.getMessage()).showIn(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.CASH_OPERATIONS_OPEN_TARE);
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return documentLoader;
    }
}
