/*
 * Runs an inventory-count screen where the user scans or picks a commodity, enters a counted
 * quantity on a keypad, and adds it to an ordered map of positions keyed by commodity code. The
 * first background load seeds that map once. When the session holds a document id, it comes from
 * the rows of that inventory document; otherwise it comes from the goods cursor with zero counted
 * quantity. After every change the map is copied into the session manager and LoadInventoryTask is
 * restarted, which recounts divergences and rebinds the list. Saving runs SaveInventoryTask off
 * the UI thread: it writes the document, optionally registers it, and then clears the session.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.obvonex.common.Limits;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.ListCursor;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.document.Inventory;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoCancelDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;
import ru.obvonex.tabletpos.ui.input.view.DecimalTextInputBase;
import ru.obvonex.tabletpos.ui.input.view.ScaledTextInput;
import ru.obvonex.tabletpos.ui.input.view.TextInputBase;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.Keypad;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Screen state is split between the current item being counted (currentItem) and the committed
 * rows (positions); ensureReady is the only path that moves a current item into positions.
 */
public class InventoryActivity extends AbstractActivity {
    private TextView captionView;
    private TextView barcodeView;
    private TextView internalCodeView;
    private TextView commodityGroupView;
    /**
     * Wraps quantityField; the observer in onPostInit copies each edited value into
     * currentItem.quantity, so typed digits and scanned amounts end up in the same field.
     */
    protected DecimalTextInputBase quantityInput;
    private EditText quantityField = null;
    private TextView measureView = null;
    private EditText balanceQuantityField = null;
    private Drawer topDrawer = null;
    private TextView totalSumView = null;
    private TextView totalQuantityView = null;
    private TextView greetingView;
    private LoadInventoryTask loadTask;
    private View.OnClickListener clickListener = null;
    private View.OnKeyListener keyListener = null;

    private Keypad keypad = null;
    private ViewGroup navigatorView = null;

    private DataSourceAdapter<Map.Entry<String, EngineFacade.ReportRow>> itemsAdapter;
    /**
     * Code-to-row map of everything counted or seeded; insertion order is the list order. Rows set
     * to zero stay in the map and are only hidden from the list, so they still reach the saved
     * document and the divergence count.
     */
    LinkedHashMap<String, EngineFacade.ReportRow> positions = new LinkedHashMap<String, EngineFacade.ReportRow>();

    /**
     * Null means no commodity is under entry; refreshDisplay, refreshQuantity, the keypad and the
     * scan handler all branch on this.
     */
    private CurrentItem currentItem = null;
    /**
     * Also serves as the busy flag: isLoading reports true while any wait dialog, including the
     * saving one, is up.
     */
    private WaitDialog waitDialog;
    /**
     * Only the first LoadInventoryTask seeds positions; later runs reuse the map already edited in
     * memory.
     */
    private boolean firstLoad = true;

    @Override
    protected void onPostInit() {

        // Sits outside the initialized check, so it runs on every post-init pass, not only the
        // first.
        sessionManager.resetExcept(OperationType.INVENTORY);

        if (!initialized) {
            // Starts with three decimal places; refreshQuantity later rescales it to the current
            // commodity's unit code.
            quantityInput = new ScaledTextInput(quantityField, BigDecimal.ZERO, 3, Limits.MAX_QUANTITY);
            quantityInput.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    if (currentItem != null) {
                        currentItem.quantity = quantityInput.getDecimal();
                    }
                }
            });
            // The tag is how sendToFocusedInput finds the input that should receive keypad keys
            // when this field has focus.
            quantityField.setTag(quantityInput);
            startLoading();
        }

        // While a load is running, onDataLoaded refreshes the display itself when the data
        // arrives.
        if (!isLoading())
            refreshDisplay();
        refreshQuantity();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt doInBackground; AsyncTask then calls onCancelled
        // instead of onPostExecute, which still hides the wait dialog.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(false);

        super.onDestroy();
    }

    protected boolean isLoading() {
        return waitDialog != null;
    }

    private void startLoading() {
        loadTask = new LoadInventoryTask();
        loadTask.execute();
    }

    protected void showLoadingMessage() {
        showWaitDialog(R.string.wait_loading_data);
    }

    protected void showWaitDialog(int messageId) {
        // An existing dialog is reused as is, so a second request with another message id keeps
        // the first dialog's text.
        if (waitDialog == null)
            waitDialog = new WaitDialog(this, getResources().getString(messageId));
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Resetting to null is what makes isLoading return false again.
            waitDialog = null;
        }
    }

    @Override
    protected BarcodeInputBase createController() {
        // Scans are routed to ScanController, whose addCommodity decides how a scanned commodity
        // changes the current item.
        return new ScanController(engineState, this);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventory);

        keypad = (Keypad) findViewById(R.id.keypad);
        navigatorView = (ViewGroup) findViewById(R.id.navigator);
        greetingView = (TextView) findViewById(R.id.text_greeting);
        captionView = (TextView) findViewById(R.id.text_caption);

        barcodeView = (TextView) findViewById(R.id.text_barcode);
        internalCodeView = (TextView) findViewById(R.id.text_internal_code);
        commodityGroupView = (TextView) findViewById(R.id.text_commodity_group);
        quantityField = (EditText) findViewById(R.id.edit_quantity);

        measureView = (TextView) findViewById(R.id.text_measure);
        balanceQuantityField = (EditText) findViewById(R.id.edit_balance_quantity);
        topDrawer = (Drawer) findViewById(R.id.top_drawer);

        totalQuantityView = (TextView) findViewById(R.id.total_quantity);
        totalSumView = (TextView) findViewById(R.id.total_summ);

        ListView goodsListView = (ListView) findViewById(R.id.lv_inventory_items);
        itemsAdapter = new ItemAdapter(this, null);
        goodsListView.setAdapter(itemsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inventory_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;

        switch (item.getItemId()) {
            case R.id.action_scan:
                // The scan action is fully handled here and returns true; every other item falls
                // through to the base class.
                refreshController();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    @Override
    protected void onBindControls() {
        createListeners();

        keypad.setOnKeyListener(keyListener);
        navigatorView.setOnClickListener(clickListener);
    }

    /**
     * Builds one row per commodity from the goods cursor. Counted quantity is zero, the book
     * quantity goes in the seventh argument that countDivergences compares with, and no barcode is
     * set. Such rows stay hidden until counted, but each one whose book quantity is non-zero
     * counts as a divergence. A repeated code replaces the earlier value and keeps its original
     * place in the map.
     */
    private LinkedHashMap<String, EngineFacade.ReportRow> buildItemsFromStock() {
        Cursor2<Commodity> cursor = null;
        LinkedHashMap<String, EngineFacade.ReportRow> items = new LinkedHashMap<String, EngineFacade.ReportRow>();
        try {
            cursor = CommodityManager.listGoods();
            cursor.moveToBeforeFirst();
            while (cursor.hasNext()) {
                Commodity commodity = cursor.next();
                EngineFacade.ReportRow item = new EngineFacade.ReportRow(
                        commodity.getCode(),
                        commodity.getName(),
                        commodity.getArticleNumber(),
                        commodity.getDescription(),
                        commodity.getCostPrice(),
                        BigDecimal.ZERO,
                        commodity.getQuantity(),
                        null
                );
                items.put(commodity.getCode(), item);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Rebuilds rows from an existing document. Each transaction must be a
     * RegisterPositionTransaction, because the cast throws on any other type. Its name is looked
     * up as a commodity code; total becomes the counted quantity, price fills the balance slot,
     * and comment2 fills the eighth field. Transactions whose code no longer resolves to a
     * commodity are skipped.
     */
    private LinkedHashMap<String, EngineFacade.ReportRow> buildPositionsFromDocument() {
        LinkedHashMap<String, EngineFacade.ReportRow> items = new LinkedHashMap<String, EngineFacade.ReportRow>();

        Inventory document = engineState.findInventory(sessionManager.getInventoryDocumentId(), true);
        for (Transaction t : engineState.getTransactions(document, null, null)) {
            RegisterPositionTransaction rt = (RegisterPositionTransaction) t;
            Commodity commodity = CommodityManager.findByCode(rt.getName(), true);
            if (commodity != null) {
                EngineFacade.ReportRow item = new EngineFacade.ReportRow(
                        rt.getName(),
                        commodity.getName(),
                        commodity.getArticleNumber(),
                        commodity.getDescription(),
                        commodity.getCostPrice(),
                        rt.getTotal(),
                        rt.getPrice(),
                        rt.getComment2()
                );
                // The key is the commodity's own code, matching the key that ensureReady uses for
                // later scans of the same item.
                items.put(commodity.getCode(), item);
            }
        }
        return items;
    }

    /**
     * Called from onBindControls just before the listeners are attached, so both fields are
     * non-null by the time they are bound.
     */
    protected void createListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the navigator opens the commodity picker; the pick comes back through
                // onActivityResult.
                Intent intent = new Intent(InventoryActivity.this, CommodityListActivity.class);
                CommodityListActivity.putOperationType(intent, OperationType.INVENTORY);
                startActivityForResult(intent, requestCodeFor(CommodityListActivity.class));
            }
        };

        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean b = true;
                Intent intent;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter commits a pending item via ensureReady, which also clears it and
                        // reloads the list. With no current item it only resets the quantity field
                        // and the display.
                        if (currentItem != null)
                            ensureReady();
                        checkLogin();
                        refreshDisplay();
                        break;
                    case KeyEvent.KEYCODE_BUTTON_START:
                        // confirmSave commits any pending item before asking whether to save and
                        // register.
                        confirmSave();
                        break;
                    case -103: // keypad correction key
                        askCorrection();
                        break;
                    // Space opens the results screen; its result is not handled in
                    // onActivityResult.
                    case KeyEvent.KEYCODE_SPACE:
                        intent = new Intent(InventoryActivity.this, InventoryResultActivity.class);
                        startActivityForResult(intent, requestCodeFor(InventoryResultActivity.class));
                        break;

                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_COMMA:
                    case KeyEvent.KEYCODE_PERIOD:
                    case KeyEvent.KEYCODE_DEL:
                        // Digits, separators and delete are not typed directly; they are forwarded
                        // to whichever input is tagged on the focused view.
                        sendToFocusedInput(keyEvent);
                        break;
                    default:
                        // Returning false leaves unlisted keys to other handlers.
                        b = false;
                }
                return b;
            }

            // Does nothing when nothing has focus or the focused view carries no TextInputBase
            // tag, so digits are dropped while quantityField is unfocused, for example after
            // refreshQuantity clears its focus.
            private void sendToFocusedInput(KeyEvent keyEvent) {
                View view = getCurrentFocus();
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof TextInputBase) {
                        ((TextInputBase) tag).onKey(keyEvent);
                    }
                }
            }
        };
    }

    /**
     * Binds the filtered entry cursor built by LoadInventoryTask; each row shows name, counted
     * quantity and a delete button.
     */
    private class ItemAdapter extends DataSourceAdapter<Map.Entry<String, EngineFacade.ReportRow>> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context, Cursor2<Map.Entry<String, EngineFacade.ReportRow>> cursor) {
            super(cursor);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_with_delete, parent, false);
                holder = new ItemViewHolder();
                holder.line1View = (TextView) convertView.findViewById(R.id.html_line_1);
                holder.line2View = (TextView) convertView.findViewById(R.id.html_line_2);
                holder.deleteButton = (Button ) convertView.findViewById(R.id.button_delete_item);

                convertView.setTag(holder);
            } else
                holder = (ItemViewHolder) convertView.getTag();

            Map.Entry<String, EngineFacade.ReportRow> entryItem = getItem(position);
            if (entryItem != null) {
                final EngineFacade.ReportRow row = entryItem.getValue();

                holder.line1View.setText(Html.fromHtml(String.format(getString(R.string.writeoff_a_top_item_line1), row.getName())));
                holder.line2View.setText(Html.fromHtml(String.format(getString(R.string.writeoff_a_top_item_line2), MoneyFormatter.formatAmount(row.getQuantity()))));

                // The listener is rebound on every call because a recycled view can now show a
                // different position.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirmation(position);
                    }
                });
            }
            return convertView;
        }

        /**
         * Reads the entry again at click time by position in the filtered list. Deleting sets the
         * counted quantity to zero instead of removing the key, so the next load hides the row.
         * The row still stays in positions and is saved with zero.
         */
        protected void showDeleteConfirmation(int position) {
            Map.Entry<String, EngineFacade.ReportRow> entry = itemsAdapter.getItem(position);
            if (entry == null)
                return;

            final EngineFacade.ReportRow row = entry.getValue();

            new YesNoDialog(InventoryActivity.this, getString(R.string.inventory_a_msg_ask_item_delete) + row.getName() + " ?",
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            if (BooleanUtils.isTrue(aBoolean)) {
                                // row is the same object held in positions, because the adapter's
                                // list copies entries, not values; this mutation is therefore what
                                // the session and the reload see.
                                row.setQuantity(BigDecimal.ZERO);
                                sessionManager.setInventoryItems(positions);
                                startLoading();
                            }
                        }
                    }).show();
        }

        private class ItemViewHolder {
            TextView line1View;
            TextView line2View;
            Button deleteButton;
        }
    }

    /**
     * Precondition: currentItem is non-null. If the code is not yet in positions, a new row is
     * added with the commodity's book quantity and the scanned barcode. Otherwise the amounts are
     * summed; for example, an existing 2 plus a current 3 gives 5. The session is then synced, the
     * current item cleared and the list reloaded.
     */
    private void ensureReady() {
        EngineFacade.ReportRow item = positions.get((currentItem.commodity.getCode()));
        if (item == null) {
            item = new EngineFacade.ReportRow(
                    currentItem.commodity.getCode(),
                    currentItem.commodity.getName(),
                    currentItem.commodity.getArticleNumber(),
                    currentItem.commodity.getDescription(),
                    currentItem.commodity.getCostPrice(),
                    currentItem.quantity,
                    currentItem.commodity.getQuantity(),
                    currentItem.barcode
            );
            positions.put(item.getCode(), item);
        } else {
            item.setQuantity(QuantityMath.addQuantity(item.getQuantity(), currentItem.quantity));
        }
        sessionManager.setInventoryItems(positions);
        checkLogin();
        startLoading();
    }

    /**
     * Drops the current item and resets the quantity field to the no-data text. The rest of the
     * screen is left as is, so callers follow with refreshDisplay or a reload.
     */
    private void checkLogin() {
        currentItem = null;
        refreshQuantity();
    }

    /**
     * The pending item is committed before the dialog, so its reload runs while the user answers.
     * Yes saves with registration, and only a null (success) result closes the screen with
     * RESULT_OK.
     */
    private void confirmSave() {
        if (currentItem != null)
            ensureReady();
        new YesNoDialog(this, getString(R.string.inventory_a_msg_save_changes_on_ok_question), new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                if (BooleanUtils.isTrue(result)) {
                    new SaveInventoryTask(true){
                        @Override
                        protected void onSaveFinished(String result1) {
                            super.onSaveFinished(result1);
                            if (result1 == null) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }

                    }.execute();
                }
            }
        }).show();
    }

    /**
     * With the identical-barcode setting on, a scanned value present and an item under entry, the
     * user chooses: index 0 drops the item without adding it, index 1 opens the picker for a
     * different commodity. With the setting on and a scanned value but no current item, nothing
     * happens. In every other case the item is simply dropped.
     */
    private void askCorrection() {
        if (AppSettings.getInstance().isIdenticalBarcodeEnabled() &&
                controller.getValue() != null) {
            if (currentItem != null)
                new ItemPickerDialog<String>(this, getString(R.string.inventory_a_msg_what_should_we_correct), new String[]{
                        getString(R.string.inventory_a_do_not_add),
                        getString(R.string.inventory_a_different_commodity)},
                        new ListSelectDialog.ResultListener() {
                            @Override
                            public void onSelected(Integer integer) {
                                if (integer != null && integer == 0) {
                                    checkLogin();
                                    refreshDisplay();
                                }
                                if (integer != null && integer == 1) {
                                    Intent intent = new Intent(InventoryActivity.this, CommodityListActivity.class);
                                    CommodityListActivity.putOperationType(intent, OperationType.INVENTORY);
                                    startActivityForResult(intent, requestCodeFor(CommodityListActivity.class));
                                }
                            }
                        }).show(null);

        } else {
            checkLogin();
            refreshDisplay();
        }
    }

    /**
     * Recomputes the list and counters off the UI thread; the wait dialog it shows marks the
     * screen as loading and makes ScanController reject scans.
     */
    private class LoadInventoryTask extends AsyncTask<Void, Void, Void> {

        private Cursor2<Map.Entry<String, EngineFacade.ReportRow>> entries;
        private int divergenceCount;

        @Override
        protected void onPreExecute() {
            showLoadingMessage();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // positions is reassigned here on the background thread, only on the first run, and is
            // synced to the session straight away.
            if (firstLoad) {
                if (sessionManager.getInventoryDocumentId() != -1L)
                    positions = buildPositionsFromDocument();
                else
                    positions = buildItemsFromStock();
                sessionManager.setInventoryItems(positions);
                firstLoad = false;
            }

            // Counted over the whole map, hidden rows included. For example, a row counted 0 with
            // balance 4 counts, while 3 against 3 does not. compareTo ignores scale, so 3.0 equals
            // 3.
            divergenceCount = countDivergences(positions);

            List<Map.Entry<String, EngineFacade.ReportRow>> list = new ArrayList<Map.Entry<String, EngineFacade.ReportRow>>(positions.entrySet());
            Iterator<Map.Entry<String, EngineFacade.ReportRow>> it = list.iterator();
            while (it.hasNext()) {
                Map.Entry<String, EngineFacade.ReportRow> entry = it.next();
                // compareTo rather than equals, so 0.000 is treated as zero and hidden too.
                if (entry.getValue().getQuantity().compareTo(BigDecimal.ZERO) == 0)
                    it.remove();
            }

            // The adapter gets a snapshot list; keys added later appear only after the next load.
            entries = new EntryList(list);
            return null;
        }

        private int countDivergences(Map<String, EngineFacade.ReportRow> positions) {
            int divergenceCount = 0;

            for (EngineFacade.ReportRow item : positions.values()) {
                if (item.getQuantity().compareTo(item.getBalanceQuantity()) != 0)
                    ++divergenceCount;
            }
            return divergenceCount;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDataLoaded(aVoid);
        }

        @Override
        protected void onCancelled() {
            hideWaitDialog();
            super.onCancelled();
        }

        /**
         * Hiding the dialog first clears isLoading, so scans are accepted again and the display
         * matches the new state.
         */
        protected void onDataLoaded(Void aVoid) {
            hideWaitDialog();
            refreshDisplay();
            itemsAdapter.setSource(entries);

            // Entered positions counts only visible non-zero rows, while divergences count every
            // row in the map.
            totalQuantityView.setText(Html.fromHtml(getString(R.string.inventory_a_entered_positions_template, Integer.toString(entries.getCount()))));
            totalSumView.setText(Html.fromHtml(getString(R.string.inventory_a_total_divergences_template, Integer.toString(divergenceCount))));

            // Only a map with no keys disables the drawer; a map whose rows are all zero keeps it
            // active.
            if (positions.isEmpty()) {
                topDrawer.setOpen(false, false);
                topDrawer.setZombie(true);
            } else
                topDrawer.setZombie(false);

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Switches every field between the entry layout (current item present) and the idle layout,
     * and sets the keypad mode to match.
     */
    private void refreshDisplay() {
        if (currentItem != null) {
            greetingView.setVisibility(View.INVISIBLE);
            captionView.setText(currentItem.commodity.getName());
            if (currentItem.barcode != null) {
                barcodeView.setText(getString(R.string.inventory_a_barcode, currentItem.barcode));
                barcodeView.setVisibility(View.VISIBLE);
            } else {
                barcodeView.setVisibility(View.GONE);
            }
            internalCodeView.setText(getString(R.string.inventory_a_internal_code, currentItem.commodity.getCode()));
            // The group is looked up by parent id; when it is missing, the line shows an empty
            // value in the muted style, otherwise the group object's string form.
            Commodity group = CommodityManager.findById(currentItem.commodity.getParentId(), true);
            commodityGroupView.setTextAppearance(this, group != null ? R.style.TextView : R.style.TextView_NotImportant);
            commodityGroupView.setText(getString(R.string.inventory_a_commodity_group, group != null ? group : ""));
            quantityField.setGravity(Gravity.END);
            quantityField.setBackgroundResource(R.drawable.textfield_background);
            quantityField.setTextColor(Color.BLACK);
            measureView.setVisibility(View.VISIBLE);

            Unit unit = currentItem.commodity.getUnit();
            measureView.setText(unit.getName());

            balanceQuantityField.setTextColor(Color.BLACK);
            DecimalFormat bookQuantityFormatter = new DecimalFormat(currentItem.quantityPattern);
            // quantityPattern comes from the unit: code 3 gives "0.###", so 12.5 prints as "12.5",
            // and code 0 gives "0", which prints it as "12" or "13" after rounding. The replace
            // turns a locale comma separator into a dot.
            String bookQuantity = bookQuantityFormatter.format(currentItem.commodity.getQuantity()).replace(",", ".");
            balanceQuantityField.setText(getString(R.string.inventory_a_balance_template, bookQuantity, unit.getName()));

            keypad.setMode(Keypad.KeypadMode.INVENTORY_CURRENT);
            keypad.getFunctionButton1().setEnabled(true);

        } else {
            greetingView.setVisibility(View.VISIBLE);
            captionView.setText("");
            barcodeView.setVisibility(View.GONE);
            internalCodeView.setText("");
            commodityGroupView.setText("");
            quantityField.setGravity(Gravity.START);
            quantityField.setTextColor(Color.GRAY);
            quantityField.setBackgroundDrawable(null);
            measureView.setVisibility(View.INVISIBLE);
            balanceQuantityField.setText(R.string.str_no_data);
            balanceQuantityField.setTextColor(Color.GRAY);

            keypad.setMode(Keypad.KeypadMode.INVENTORY_NOCURRENT);
            keypad.getFunctionButton1().setEnabled(false);
        }
    }

    /**
     * addCommodity returns false to reject a scan (while loading, or for a group) and true once
     * the scan is consumed, even when the amount is refused.
     */
    class ScanController extends CommodityHandler {
        public ScanController(EngineFacade engineState, ActivityHost host) {
            super(engineState, host);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo auxData) {
            if (isLoading())
                return false;

            if (commodity.isGroup())
                return false;

            if (currentItem != null) {
                // Same commodity again: a label sum is added if checkPrecision accepts it. Without
                // a label, only piece units (unit code 0) add one per scan; fractional units stay
                // unchanged for typing.
                if (currentItem.commodity.getId().equals(commodity.getId())) {
                    if (auxData != null) {
                        if (checkPrecision(currentItem.commodity, auxData.getSum()))
                            addQuantity(auxData.getSum());
                    } else {
                        if (currentItem.commodity.getUnit().getCode() == 0)
                            addQuantity(BigDecimal.ONE);
                    }
                    return true;
                }
                // A different commodity first commits the current one. That starts a reload, but
                // the new item is still set below in this same call.
                ensureReady();
            }

            CurrentItem item = new CurrentItem(commodity, barcode);

            // A label sum replaces the default starting quantity; if precision is refused, the
            // scan is consumed without a new current item, after any previous item has already
            // been committed.
            if (auxData != null) {
                if (checkPrecision(commodity, auxData.getSum()))
                    item.quantity = auxData.getSum();
                else return true;
            }
            setCurrentItem(item);
            return true;
        }

        @Override
        protected void launchForResult(Intent intent, int requestCode) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Null is ignored. Focus goes to quantityField so keypad digits reach its input.
     */
    private void setCurrentItem(CurrentItem item) {
        if (item != null) {
            currentItem = item;
            refreshQuantity();
            refreshDisplay();
            quantityField.requestFocus();
        }
    }

    /**
     * Adds to the current item only; positions changes when ensureReady commits it.
     */
    private void addQuantity(BigDecimal quantity) {
        currentItem.quantity = QuantityMath.addQuantity(currentItem.quantity, quantity);
        refreshQuantity();
    }

    /**
     * The unit code doubles as the number of decimal places, as in CurrentItem. In the null case
     * the placeholder text is written after setValue, so it is the last write to the field.
     */
    private void refreshQuantity() {
        if (currentItem == null) {
            quantityInput.setValue(BigDecimal.ZERO);
            quantityField.clearFocus();
            quantityField.setText(R.string.str_no_data);
        }
        else {
            quantityInput.setScale(currentItem.commodity.getUnit().getCode());
            quantityInput.setValue(currentItem.quantity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeFor(CommodityListActivity.class) && resultCode == RESULT_OK) {
            // Clears the controller, whose value askCorrection checks. Only the first returned
            // code is used, and a picked item replaces the current one without committing its
            // quantity.
            controller.clear();
            List<String> codes = CommodityListActivity.getCommodityCodes(data);
            if (codes != null && !codes.isEmpty()) {
                Commodity commodity = CommodityManager.findByCode(codes.get(0), false);
                if (commodity != null && !commodity.isGroup())
                    setCurrentItem(new CurrentItem(commodity));
            }
        }
    }

    /**
     * Entries have no numeric id, so every row reports id 0.
     */
    private static class EntryList extends ListCursor<Map.Entry<String, EngineFacade.ReportRow>> {

        public EntryList(List<Map.Entry<String, EngineFacade.ReportRow>> list) {
            super(list);
        }

        @Override
        public long getCurrentId() {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // After a stock seed, positions holds every listed good, so this prompt appears unless
        // that list was empty. Yes saves without registering and then leaves; No clears the
        // session and leaves; Cancel (null) stays.
        if (positions.isEmpty()) {
            super.onBackPressed();
        } else {
            new YesNoCancelDialog(InventoryActivity.this,
                    getString(R.string.inventory_a_msg_save_changes_on_back_question), new YesNoCancelDialog.ResultCallback() {
                @Override
                public void onResult(Boolean aBoolean) {
                    if (aBoolean != null) {
                        if (aBoolean) {
                            new SaveInventoryTask(false){
                                @Override
                                protected void onSaveFinished(String result1) {
                                    super.onSaveFinished(result1);
                                    if (result1 == null){
                                        sessionManager.clearInventory();
                                        InventoryActivity.super.onBackPressed();
                                    }
                                }
                            }.execute();
                        } else {
                            sessionManager.clearInventory();
                            InventoryActivity.super.onBackPressed();
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * A positive unit code is a count of decimal places: the item starts at 0 and its pattern gets
     * that many "#" after "0.", so code 2 gives "0.##". Code 0 or below starts at 1 with pattern
     * "0".
     */
    private static class CurrentItem {

        private Commodity commodity = null;
        public String barcode = null;
        public BigDecimal quantity;
        public String quantityPattern;

        CurrentItem(Commodity commodity, String barcode) {
            this.commodity = commodity;
            quantity = BigDecimal.ONE;
            this.barcode = barcode;
            Unit unit = commodity.getUnit();
            if (unit.getCode() > 0) {
                quantity = BigDecimal.ZERO;
                quantityPattern = "0.";

                for (int i = 0; i < unit.getCode(); ++i)
                    quantityPattern += "#";
            } else {
                quantity = BigDecimal.ONE;
                quantityPattern = "0";
            }
        }

        CurrentItem(Commodity commodity) {
            this(commodity, null);
        }
    }

    private Inventory createDocument() {
        // -1L marks that no document exists yet; otherwise the stored document is rewritten with
        // the whole map, zero rows included.
        Inventory document = (sessionManager.getInventoryDocumentId() == -1L) ?
                engineState.createInventory(positions) : engineState.createInventory(Long.valueOf(sessionManager.getInventoryDocumentId()), positions);
        // The written document's id stays in the session until saveDocument succeeds and resets
        // it, so a retry after a failed registration rewrites this document instead of creating
        // another one.
        if (document != null)
            sessionManager.setInventoryDocumentId(document.getId());
        return document;
    }

    @Override
    protected boolean isEditMode() {
        // Checks the create right for a new inventory and the edit right when a document id is
        // already stored.
        return sessionManager.getInventoryDocumentId() == -1L ?
                performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_CREATE) :
                performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT);
    }

    /**
     * register chooses between writing and registering the document (confirmSave) and only writing
     * it (back navigation).
     */
    private class SaveInventoryTask extends AsyncTask<Void, Void, String> {

        private boolean register;

        public SaveInventoryTask(boolean b) {
            register = b;
        }

        @Override
        protected void onPreExecute() {
            showWaitDialog(R.string.inventory_a_saving);
            super.onPreExecute();
        }

        /**
         * Runs on the background thread. A failed write or failed registration returns the error
         * text; success clears the session, reports an event and returns null, which is the
         * success signal the subclasses check.
         */
        protected String saveDocument(Void... params) {

            Inventory document = createDocument();

            if (document == null)
                return getString(R.string.inventory_a_msg_register_error);

            if (register && !engineState.registerInventory(document))
                return getString(R.string.inventory_a_msg_register_error);

            sessionManager.clearInventory();
            MoneyFormatter.reportMetricaEventWithKey(InventoryActivity.this, "Проведение документов", "Документ инвентаризации");

            return null;
        }

        @Override
        protected void onCancelled() {
            hideWaitDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        /**
         * Hides the dialog and shows any error. The anonymous subclasses in confirmSave and
         * onBackPressed call this first and then act only on a null result.
         */
        protected void onSaveFinished(String result) {
            hideWaitDialog();
            if (result != null)
                showMessage(result);

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveDocument(params);
        }
    }
}
