/*
 * Builds a write-off document one position at a time. A commodity arrives either from the barcode
 * search through WriteOffSearchHandler or from the commodity list result. It passes the EGAIS
 * alcohol and stock checks, then becomes the current PositionDraft and is edited through the
 * quantity and price inputs, whose observers copy typed values into the draft. Confirming moves
 * the draft into the session manager's write-off items, which refreshTotals lists and sums.
 * Confirming the document opens WriteOffConfirmationActivity and finishes this screen with a
 * result once that succeeds. The draft field, null when nothing is selected, drives what
 * checkLogin shows and what refreshInputs puts into the fields.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import ru.obvonex.tabletpos.ui.screen.WriteOffConfirmationActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.Keypad;

import org.apache.commons.lang3.BooleanUtils;

public class WriteOffActivity extends AbstractActivity
{
    private Button parcelButton;
    private ListView itemsList;
    private TextView totalSummView;
    /**
     * Transactions that engineState.findPosition returns for the draft's commodity. The parcel
     * price dialog offers them, and the parcel button is enabled only when the list is non-empty.
     * The list is reset to null together with the draft.
     */
    private List<Transaction> balancePositions;
    private ScaledTextInput quantityInput;
    private MoneyTextInput priceInput;

    /**
     * Null means no commodity is selected; key handling, scan handling, the dialogs and both
     * refresh methods branch on it.
     */
    private WriteOffActivity.PositionDraft draft;
    private View.OnKeyListener keyListener;
    private View.OnClickListener clickListener;
    private InfoMessageDialog.OnCloseListener dialogListener;
    private Keypad keypad;
    private TextView greetingView;
    private TextView captionView;
    private TextView barcodeView;
    private TextView internalCodeView;
    private TextView groupView;
    private EditText quantityEdit;
    private EditText priceEdit;
    private TextView measureView;
    private EditText balanceEdit;
    private ViewGroup navigator;
    private Drawer drawer;
    private TextView totalQuantityView;

    public WriteOffActivity()
    {
        this.keyListener = null;
        this.clickListener = null;
        this.dialogListener = null;
        this.keypad = null;
        this.navigator = null;
        this.drawer = null;
        this.totalQuantityView = null;
        this.draft = null;
    }

    @Override
    protected void onPostInit()
    {
        // Clears session state for the other operation types while keeping the write-off document,
        // so positions added earlier stay listed. The totals, the commodity panel and the inputs
        // are then drawn from that state.
        this.sessionManager.resetExcept(OperationType.WRITE_OFF);
        this.refreshTotals();
        this.checkLogin();
        this.refreshInputs();
    }

    @Override
    protected BarcodeInputBase createController()
    {
        // Barcode and search input ends up in WriteOffSearchHandler.addCommodity, which turns
        // found commodities into drafts.
        return new WriteOffSearchHandler(this.engineState, this);
    }

    @Override
    protected void onBindControls()
    {
        // The listeners must exist before they are attached. keypad, parcelButton and navigator
        // are assigned in onCreateContent, so these calls depend on it having run.
        this.createListeners();
        this.keypad.setOnKeyListener(this.keyListener);
        this.parcelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                WriteOffActivity.this.showPriceDialog();
            }
        });
        // Tapping the navigator opens CommodityListActivity for a write-off pick; the choice comes
        // back through onActivityResult.
        this.navigator.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_write_off);
        // Finds every view the other methods use and wraps the price and quantity fields in input
        // objects; the rest of the class assumes these fields are set.
        this.keypad = (Keypad)this.findViewById(R.id.keypad);
        this.parcelButton = (Button)this.findViewById(R.id.button_parcel);
        this.navigator = (ViewGroup)this.findViewById(R.id.navigator);
        this.greetingView = (TextView)this.findViewById(R.id.text_greeting);
        this.captionView = (TextView)this.findViewById(R.id.text_caption);
        this.barcodeView = (TextView)this.findViewById(R.id.text_barcode);
        this.internalCodeView = (TextView)this.findViewById(R.id.text_internal_code);
        this.groupView = (TextView)this.findViewById(R.id.text_commodity_group);
        this.quantityEdit = (EditText)this.findViewById(R.id.edit_quantity);
        this.priceEdit = (EditText)this.findViewById(R.id.edit_price);
        this.measureView = (TextView)this.findViewById(R.id.text_measure);

        balanceEdit = (EditText)this.findViewById(R.id.edit_balance_quantity);

        this.drawer = (Drawer)this.findViewById(R.id.top_drawer);
        this.totalQuantityView = (TextView)this.findViewById(R.id.total_quantity);
        this.totalSummView = (TextView)this.findViewById(R.id.total_summ);
        this.itemsList = (ListView)this.findViewById(R.id.items);
        // The price input is bounded by zero and Limits.MAX_TOTAL. Its observer writes each change
        // into the current draft and does nothing while no draft exists.
        this.priceInput = new MoneyTextInput(this.priceEdit, BigDecimal.ZERO, Limits.MAX_TOTAL);
        this.priceInput.addObserver(new Observer()
        {
            public void update(Observable observable, Object data)
            {
                if (WriteOffActivity.this.draft != null)
                {
                    WriteOffActivity.this.draft.price = WriteOffActivity.this.priceInput.getDecimal();
                }

            }
        });
        // The tag links the EditText to its input wrapper, so keypad keys forwarded to the focused
        // view reach the wrapper's onKey.
        this.priceEdit.setTag(this.priceInput);
        // The quantity input is created with scale 3 and bounded by Limits.MAX_QUANTITY.
        // refreshInputs later replaces the scale with the draft's unit code.
        this.quantityInput = new ScaledTextInput(this.quantityEdit, BigDecimal.ZERO, 3, Limits.MAX_QUANTITY);
        this.quantityInput.addObserver(new Observer()
        {
            public void update(Observable observable, Object data)
            {
                if (WriteOffActivity.this.draft != null)
                {
                    WriteOffActivity.this.draft.quantity = WriteOffActivity.this.quantityInput.getDecimal();
                }

            }
        });
        this.quantityEdit.setTag(this.quantityInput);
    }

    protected void createListeners()
    {
        // After an info message closes, focus returns to the quantity field only while a draft is
        // being edited.
        this.dialogListener = new InfoMessageDialog.OnCloseListener()
        {
            public void onClosed()
            {
                if (WriteOffActivity.this.draft != null)
                {
                    WriteOffActivity.this.quantityEdit.requestFocus();
                }

            }
        };

        this.clickListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(WriteOffActivity.this, CommodityListActivity.class);
                CommodityListActivity.putOperationType(intent, OperationType.WRITE_OFF);
                WriteOffActivity.this.startActivityForResult(intent, WriteOffActivity.this.requestCodeFor(CommodityListActivity.class));
            }
        };

        this.keyListener = new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // The listener returns true for the key codes it handles and false for any other,
                // leaving those keys unconsumed.
                boolean res = true;

                switch(keyCode)
                {
                    // Key code -103 drops the current draft without adding it to the document.
                    case -103:
                    {
                        WriteOffActivity.this.cancelSelection();
                        break;
                    }
                    // Key code 66 tries to add the current draft to the document.
                    case 66:
                    {
                        WriteOffActivity.this.confirmPosition();
                        break;
                    }
                    default:
                    {
                        res = false;
                        break;
                    }
                    // digits, separators and backspace are typed into the focused input
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 55:
                    case 56:
                    case 67:
                    {
                        this.forwardKeyToFocused(event);
                        break;
                    }
                    // Key code 81 adds one to the quantity only for a draft whose unit code is 0.
                    // In every other case the key still counts as handled but changes nothing.
                    case 81:
                    {
                        if(WriteOffActivity.this.draft != null && WriteOffActivity.this.draft.commodity.getUnit().getCode() == 0)
                        {
                            WriteOffActivity.this.addQuantity(BigDecimal.ONE);
                        }
                        break;
                    }
                    // Key code 108 confirms the whole document, which first tries to confirm any
                    // pending draft.
                    case 108:
                    {
                        WriteOffActivity.this.confirmDocument();
                    }
                }

                return res;
            }

            private void forwardKeyToFocused(KeyEvent event)
            {
                // Keys reach the input through the focused view's tag. A focused view without a
                // TextInputBase tag, or no focused view at all, means the key is ignored.
                View focused = WriteOffActivity.this.getCurrentFocus();
                if (focused != null)
                {
                    Object tag = focused.getTag();
                    if (tag != null && tag instanceof TextInputBase) {
                        ((TextInputBase)tag).onKey(event);
                    }

                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.writeoff_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch(item.getItemId())
        {
            // The scan action calls refreshController; every other item goes to the base class.
            case R.id.action_scan:
                this.refreshController();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showPriceDialog()
    {
        // This dereferences the draft, so a draft must be selected. The dialog receives the
        // commodity's text and the balance positions. A chosen price replaces the draft's price
        // and redraws the panel and inputs, while a null price leaves everything unchanged.
        PriceFromParcelDialog dialog = new PriceFromParcelDialog(this, this.draft.commodity.toString(), this.balancePositions);
        dialog.setListener(new PriceFromParcelDialog.OnPriceChosenListener()
        {
            public void onPriceChosen(BigDecimal price)
            {
                if (price != null)
                {
                    WriteOffActivity.this.draft.price = price;
                    WriteOffActivity.this.checkLogin();
                    WriteOffActivity.this.refreshInputs();
                }

            }
        });
        dialog.show();
    }

    /**
     * Returns true only when a draft existed and passed canSell; that draft is then added to the
     * document and cleared. A failing draft stays selected, and the message tells a zero quantity
     * apart from one that exceeds the remaining balance. confirmDocument and the scan handler stop
     * when this returns false.
     */
    private boolean confirmPosition()
    {
        boolean result;
        if (this.draft == null) {
            result = false;
        } else if (this.draft.canSell()) {
            this.addPositionToDocument();
            this.clearDraft();
            result = true;
        } else {
            if (this.draft.quantity.compareTo(BigDecimal.ZERO) == 0) {
                (new InfoMessageDialog(this, this.getResources().getString(R.string.writeoff_a_msg_zero_quantity), this.dialogListener)).show();
            } else {
                (new InfoMessageDialog(this, this.getResources().getString(R.string.writeoff_a_msg_wrong_quantity), this.dialogListener)).show();
            }

            this.checkLogin();
            this.refreshInputs();
            result = false;
        }

        return result;
    }

    private void addPositionToDocument()
    {
        // The session manager receives the commodity's type, code, name, unit, alcohol attributes
        // and tare volume together with the draft's quantity, price and barcode. Clearing the
        // draft and redrawing totals afterwards shows the new item in the list and resets the
        // panel.
        this.sessionManager.addWriteOffItem(this.draft.commodity.getType(), this.draft.commodity.getCode(), this.draft.commodity.getName(), this.draft.commodity.getUnit(), this.draft.quantity, this.draft.price, this.draft.barcode, this.draft.commodity.getAlcoholByVolume(), this.draft.commodity.getAlcoholProductKindCode(), this.draft.commodity.getTareVolume());
        this.clearDraft();
        this.checkLogin();
        this.refreshTotals();
    }

    /**
     * Accepts a draft only if validatePosition allows it and the commodity's stock quantity is
     * above zero. The draft then becomes current, its balance positions are loaded and focus moves
     * to the quantity field. For example, a commodity with stock 0 only shows the zero-balance
     * message naming it, and the draft field is not changed.
     */
    private void onInject(WriteOffActivity.PositionDraft position)
    {
        if(this.validatePosition(position) == true)
        {
            boolean hasBalance = position.commodity.getQuantity().compareTo(BigDecimal.ZERO) > 0;

            if(hasBalance)
            {
                this.draft = position;
                this.balancePositions = this.ensureReady();
                this.checkLogin();
                this.refreshInputs();
                this.quantityEdit.requestFocus();
            }
            else
            {
                String message = String.format(this.getResources().getString(R.string.writeoff_a_msg_zero_balance), new Object[]{position.commodity.getName()});
                this.showMessage(message);
            }
        }
    }

    private boolean validatePosition(WriteOffActivity.PositionDraft position)
    {
        boolean valid = true;

        // With EGAIS commodity linking off, every position passes.
        if(AppSettings.getInstance().isLinkEgaisCommodity() != true)
            return  valid;

        // alcohol may not be written off here when EGAIS commodity linking is on
        if(position.commodity != null
                && (position.commodity.getType() == CommodityType.ALCOHOL_MARKED
                || position.commodity.getType() == CommodityType.ALCOHOL_NOT_MARKED))
        {
            valid = false;
            showMessageById(R.string.accept_a_msg_adding_alco_commodities_forbidden);
        }

        return valid;
    }

    private void addQuantity(BigDecimal amount) {
        // QuantityMath performs the addition on the draft, and refreshInputs shows the new value.
        // For example, a quantity of 2 plus one scan becomes 3.
        this.draft.quantity = QuantityMath.addQuantity(this.draft.quantity, amount);
        this.refreshInputs();
    }

    /**
     * Dropping the draft also drops its balance positions and resets the inputs to their
     * placeholders. Callers that need the panel redrawn call checkLogin afterwards.
     */
    private void clearDraft() {
        this.draft = null;
        this.balancePositions = null;
        this.refreshInputs();
    }

    private void cancelSelection() {
        this.clearDraft();
        this.checkLogin();
    }

    private void confirmDocument()
    {
        // A pending draft must be confirmed first. If it fails its checks, the confirmation screen
        // is not opened and the draft stays selected for correction.
        if(this.draft != null && this.confirmPosition() == false)
        {
            return;
        }

        // Only a document with at least one item goes on to confirmation; an empty one shows a
        // message instead.
        if(this.sessionManager.getWriteOffCount() > 0)
        {
            Intent intent = new Intent(this, WriteOffConfirmationActivity.class);
            this.startActivityForResult(intent, this.requestCodeFor(WriteOffConfirmationActivity.class));
        }
        else
        {
            this.showMessage(this.getResources().getString(R.string.writeoff_a_msg_no_positions));
        }

    }

    private List<Transaction> ensureReady() {
        // Returns null when there is no draft; otherwise the lookup uses the commodity id.
        return this.draft == null?null:this.engineState.findPosition(this.draft.commodity.getId().longValue());
    }

    /**
     * Redraws the commodity panel from the draft. With a draft it fills in the name, optional
     * barcode, internal code, group, unit and remaining balance and styles both fields as
     * editable. Without one it blanks them and shows the greeting. The keypad mode comes from two
     * facts, whether a draft exists and whether the document is non-empty, which gives four modes.
     * Function button 1 is enabled only when there is a draft.
     */
    private void checkLogin() {
        if(this.draft != null) {
            this.greetingView.setVisibility(4);
            this.parcelButton.setVisibility(0);
            this.parcelButton.setEnabled(this.balancePositions != null && !this.balancePositions.isEmpty());
            this.captionView.setText(this.draft.commodity.getName());
            String barcode = null;
            // The barcode row is shown only for drafts that came from a scan. Drafts picked from
            // the commodity list carry a null barcode, which hides the row.
            if(this.draft.barcode != null) {
                barcode = this.draft.barcode;
            }

            if(barcode != null) {
                String barcodeText = this.getString(R.string.writeoff_a_barcode, new Object[]{barcode});
                this.barcodeView.setText(barcodeText);
                this.barcodeView.setVisibility(0);
            } else {
                this.barcodeView.setVisibility(8);
            }

            this.internalCodeView.setText(this.getString(R.string.writeoff_a_nav_internal_code, new Object[]{this.draft.commodity.getCode()}));
            // The group is looked up by getParentId(). If none is found, an empty gray label is
            // shown.
            Commodity group = CommodityManager.findById(this.draft.commodity.getParentId(), true);
            if(group != null) {
                this.groupView.setTextColor(-16777216);
                this.groupView.setText(this.getString(R.string.writeoff_a_commodity_group, new Object[]{group.toString()}));
            } else {
                this.groupView.setTextColor(-7829368);
                this.groupView.setText(this.getString(R.string.writeoff_a_commodity_group, new Object[]{""}));
            }

            Unit unit = this.draft.commodity.getUnit();
            this.quantityEdit.setGravity(8388613);
            this.quantityEdit.setBackgroundResource(R.drawable.textfield_background);
            this.quantityEdit.setTextColor(-16777216);
            this.measureView.setVisibility(0);
            this.measureView.setText(unit.getName());
            this.priceEdit.setGravity(8388613);
            this.priceEdit.setTextColor(-16777216);
            this.priceEdit.setBackgroundResource(R.drawable.textfield_background);
            this.priceEdit.setFocusable(true);
            this.priceEdit.setFocusableInTouchMode(true);


            this.balanceEdit.setTextColor(-16777216);
            // The balance line shows availableBalance, formatted with the unit code as its scale,
            // followed by the unit name. For stock 10 with 4 already in the document it shows 6.
            this.balanceEdit.setText(this.getString(R.string.writeoff_a_balance, new Object[]{MoneyFormatter.formatDecimal(this.draft.availableBalance(), unit.getCode()), unit.getName()}));

            if(this.sessionManager.getWriteOffCount() > 0) {
                this.keypad.setMode(Keypad.KeypadMode.WRITE_OFF_CURRENT_BASKET);
            } else {
                this.keypad.setMode(Keypad.KeypadMode.WRITE_OFF_CURRENT);
            }

            this.keypad.getFunctionButton1().setEnabled(true);
        } else {
            this.greetingView.setVisibility(0);
            this.parcelButton.setVisibility(4);
            this.captionView.setText("");
            this.barcodeView.setVisibility(8);
            this.internalCodeView.setText("");
            this.groupView.setText("");
            this.quantityEdit.setGravity(8388611);
            this.quantityEdit.setTextColor(-7829368);
            this.quantityEdit.setBackgroundDrawable(null);
            this.measureView.setVisibility(4);
            this.priceEdit.setGravity(8388611);
            this.priceEdit.setTextColor(-7829368);
            this.priceEdit.setBackgroundDrawable(null);

            this.balanceEdit.setText(R.string.writeoff_a_none);
            this.balanceEdit.setTextColor(-7829368);

            if(this.sessionManager.getWriteOffCount() > 0) {
                this.keypad.setMode(Keypad.KeypadMode.WRITE_OFF_NOCURRENT_BASKET);
            } else {
                this.keypad.setMode(Keypad.KeypadMode.WRITE_OFF_NOCURRENT);
            }

            this.keypad.getFunctionButton1().setEnabled(false);
        }

    }

    /**
     * Sums the total of every write-off item with MoneyMath, shows the item count taken from
     * getWriteOffCount and that sum, and rebuilds the list adapter. With no items the drawer is
     * closed and set to zombie. Otherwise zombie mode is turned off without changing whether the
     * drawer is open.
     */
    private void refreshTotals() {
        List<SalePosition> positions = this.sessionManager.getWriteOffItems();
        BigDecimal total = BigDecimal.ZERO;

        for(SalePosition position : positions) {
            total = MoneyMath.add(total, position.getTotalSum());
        }

        this.totalQuantityView.setText(Html.fromHtml(this.getString(R.string.writeoff_a_total_quantity_html, new Object[]{Integer.toString(this.sessionManager.getWriteOffCount())})));
        this.totalSummView.setText(Html.fromHtml(this.getString(R.string.return_a_total_summ_html, new Object[]{MoneyFormatter.formatGroupedCents(total)})));
        this.itemsList.setAdapter(new WriteOffActivity.WriteOffItemsAdapter(this, positions));
        if(positions.size() == 0) {
            this.drawer.setOpen(false, false);
            this.drawer.setZombie(true);
        } else {
            this.drawer.setZombie(false);
        }

    }

    private void refreshInputs() {
        if(this.draft == null) {
            this.quantityInput.setValue(BigDecimal.ZERO);
            this.priceInput.setValue(BigDecimal.ZERO);
            this.quantityEdit.clearFocus();
            this.quantityEdit.setText(R.string.writeoff_a_none);
            this.priceEdit.clearFocus();
            this.priceEdit.setText(R.string.writeoff_a_none);
        } else {
            // The draft's unit code becomes the quantity input's scale, replacing the 3 given at
            // construction, so code 0 goes together with the whole-unit default of 1.
            this.quantityInput.setScale(this.draft.commodity.getUnit().getCode());
            this.quantityInput.setValue(this.draft.quantity);
            this.priceInput.setValue(this.draft.price);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of -1 from the commodity list carries codes, and only the first is used.
        // Unknown codes and groups are ignored, and the draft made here has no barcode.
        if(requestCode == this.requestCodeFor(CommodityListActivity.class) && resultCode == -1) {
            List<String> codes = CommodityListActivity.getCommodityCodes(data);
            if(codes != null && !codes.isEmpty()) {
                Commodity commodity = CommodityManager.findByCode(codes.get(0), false);
                if(commodity != null && !commodity.isGroup()) {
                    this.onInject(new WriteOffActivity.PositionDraft(commodity, null));
                }
            }
        } else if(requestCode == this.requestCodeFor(WriteOffConfirmationActivity.class) && resultCode == -1) {
            // A result code of -1 from the confirmation screen passes -1 back to this screen's
            // caller and closes it.
            this.setResult(-1, new Intent());
            this.finish();
        }

    }

    @Override
    protected boolean isEditMode() {
        return this.performOperation(UserRight.COMMODITIES_OPERATIONS_WRITE_OFF);
    }

    @Override
    public void onBackPressed() {
        // With no items, back leaves at once. Otherwise the user must confirm clearing the
        // document before leaving, and declining keeps everything.
        if(this.sessionManager.getWriteOffCount() == 0) {
            super.onBackPressed();
        } else {
            ConfirmDialog.ConfirmCallback callback = new ConfirmDialog.ConfirmCallback() {
                public void onResult(Boolean confirmed) {
                    if(BooleanUtils.isTrue(confirmed)) {
                        WriteOffActivity.this.sessionManager.clearWriteOff();
                        WriteOffActivity.super.onBackPressed();
                    }
                }
            };
            ConfirmDialog dialog = new ConfirmDialog(this,
                    this.getString(R.string.dlg_clear_document_description), this.getString(R.string.dlg_clear_document_header),
                    callback);
            dialog.setPositiveText(this.getString(R.string.dlg_clear_document_positive_btn_text));
            dialog.setPositiveTextColor(this.getResources().getColor(R.color.dialog_button_textcolor_red));
            dialog.setNegativeText(this.getString(R.string.dlg_clear_document_negative_btn_text));
            dialog.show();
        }

    }

    class WriteOffSearchHandler extends CommodityHandler {
        public WriteOffSearchHandler(EngineFacade engine, ActivityHost host) {
            super(engine, host, false, false);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo productInfo) {
            boolean handled = true;
            if(commodity.isGroup()) {
                handled = false;
            } else {
                if(WriteOffActivity.this.draft != null) {
                    // the same commodity scanned again adds to the current position
                    if(WriteOffActivity.this.draft.commodity.getId().equals(commodity.getId())) {
                        if(productInfo != null) {
                            // A scanned label's sum is added only if checkPrecision accepts it for
                            // this commodity. Without a label, only unit code 0 gets one added, so
                            // another scan of any other item changes nothing.
                            if(this.checkPrecision(WriteOffActivity.this.draft.commodity, productInfo.getSum())) {
                                WriteOffActivity.this.addQuantity(productInfo.getSum());
                            }
                        } else if(WriteOffActivity.this.draft.commodity.getUnit().getCode() == 0) {
                            WriteOffActivity.this.addQuantity(BigDecimal.ONE);
                        }

                        return true;
                    }

                    // A different commodity first confirms the pending draft. If that fails, the
                    // new commodity is dropped and the old draft stays.
                    if(!WriteOffActivity.this.confirmPosition()) {
                        return false;
                    }
                }

                WriteOffActivity.PositionDraft position = WriteOffActivity.this.new PositionDraft(commodity, barcode);
                // A label sum replaces the unit-based starting quantity. A sum that fails
                // checkPrecision drops the scan.
                if(productInfo != null) {
                    if(!this.checkPrecision(commodity, productInfo.getSum())) {
                        return true;
                    }

                    position.quantity = productInfo.getSum();
                }

                // onInject still applies the EGAIS alcohol and stock checks before the draft
                // becomes current.
                WriteOffActivity.this.onInject(position);
            }

            return handled;
        }

        @Override
        protected void launchForResult(Intent intent, int requestCode) {
            WriteOffActivity.this.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Position being edited before it is added to the write-off document.
     */
    private class PositionDraft {
        private Commodity commodity;
        public String barcode;
        public BigDecimal quantity;
        public BigDecimal price;

        /**
         * New drafts start at quantity 1 when the unit code is 0 or below and at 0 for any code
         * above 0, so such items need a quantity entered. The price starts at zero.
         */
        PositionDraft(Commodity commodity, String barcode) {
            this.commodity = null;
            this.barcode = null;
            this.quantity = BigDecimal.ZERO;
            this.price = BigDecimal.ZERO;
            this.commodity = commodity;
            this.barcode = barcode;
            this.quantity = commodity.getUnit().getCode() > 0?BigDecimal.ZERO:BigDecimal.ONE;
        }

        /**
         * True when the quantity is above zero and, together with what the document already holds
         * for this commodity code, does not exceed the commodity's stock. Example: with stock 10
         * and 4 in the document, 6 passes but 7 fails, since 4 + 7 = 11.
         */
        public boolean canSell()
        {
            return this.quantity.compareTo(BigDecimal.ZERO) > 0 && QuantityMath.addQuantity(this.quantity, WriteOffActivity.this.sessionManager.getWriteOffSumByCode(this.commodity.getCode())).compareTo(this.commodity.getQuantity()) <= 0;
        }

        /**
         * Stock minus the quantity the document already holds for the same commodity code, which
         * is the margin canSell tests against.
         */
        public BigDecimal availableBalance() {
            return QuantityMath.subtractQuantity(this.commodity.getQuantity(), WriteOffActivity.this.sessionManager.getWriteOffSumByCode(this.commodity.getCode()));
        }
    }

    private class WriteOffItemsAdapter extends ReceiptItemAdapter {
        public WriteOffItemsAdapter(Context context, List<SalePosition> positions) {
            super(context, positions, false);
        }

        @Override
        protected void onDeleteClick(final int index) {
            SalePosition position = WriteOffActivity.this.sessionManager.getWriteOffItem(index);
            YesNoDialog dialog = new YesNoDialog(WriteOffActivity.this, WriteOffActivity.this.getString(R.string.writeoff_a_msg_ask_item_delete, new Object[]{position.getUnitName()}), new YesNoDialog.ResultCallback() {
                public void onResult(Boolean confirmed) {
                    if(BooleanUtils.isTrue(confirmed)) {
                        WriteOffActivity.this.sessionManager.removeWriteOffItem(index);
                        WriteOffActivity.this.checkLogin();
                    }

                    WriteOffActivity.this.refreshTotals();
                }
            });
            dialog.show();
        }
    }
}
