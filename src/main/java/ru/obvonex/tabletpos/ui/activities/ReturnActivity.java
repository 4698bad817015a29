/*
 * Builds a return document one commodity at a time. A commodity arrives by scan
 * (CommoditySearchScanner) or from the commodity list and becomes the single pendingItem, whose
 * quantity and price are edited through keypad-driven text inputs. Confirming checks the quantity
 * against the commodity's quantity minus what sessionManager already holds for its code, then adds
 * a return item to the session; totals and the item list are redrawn from that session list. After
 * pendingItem changes, checkLogin and syncQuantityFields are called to bring views and input
 * fields in line. Proceeding opens ReturnConfirmationActivity, whose OK result finishes this
 * screen with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.BooleanUtils;

import ru.obvonex.common.Limits;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.ui.adapter.ReceiptItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.PriceFromParcelDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;
import ru.obvonex.tabletpos.ui.input.view.MoneyTextInput;
import ru.obvonex.tabletpos.ui.input.view.ScaledTextInput;
import ru.obvonex.tabletpos.ui.input.view.TextInputBase;
import ru.obvonex.tabletpos.ui.screen.ReturnConfirmationActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.Keypad;

public class ReturnActivity extends AbstractActivity {

    class CommoditySearchScanner extends CommodityHandler {

        public CommoditySearchScanner(EngineFacade engine, ActivityHost host) {
            super(engine, host, false, false);
        }

        @Override
        protected boolean addCommodity(Commodity c, String barcode, ProductInfo info) {
            boolean result = false;
            if (!c.isGroup()) {
                if (pendingItem != null) {
                    if (pendingItem.commodity.getId().equals(c.getId())) {
                        if (info != null) {
                            // A label sum is added only when checkPrecision accepts it for this
                            // commodity.
                            if (checkPrecision(pendingItem.commodity, info.getSum())) {
                                addQuantity(info.getSum());
                            }
                        } else if (pendingItem.commodity.getUnit().getCode() == 0) {
                            addQuantity(BigDecimal.ONE);
                        }
                        // True even when nothing was added, so a repeated scan always counts as
                        // handled.
                        return true;
                    } else {
                        if (!confirmPendingQuantity())
                            return result;
                    }
                }
                PendingReturn p = new PendingReturn(c, barcode);
                if (info != null) {
                    if (!checkPrecision(c, info.getSum())) {
                        // A rejected label sum consumes the scan without creating a pending item.
                        return true;
                    }
                    p.quantity = info.getSum();
                }
                onInject(p);
                result = true;
            }
            return result;
        }

        @Override
        protected void launchForResult(Intent intent, int code) {
            startActivityForResult(intent, code);
        }
    }

    /**
     * Transactions engineState.findPosition returns for the pending commodity's id. Null whenever
     * nothing is pending. They enable the parcel button and feed the price dialog.
     */
    private List<Transaction> pendingItems;

    private View.OnKeyListener keyListener = null;
    private View.OnClickListener commodityClickListener = null;
    private InfoMessageDialog.OnCloseListener messageDialogListener = null;

    private TextView greetingView, captionView, barcodeView, internalCodeView, commodityGroupView;
    private EditText quantityEdit, priceEdit;
    private MoneyTextInput priceField;
    private ScaledTextInput quantityField;
    private Button parcelButton;
    private Keypad keypad = null;
    private ViewGroup navigator = null;
    private TextView measureView = null;
    private EditText balanceQuantityView = null;
    private Drawer topDrawer;
    private TextView totalQuantityView, totalSumView;
    private ListView itemsList;

    /**
     * The one commodity currently being entered. Null means no current item, and checkLogin and
     * syncQuantityFields then show placeholders.
     */
    private PendingReturn pendingItem = null;

    @Override
    protected void onPostInit() {
        // Starts from the return-only session state, then draws the totals and the no-item views.
        sessionManager.resetExcept(OperationType.RETURN);
        refreshTotals();
        checkLogin();
        syncQuantityFields();
    }

    @Override
    protected BarcodeInputBase createController() {
        return new CommoditySearchScanner(engineState, this);
    }

    @Override
    protected void onBindControls() {
        setupListeners();

        keypad.setOnKeyListener(keyListener);

        parcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceDialog();
            }
        });

        navigator.setOnClickListener(commodityClickListener);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_return);

        keypad = (Keypad)findViewById(R.id.keypad);
        parcelButton = (Button)findViewById(R.id.button_parcel);
        navigator = (ViewGroup)findViewById(R.id.navigator);
        greetingView = (TextView)findViewById(R.id.text_greeting);
        captionView = (TextView)findViewById(R.id.text_caption);
        barcodeView = (TextView)findViewById(R.id.text_barcode);
        internalCodeView = (TextView)findViewById(R.id.text_internal_code);
        commodityGroupView = (TextView)findViewById(R.id.text_commodity_group);
        quantityEdit = (EditText)findViewById(R.id.edit_quantity);
        priceEdit = (EditText)findViewById(R.id.edit_price);
        measureView = (TextView)findViewById(R.id.text_measure);
        balanceQuantityView = (EditText)findViewById(R.id.edit_balance_quantity);
        topDrawer = (Drawer)findViewById(R.id.top_drawer);
        totalQuantityView = (TextView)findViewById(R.id.total_quantity);
        totalSumView = (TextView)findViewById(R.id.total_summ);
        itemsList = (ListView)findViewById(R.id.items);

        priceField = new MoneyTextInput(priceEdit, BigDecimal.ZERO, Limits.MAX_TOTAL);
        // The observers copy typed values back into pendingItem, which is how keypad edits reach
        // the item. With no item pending, edits are not stored anywhere.
        priceField.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (pendingItem != null)
                    pendingItem.price = priceField.getDecimal();
            }
        });
        // forwardKey finds the input object through this tag on whichever edit has focus.
        priceEdit.setTag(priceField);

        quantityField = new ScaledTextInput(quantityEdit, BigDecimal.ZERO, 3, Limits.MAX_QUANTITY);
        quantityField.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (pendingItem != null)
                    pendingItem.quantity = quantityField.getDecimal();
            }
        });
        // Same tag link as for the price field, so keypad keys reach the quantity input when it
        // has focus.
        quantityEdit.setTag(quantityField);
    }

    protected void setupListeners() {
        messageDialogListener = new InfoMessageDialog.OnCloseListener() {
            @Override
            public void onClosed() {
                if (pendingItem != null)
                    quantityEdit.requestFocus();
            }
        };

        commodityClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReturnActivity.this, CommodityListActivity.class);
                CommodityListActivity.putOperationType(i, OperationType.RETURN);
                startActivityForResult(i, requestCodeFor(CommodityListActivity.class));
            }
        };

        // Digits, comma, period and delete go to the focused input. Enter confirms the pending
        // quantity, plus adds one for whole-unit goods, and START proceeds to confirmation. Any
        // other code is reported as unhandled so the caller can process it.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                    case KeyEvent.KEYCODE_COMMA:
                    case KeyEvent.KEYCODE_PERIOD:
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
                        forwardKey(event);
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        confirmPendingQuantity();
                        break;
                    case KeyEvent.KEYCODE_PLUS:
                        // The plus key works only for a pending item whose unit code is 0,
                        // matching the rule for repeated scans.
                        if (pendingItem != null && pendingItem.commodity.getUnit().getCode() == 0)
                            addQuantity(BigDecimal.ONE);
                        break;
                    case KeyEvent.KEYCODE_BUTTON_START:
                        proceedToConfirmation();
                        break;
                    // keypad's own code, not an Android key code
                    case -103:
                        cancelPending();
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }

            // Keys are dropped if nothing has focus or the focused view carries no TextInputBase
            // tag.
            private void forwardKey(KeyEvent event) {
                View view = getCurrentFocus();
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof TextInputBase)
                        ((TextInputBase)tag).onKey(event);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.return_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_scan:
                refreshController();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * pendingItem is dereferenced unguarded. This relies on checkLogin showing and enabling the
     * parcel button only while an item is pending and has found transactions.
     */
    private void showPriceDialog() {
        PriceFromParcelDialog dialog = new PriceFromParcelDialog(this, pendingItem.commodity.toString(), pendingItems);
        dialog.setListener(new PriceFromParcelDialog.OnPriceChosenListener() {
            @Override
            public void onPriceChosen(BigDecimal price) {
                // A null price leaves the item's price unchanged.
                if (price != null) {
                    pendingItem.price = price;
                    checkLogin();
                    syncQuantityFields();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when the pending item was committed. With no pending item, or a quantity
     * outside the balance, it returns false; proceedToConfirmation tests for null first, so the
     * no-item case still lets it continue.
     */
    private boolean confirmPendingQuantity() {
        if (pendingItem != null) {
            if (pendingItem.isWithinBalance()) {
                commitReturn();
                clearPending();
                return true;
            } else {
                // Zero quantity gets its own message, and any other failure means the balance is
                // exceeded. Both dialogs refocus the quantity field on close through
                // messageDialogListener.
                if (pendingItem.quantity.compareTo(BigDecimal.ZERO) == 0)
                    new InfoMessageDialog(this,
                            getResources().getString(R.string.return_a_msg_zero_quantity),
                            messageDialogListener).show();
                else
                    new InfoMessageDialog(this,
                            getResources().getString(R.string.return_a_msg_wrong_quantity),
                            messageDialogListener).show();
                // Views are redrawn so they show the item's stored values again after the failed
                // attempt.
                checkLogin();
                syncQuantityFields();
            }
        }
        return false;
    }

    /**
     * Copies the commodity's attributes, with the entered quantity, price and scanned barcode,
     * into the session's return list. Clearing and redrawing afterwards leaves the screen in the
     * no-item state with the keypad mode based on the new count.
     */
    private void commitReturn() {
        sessionManager.addReturnItem(pendingItem.commodity.getType(), pendingItem.commodity.getCode(), pendingItem.commodity.getName(), pendingItem.commodity.getUnit(),
                pendingItem.quantity, pendingItem.price, pendingItem.barcode, pendingItem.commodity.getAlcoholByVolume(),
                pendingItem.commodity.getAlcoholProductKindCode(), pendingItem.commodity.getTareVolume());
        clearPending();
        checkLogin();
        refreshTotals();
    }

    /**
     * A refused item leaves any current pendingItem untouched. When the commodity-list path calls
     * this, an existing pending item is replaced without being committed. Quantity focus is
     * requested so keypad digits go straight to it.
     */
    private void onInject(PendingReturn item) {
        if (!isItemAllowed(item))
            return;

        // Only a commodity with a positive quantity can be returned; otherwise a message names it.
        if (item.commodity.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
            pendingItem = item;
            pendingItems = ensureReady();
            checkLogin();
            syncQuantityFields();
            quantityEdit.requestFocus();

        } else {
            String message = String.format(getResources().getString(R.string.return_a_msg_zero_balance),
                    item.commodity.getName());
            showMessage(message);
        }
    }

    private boolean isItemAllowed(PendingReturn item) {
        // When AppSettings.isLinkEgaisCommodity is on, marked and unmarked alcohol types are
        // refused with a message. With the setting off, or a null commodity, every item passes.
        if (AppSettings.getInstance().isLinkEgaisCommodity() && item.commodity != null) {
            if (item.commodity.getType() == CommodityType.ALCOHOL_MARKED || item.commodity.getType() == CommodityType.ALCOHOL_NOT_MARKED) {
                showMessageById(R.string.accept_a_msg_adding_alco_commodities_forbidden);
                return false;
            }
        }
        return true;
    }

    private void clearPending() {
        pendingItem = null;
        pendingItems = null;
        syncQuantityFields();
    }

    private void cancelPending() {
        clearPending();
        checkLogin();
    }

    /**
     * A pending item must commit successfully before leaving; a failed check stops here with its
     * message already shown. The confirmation screen opens only when the session holds at least
     * one return item.
     */
    private void proceedToConfirmation() {
        if (pendingItem == null || confirmPendingQuantity()) {
            if (sessionManager.getReturnCount() > 0)
                startActivityForResult(new Intent(this, ReturnConfirmationActivity.class),
                        requestCodeFor(ReturnConfirmationActivity.class));
            else
                showMessageById(R.string.return_a_msg_no_positions);
        }
    }

    private List<Transaction> ensureReady() {
        // Looked up by commodity id, so transactions for the same commodity under any barcode are
        // included.
        return pendingItem == null ? null : engineState.findPosition(pendingItem.commodity.getId());
    }

    /**
     * Redraws the item panel and keypad mode from pendingItem and the session count. Each keypad
     * mode has a BASKET variant, which is picked when the return list is non-empty. Function
     * button 1 is enabled only while an item is pending.
     */
    private void checkLogin() {
        if (pendingItem != null) {

            greetingView.setVisibility(View.INVISIBLE);
            parcelButton.setVisibility(View.VISIBLE);
            // The parcel price dialog needs earlier transactions, so the button stays disabled
            // when none were found.
            if (pendingItems != null && !pendingItems.isEmpty())
                parcelButton.setEnabled(true);
            else
                parcelButton.setEnabled(false);

            captionView.setText(pendingItem.commodity.getName());

            if (pendingItem.barcode != null) {
                barcodeView.setText(getString(R.string.return_a_barcode, pendingItem.barcode));
                barcodeView.setVisibility(View.VISIBLE);

            } else {
                barcodeView.setVisibility(View.GONE);
            }

            internalCodeView.setText(getString(R.string.return_a_nav_internal_code, pendingItem.commodity.getCode()));

            // The group is looked up by the commodity's parent id. When none is found the label
            // stays but is shown empty in grey.
            Commodity g = CommodityManager.findById(pendingItem.commodity.getParentId(), true);
            if (g != null) {
                commodityGroupView.setTextColor(Color.BLACK);
                commodityGroupView.setText(getString(R.string.return_a_commodity_group, g.toString()));
            } else {
                commodityGroupView.setTextColor(Color.GRAY);
                commodityGroupView.setText(getString(R.string.return_a_commodity_group, ""));
            }

            Unit u = pendingItem.commodity.getUnit();

            quantityEdit.setGravity(Gravity.END);
            quantityEdit.setBackgroundResource(R.drawable.textfield_background);
            quantityEdit.setTextColor(Color.BLACK);

            measureView.setVisibility(View.VISIBLE);
            measureView.setText(u.getName());

            priceEdit.setGravity(Gravity.END);
            priceEdit.setTextColor(Color.BLACK);
            priceEdit.setBackgroundResource(R.drawable.textfield_background);
            priceEdit.setFocusable(true);
            priceEdit.setFocusableInTouchMode(true);

            balanceQuantityView.setTextColor(Color.BLACK);
            // Example: commodity quantity 10 with 4 already in the session for its code shows 6,
            // formatted with the unit code as precision.
            balanceQuantityView.setText(getString(
                    R.string.return_a_balance,
                    MoneyFormatter.formatDecimal(pendingItem.getRemainingBalance(), u.getCode()),
                    u.getName()));

            if (sessionManager.getReturnCount() > 0)
                keypad.setMode(Keypad.KeypadMode.WRITE_OFF_CURRENT_BASKET);
            else
                keypad.setMode(Keypad.KeypadMode.WRITE_OFF_CURRENT);
            keypad.getFunctionButton1().setEnabled(true);

        } else {
            greetingView.setVisibility(View.VISIBLE);
            parcelButton.setVisibility(View.INVISIBLE);

            captionView.setText("");
            barcodeView.setVisibility(View.GONE);
            internalCodeView.setText("");
            commodityGroupView.setText("");

            quantityEdit.setGravity(Gravity.START);
            quantityEdit.setTextColor(Color.GRAY);
            // Removing the background drops the field frame, so the empty state reads as plain
            // grey text.
            quantityEdit.setBackgroundDrawable(null);

            measureView.setVisibility(View.INVISIBLE);

            priceEdit.setGravity(Gravity.START);
            priceEdit.setTextColor(Color.GRAY);
            priceEdit.setBackgroundDrawable(null);

            balanceQuantityView.setText(R.string.return_a_none);
            balanceQuantityView.setTextColor(Color.GRAY);

            if (sessionManager.getReturnCount() > 0)
                keypad.setMode(Keypad.KeypadMode.WRITE_OFF_NOCURRENT_BASKET);
            else
                keypad.setMode(Keypad.KeypadMode.WRITE_OFF_NOCURRENT);
            keypad.getFunctionButton1().setEnabled(false);
        }
    }

    /**
     * Recomputes everything from the session list on each call. The sum comes from MoneyMath over
     * each position's total, and the count from getReturnCount. A new adapter is set each time. An
     * empty list closes the top drawer and sets it zombie.
     */
    private void refreshTotals() {
        List<SalePosition> positions = sessionManager.getReturnItems();
        BigDecimal total = BigDecimal.ZERO;
        for (SalePosition p : positions)
            total = MoneyMath.add(total, p.getTotalSum());

        totalQuantityView.setText(Html.fromHtml(
                getString(R.string.return_a_total_quantity_html, Integer.toString(sessionManager.getReturnCount()))));
        totalSumView.setText(Html.fromHtml(
                getString(R.string.return_a_total_summ_html, MoneyFormatter.formatGroupedCents(total))));

        itemsList.setAdapter(new ItemsAdapter(this, positions));

        if (positions.size() == 0) {
            topDrawer.setOpen(false, false);
            topDrawer.setZombie(true);
        } else {
            topDrawer.setZombie(false);
        }
    }

    /**
     * Callers check pendingItem first: addCommodity only runs this with a pending item, and the
     * plus key checks for one.
     */
    private void addQuantity(BigDecimal quantity) {
        pendingItem.quantity = QuantityMath.addQuantity(pendingItem.quantity, quantity);
        syncQuantityFields();
    }

    /**
     * With no item, the fields are zeroed and then the edits' text is overwritten by the
     * placeholder string, after focus is cleared. With an item, the scale is set from the unit
     * code before the value.
     */
    private void syncQuantityFields() {
        if (pendingItem == null) {
            quantityField.setValue(BigDecimal.ZERO);
            priceField.setValue(BigDecimal.ZERO);
            quantityEdit.clearFocus();
            quantityEdit.setText(R.string.return_a_none);
            priceEdit.clearFocus();
            priceEdit.setText(R.string.return_a_none);
        } else {
            quantityField.setScale(pendingItem.commodity.getUnit().getCode());
            quantityField.setValue(pendingItem.quantity);
            priceField.setValue(pendingItem.price);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first returned code is used. Unknown codes and groups are ignored, and the
        // barcode stays null because the item was picked rather than scanned.
        if (requestCode == requestCodeFor(CommodityListActivity.class) && resultCode == Activity.RESULT_OK) {
            List<String> barcodes = CommodityListActivity.getCommodityCodes(data);
            if (barcodes != null && !barcodes.isEmpty()) {
                Commodity commodity = CommodityManager.findByCode(barcodes.get(0), false);
                if (commodity != null && !commodity.isGroup())
                    onInject(new PendingReturn(commodity, null));
            }
        } else if (requestCode == requestCodeFor(ReturnConfirmationActivity.class) && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected boolean isEditMode() {
        // Editing depends on performOperation granting the commodity-return right.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_RETURN);
    }

    @Override
    public void onBackPressed() {
        // Leaving without confirmation happens only when the session holds no return items;
        // otherwise the user must agree to discard them.
        if (sessionManager.getReturnCount() == 0) {
            super.onBackPressed();
        } else {
            final ConfirmDialog.ConfirmCallback c = new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(Boolean result) {
                    if (BooleanUtils.isTrue(result)) {
                        sessionManager.clearReturn();
                        // The qualified super call is needed inside the anonymous callback to
                        // reach the activity's own back handling after the return is cleared.
                        ReturnActivity.super.onBackPressed();
                    }
                }
            };
            ConfirmDialog cd = new ConfirmDialog(this, getString(R.string.dlg_clear_document_description),
                    getString(R.string.dlg_clear_document_header), c);
            cd.setPositiveText(getString(R.string.dlg_clear_document_positive_btn_text));
            cd.setPositiveTextColor(getResources().getColor(R.color.dialog_button_textcolor_red));
            cd.setNegativeText(getString(R.string.dlg_clear_document_negative_btn_text));
            cd.show();
        }
    }

    private class ItemsAdapter extends ReceiptItemAdapter {

        public ItemsAdapter(Context context, List<SalePosition> data) {
            super(context, data, false);
        }

        @Override
        protected void onDeleteClick(final int position) {
            SalePosition p = sessionManager.getReturnItem(position);
            new YesNoDialog(ReturnActivity.this,
                    getString(R.string.return_confirmation_a_msg_ask_item_delete) +
                            p.getUnitName() + " ?", new YesNoDialog.ResultCallback() {
                @Override
                public void onResult(Boolean result) {
                    if (BooleanUtils.isTrue(result)) {
                        sessionManager.removeReturnItem(position);
                        checkLogin();
                    }
                    refreshTotals();
                }
            }).show();
        }
    }

    /**
     * Holds an item being entered before it is committed. Quantity starts at one for unit code 0
     * and at zero otherwise. Price starts at zero until typed or chosen in the parcel dialog.
     */
    private class PendingReturn {

        private Commodity commodity = null;

        public String barcode = null;
        public BigDecimal quantity = BigDecimal.ZERO;
        public BigDecimal price = BigDecimal.ZERO;

        public PendingReturn(Commodity c, String b) {
            commodity = c;
            barcode = b;
            quantity = c.getUnit().getCode() > 0 ? BigDecimal.ZERO : BigDecimal.ONE;
        }

        /**
         * Example: commodity quantity 5 with 3 already held for its code: entering 2 gives 5 ≤ 5
         * and passes, entering 3 gives 6 and fails. Zero quantity always fails.
         */
        public boolean isWithinBalance() {
            return quantity.compareTo(BigDecimal.ZERO) > 0 &&
                    QuantityMath.addQuantity(quantity, sessionManager.getReturnSumByCode(commodity.getCode())).
                            compareTo(commodity.getQuantity()) <= 0;
        }

        public BigDecimal getRemainingBalance() {
            // Commodity quantity minus what the session already holds for the same code, as shown
            // in the balance view.
            return QuantityMath.subtractQuantity(commodity.getQuantity(), sessionManager.getReturnSumByCode(commodity.getCode()));
        }
    }
}
