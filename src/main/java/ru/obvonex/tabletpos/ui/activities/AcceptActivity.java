/*
 * Runs a goods-acceptance screen. A scanned or picked commodity becomes the open DocumentLine in
 * currentLine. Its price and quantity are typed on the on-screen keypad, and the line is then
 * committed into the accept items held by sessionManager. CommodityInput turns scans into lines,
 * and the keypad listener sends digits to the focused editor by reading the view's tag. ENTER,
 * START and a special key commit, confirm or discard the line. updateViews draws currentLine,
 * ensureReady syncs the two editors and focus with it, and updateTotals redraws the committed list
 * and sum. A RESULT_OK from the confirmation screen finishes this activity with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities;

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
import ru.obvonex.tabletpos.ui.adapter.ReceiptItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;
import ru.obvonex.tabletpos.ui.input.view.MoneyTextInput;
import ru.obvonex.tabletpos.ui.input.view.ScaledTextInput;
import ru.obvonex.tabletpos.ui.input.view.TextInputBase;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.Keypad;

import org.apache.commons.lang3.BooleanUtils;

public class AcceptActivity extends AbstractActivity {
    /**
     * Bound to priceInView. Its observer copies each change into currentLine.price, and
     * ensureReady writes the line's price back into it.
     */
    private MoneyTextInput priceEditor;
    /**
     * Bound to quantityView. Its scale is reset from the current commodity's unit code in
     * ensureReady before each value is shown.
     */
    private ScaledTextInput quantityEditor;

    //подробности о текущей операции
    private DocumentLine currentLine = null;


    //#region Представления UI

    private Keypad keypad = null;
    /**
     * Tapping it opens the commodity list through clickListener. The chosen code becomes a new
     * line in onActivityResult.
     */
    private ViewGroup navigator = null;

    private TextView greetingView;
    private TextView captionView;
    private TextView barcodeView;
    private TextView internalCodeView;
    private TextView commodityGroupView;
    /**
     * Visible only while a line is open. isEditMode enables it only when the user has the
     * commodity edit right.
     */
    private Button editButton;

    private EditText priceInView = null;
    private EditText quantityView = null;

    /**
     * Shows the unit name of the open line and is hidden when there is none.
     */
    private TextView measureView = null;

    /**
     * Shows DocumentLine.getBalance with the unit name, or the no-data text.
     */
    private EditText balanceView = null;

    /**
     * Shows the commodity's salePrice, not the price being entered in priceInView.
     */
    private EditText priceOutView = null;

    /**
     * Holds the committed items list. updateTotals closes it and sets it to zombie while the
     * document is empty.
     */
    private Drawer drawer = null;
    private ListView itemsList;

    private TextView totalQuantityView;
    private TextView totalSumView;
    //#endregion

    @Override
    protected void onBindControls() {
        // обработчики интерфейса
        createListeners();
        // createListeners must run first, because keyListener and clickListener stay null until it
        // assigns them.
        keypad.setOnKeyListener(keyListener);

        //редактировать товар
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Does nothing without an open line. Otherwise it opens the commodity editor for the
            // line's code.
            checkLogin();
                            }});

        //тап по окну с выбором товара
        navigator.setOnClickListener(clickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accept_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        switch (item.getItemId()) {
            // The scan menu item only calls refreshController. Its result is not tracked here.
            case R.id.action_scan:
                this.refreshController();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    @Override
    protected void onPostInit() {
        // Session state is reset except for the ACCEPT operation before totals and views are drawn
        // from it. ensureReady then puts the editors into their empty state because no line is
        // open yet.
        sessionManager.resetExcept(OperationType.ACCEPT);

        updateTotals();
        updateViews();
        ensureReady();
    }

    @Override
    protected BarcodeInputBase createController() {
        // Making the controller a CommodityInput routes every resolved scan into addCommodity
        // below.
        return new CommodityInput(engineState, this);
    }

    /**
     * Barcode handler for this screen. addCommodity returns false only for groups; every other
     * path returns true, including scans that end up dropped.
     */
    class CommodityInput extends CommodityHandler {
        //#region Констуркторы

        public CommodityInput(EngineFacade engine, ActivityHost host) {
            super(engine, host);
        }
        //#endregion Констуркторы

        //#region Переопределяемые методы

        @Override
        protected boolean addCommodity(Commodity commodity, String barcode, ProductInfo productInfo) {
            // A group can never become a document line.
            if (commodity.isGroup()) {
                return false;
            }

            // Rescanning the same commodity adds to the open line. A label with ProductInfo adds
            // its getSum() when checkPrecision accepts it, so 0.500 followed by 0.250 gives 0.750.
            // A rejected sum is dropped, but the scan still counts as handled.
            if (currentLine != null) {
                if (currentLine.commodity.getId().equals(commodity.getId())) {
                    //допускаем сложение тоько если сканируем тот же товар
                    if (productInfo != null) {
                        if (checkPrecision(currentLine.commodity, productInfo.getSum())) {
                            addQuantity(productInfo.getSum());
                        }
                        return true;
                    }

                    //если на вход пришел штучный товар - увеличиваем количество.
                    //иначе считаем, что это повторное считывание той же этикетки и ничего не делаем
                    if (currentLine.commodity.getUnit().getCode() == 0) {
                        addQuantity(BigDecimal.ONE);
                    }

                    return true;
                } else {
                    //надо принудительно сохранить текущую запись
                    if (!addCurrentLine()) {
                        return true;
                    }
                }
            }

            // The new line starts at quantity 1 for unit code 0 and at 0 otherwise. A label's sum
            // replaces that value.
            final DocumentLine documentLine = new DocumentLine(commodity, barcode);

            if (productInfo != null) {
                // A failed precision check opens nothing. If the previous line was just committed,
                // currentLine stays null.
                if (!checkPrecision(commodity, productInfo.getSum())) {
                    return true;
                }
                documentLine.quantity = productInfo.getSum();
            }
            // performOperation can still refuse the line, for example an alcohol commodity when
            // the EGAIS link setting is on.
            performOperation(documentLine);

            return true;
        }

        @Override
        protected void launchForResult(Intent intentEdit, int requestCode) {
            // Results of the launched activity arrive in this activity's onActivityResult.
            AcceptActivity.this.startActivityForResult(intentEdit, requestCode);
        }

        //#endregion Переопределяемые методы
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The views are looked up before the editors are built, because both editors wrap
        // priceInView and quantityView.
        setContentView(R.layout.activity_accept);

        keypad = (Keypad) findViewById(R.id.keypad);
        navigator = (ViewGroup) findViewById(R.id.navigator);

        greetingView = (TextView) findViewById(R.id.text_greeting);
        captionView = (TextView) findViewById(R.id.text_caption);
        barcodeView = (TextView) findViewById(R.id.text_barcode);
        internalCodeView = (TextView) findViewById(R.id.text_internal_code);
        commodityGroupView = (TextView) findViewById(R.id.text_commodity_group);
        editButton = (Button) findViewById(R.id.button_edit);

        priceInView = (EditText) findViewById(R.id.edit_price_in);
        quantityView = (EditText) findViewById(R.id.edit_quantity);

        balanceView = (EditText)findViewById(R.id.edit_balance_quantity);

        measureView = (TextView) findViewById(R.id.text_measure);

        priceOutView = (EditText) findViewById(R.id.edit_price_out);

        drawer = (Drawer) findViewById(R.id.top_drawer);
        itemsList = (ListView) findViewById(R.id.items);

        totalQuantityView = (TextView) findViewById(R.id.total_quantity);
        totalSumView = (TextView) findViewById(R.id.total_summ);

        // Price input is limited to the range from zero to Limits.MAX_TOTAL.
        priceEditor = new MoneyTextInput(priceInView, BigDecimal.ZERO, Limits.MAX_TOTAL);
        // Typed values reach the line only through this observer. With no open line a change is
        // ignored.
        priceEditor.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (currentLine != null) {
                    currentLine.price = priceEditor.getDecimal();
                }
            }
        });
        // forwardToFocused finds the editor for a focused view through this tag.
        priceInView.setTag(priceEditor);

        // Scale 3 is a placeholder. ensureReady sets the scale from the commodity's unit code
        // before any value is shown.
        quantityEditor = new ScaledTextInput(quantityView, BigDecimal.ZERO, 3/*adjusted later*/, Limits.MAX_QUANTITY);
        quantityEditor.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (currentLine != null) {
                    currentLine.quantity = quantityEditor.getDecimal();
                }
            }
        });
        quantityView.setTag(quantityEditor);
    }

    //#region Обработчики
    private View.OnKeyListener keyListener = null;
    private View.OnClickListener clickListener = null;
    protected void createListeners() {
        // The list opens in ACCEPT mode. Its result replaces the open line without committing it.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcceptActivity.this, CommodityListActivity.class);
                CommodityListActivity.putOperationType(intent, OperationType.ACCEPT);
                startActivityForResult(intent, requestCodeFor(CommodityListActivity.class));
            }
        };

        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Keys are treated as handled by default. The default branch returns false so that
                // other keys keep their normal handling.
                boolean handled = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_PERIOD:
                    case KeyEvent.KEYCODE_COMMA:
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
                    case KeyEvent.KEYCODE_DEL:
                        // Digits, separators and delete go to the editor of the focused view, and
                        // are lost if focus is not on an editor.
                        forwardToFocused(event);
                        break;
                    //
                    case KeyEvent.KEYCODE_ENTER:
                        // updateViews runs even when the commit is refused, so the screen always
                        // matches currentLine.
                        if (currentLine != null) {
                            addCurrentLine();
                        }
                        updateViews();
                        break;
                    //
                    case KeyEvent.KEYCODE_BUTTON_START:
                        // START commits the open line and moves to confirmation, as described in
                        // openConfirmation.
                        openConfirmation();
                        break;
                    //
                    case -103://специальный код клавиатуры
                        showFixDialog();
                        break;
                    //
                    case KeyEvent.KEYCODE_PLUS:
                        // Matches the PLUS keypad button, which updateViews enables only for unit
                        // code 0.
                        if (currentLine != null && currentLine.commodity.getUnit().getCode() == 0)
                            addQuantity(BigDecimal.ONE);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }

            // Only views whose tag is a TextInputBase receive keys. Here these are priceInView and
            // quantityView.
            private void forwardToFocused(KeyEvent event) {
                View v = getCurrentFocus();
                if (v != null) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof TextInputBase) {
                        TextInputBase in = (TextInputBase) tag;
                        in.onKey(event);
                    }
                }
            }
        };
    }
    //#endregion

    //добавляет редактируемую позицию к списку
    private boolean addCurrentLine() {
        if (currentLine.price.compareTo(BigDecimal.ZERO) == 0) {
            showMessageById(R.string.accept_a_msg_need_input_price);
            priceInView.requestFocus();
            return false;
        }

        if (currentLine.quantity.compareTo(BigDecimal.ZERO) == 0) {
            showMessageById(R.string.accept_a_msg_need_input_quantity);
            quantityView.requestFocus();
            return false;
        }

        sessionManager.addAcceptItem(
                currentLine.commodity.getType(),
                currentLine.commodity.getCode(),
                currentLine.commodity.getName(),
                currentLine.commodity.getUnit(),
                currentLine.quantity,
                currentLine.price,
                currentLine.barcode,
                currentLine.commodity.getAlcoholByVolume(),
                currentLine.commodity.getAlcoholProductKindCode(),
                currentLine.commodity.getTareVolume());
        // The line is cleared before updateViews and updateTotals, so both draw the empty state
        // and the list that now holds the new item.
        clearCurrentLine();

        updateViews();
        updateTotals();

        return true;
    }

    //сбрасывает информацию о текущей записи
    private void clearCurrentLine(){
        currentLine = null;

        // Clearing focus stops keypad digits from reaching a field. ensureReady then zeroes both
        // editors and makes the fields unfocusable.
        View v = getCurrentFocus();
        if (v!= null) {
            v.clearFocus();
        }

        ensureReady();
    }

    //запускает товарную операцию для найденного или пустого объекта
    private void performOperation(DocumentLine documentLine) {
        // A refused line leaves currentLine and the views untouched.
        if (!canAddLine(documentLine)) {
            return;
        }

        // oldLine is kept only to detect a change of commodity for the price prompt below.
        DocumentLine oldLine = currentLine;
        currentLine = documentLine;

        //если новая строка товарная
        if (currentLine.commodity != null) {
            //если документ содержит такой кодовый номер
            int found = sessionManager.getAcceptCountByCode(currentLine.commodity.getCode());
            // A result other than -1 means the code is already in the document. Its price is then
            // reused and entry starts at quantity; otherwise entry starts at price.
            if (found != -1) {
                //получить из существующей записи цену и перейти к вводу количества
                SalePosition p = sessionManager.getAcceptItem(found);
                currentLine.price = p.getPrice();
                quantityView.requestFocus();
            } else {
                priceInView.requestFocus();
            }
        } else {
            priceInView.requestFocus();
        }

        // The views and editors are refreshed before the prompt so that the new line is already
        // shown behind it.
        updateViews();
        ensureReady();

        //если поменяли товар - предлагаем ввести цену?
        if (currentLine != null && currentLine.commodity != null
                && (oldLine == null || !currentLine.commodity.equals(oldLine.commodity))) {
            //проверяем, если ввод цены разрешён и не разрешено использовать цену из записи
            if (!currentLine.isLocked() && currentLine.commodity.getCostPrice().signum() != 0) {
                askUseInputPrice(currentLine.commodity);
            }
        }
    }

    /**
     * Both alcohol types are refused only while the EGAIS link setting is on. Every other line
     * passes.
     */
    private boolean canAddLine(DocumentLine documentLine) {
        //проверяем на признак алкоголя
        if (AppSettings.getInstance().isLinkEgaisCommodity()
                && documentLine.commodity != null
                && (documentLine.commodity.getType() == CommodityType.ALCOHOL_MARKED || documentLine.commodity.getType() == CommodityType.ALCOHOL_NOT_MARKED)) {
            showMessageById(R.string.accept_a_msg_adding_alco_commodities_forbidden);
            return false;
        }

        return true;
    }

    //заменить информацию о товаре и выполнить операцию приёмки
    private void applyCommodity(Commodity commodity) {
        // Callers must have an open line. The commodity field is set directly, which skips
        // setCommodity's salePrice update, so onActivityResult sets salePrice before calling this.
        currentLine.commodity = commodity;
        BigDecimal totalQuantity = BigDecimal.ZERO;
        //если документ содержит такой кодовый номер
        if (sessionManager.getAcceptCountByCode(currentLine.commodity.getCode()) != -1) {
            sessionManager.addAcceptItem(
                    currentLine.commodity.getType(),
                    currentLine.commodity.getCode(),
                    currentLine.commodity.getName(),
                    currentLine.commodity.getUnit(),
                    totalQuantity,
                    currentLine.price,
                    currentLine.barcode,
                    currentLine.commodity.getAlcoholByVolume(),
                    currentLine.commodity.getAlcoholProductKindCode(),
                    currentLine.commodity.getTareVolume()
            );
        }

        updateViews();
        ensureReady();
        updateTotals();
    }

    /**
     * A refused commit keeps the user on this screen with the line open. The confirmation screen
     * opens only when at least one item is committed.
     */
    private void openConfirmation() {
        if (currentLine != null) {
            if (!addCurrentLine()) {
                return;
            }
        }

        if (sessionManager.getAcceptCount() > 0) {
            startActivityForResult(new Intent(this, AcceptConfirmationActivity.class), requestCodeFor(AcceptConfirmationActivity.class));
        } else {
            showMessageById(R.string.accept_a_msg_need_at_least_one);
        }
    }

    private void showFixDialog() {
        // Without the identical-barcode setting, or when controller.getValue() is null, this key
        // simply discards the open line.
        if (!AppSettings.getInstance().isIdenticalBarcodeEnabled() || controller.getValue() == null) {
            clearCurrentLine();
            updateViews();
            return;
        }

        // With the setting on and a controller value present but no open line, the key does
        // nothing.
        if (currentLine == null) {
            return;
        }

        // Option 0 discards the open line. Option 1 opens the commodity list, and the picked
        // commodity replaces the line in onActivityResult.
        new ItemPickerDialog<>(this, getString(R.string.accept_a_msg_what_to_fix)
                , new String[]{
                getString(R.string.accept_a_msg_do_not_add_new_items_it_is_an_error),
                getString(R.string.accept_a_msg_this_is_different_commodity)
                }
                , new ListSelectDialog.ResultListener() {

            @Override
            public void onSelected(Integer val) {
                // A null selection changes nothing.
                if (val != null && val.intValue() == 0) {
                    clearCurrentLine();
                    updateViews();
                }
                if (val != null && val.intValue() == 1) {
                    //ищем по номеру
                    Intent intent = new Intent(AcceptActivity.this, CommodityListActivity.class);
                    CommodityListActivity.putOperationType(intent, OperationType.ACCEPT);
                    startActivityForResult(intent, requestCodeFor(CommodityListActivity.class));
                }

            }
        }).show(null);
    }

    /**
     * Draws either the open line or the empty placeholder state. Editor values and focusability
     * are left to ensureReady.
     */
    private void updateViews() {
        if (currentLine != null) {
            greetingView.setVisibility(View.INVISIBLE);

            captionView.setText(currentLine.commodity.getName());

            if (currentLine.barcode != null) {
                barcodeView.setText(getString(R.string.accept_a_nav_barcode, currentLine.barcode));
                barcodeView.setVisibility(View.VISIBLE);
            } else {
                barcodeView.setVisibility(View.GONE);
            }

            internalCodeView.setText(getString(R.string.accept_a_nav_internal_code, new Object[]{currentLine.commodity.getCode()}));

            // When no parent group is found, an empty group name is shown in the not-important
            // text style.
            Commodity commodityGroup = CommodityManager.findById(currentLine.commodity.getParentId(), true);
            if (commodityGroup != null) {
                commodityGroupView.setTextAppearance(this, R.style.TextView);
                commodityGroupView.setText(getString(R.string.accept_a_nav_commodity_group, commodityGroup.getName()));
            } else {
                commodityGroupView.setTextAppearance(this, R.style.TextView_NotImportant);
                commodityGroupView.setText(getString(R.string.accept_a_nav_commodity_group, ""));
            }

            quantityView.setGravity(Gravity.END);
            quantityView.setBackgroundResource(R.drawable.textfield_background);
            quantityView.setTextColor(Color.BLACK);

            measureView.setVisibility(View.VISIBLE);
            measureView.setText(currentLine.commodity.getUnit().getName());

            priceInView.setTextColor(Color.BLACK);

            //если цену нельзя вводить - вписывать её в само окно
            if (currentLine.isLocked()) {
                priceInView.setGravity(Gravity.START);
                priceInView.setBackgroundDrawable(null);
            } else {
                priceInView.setGravity(Gravity.END);
                priceInView.setBackgroundResource(R.drawable.textfield_background);
            }

            // priceOutView shows the commodity's salePrice, while the entered price lives in
            // priceInView.
            priceOutView.setText(MoneyFormatter.formatGroupedCents(currentLine.salePrice));
            priceOutView.setTextColor(Color.BLACK);
            priceOutView.setFocusable(true);
            priceOutView.setFocusableInTouchMode(true);

            Unit u = currentLine.commodity.getUnit();
            balanceView.setTextColor(Color.BLACK);
            // The balance is formatted using the unit code as the format argument, so its decimals
            // follow the unit.
            balanceView.setText(getString(
                    R.string.accept_a_balance,
                    MoneyFormatter.formatDecimal(currentLine.getBalance(), u.getCode()),
                    currentLine.commodity.getUnit().getName()
                    ));

            // PLUS is enabled only for unit code 0, the same condition the PLUS key checks.
            keypad.applyModes(
                    Keypad.Button1Action.RESET  , true,
                    Keypad.Button2Action.PLUS   , currentLine.commodity.getUnit().getCode() == 0,
                    Keypad.Button3Action.ENTER  , true,
                    Keypad.Button4Action.START  , true);
            keypad.getFunctionButton1().setEnabled(true);
        } else {
            greetingView.setVisibility(View.VISIBLE);
            captionView.setText("");
            barcodeView.setVisibility(View.GONE);
            internalCodeView.setText("");
            commodityGroupView.setText("");

            quantityView.setGravity(Gravity.START);
            quantityView.setTextColor(Color.GRAY);
            quantityView.setBackgroundDrawable(null);

            measureView.setVisibility(View.INVISIBLE);

            priceInView.setGravity(Gravity.START);
            priceInView.setTextColor(Color.GRAY);
            priceInView.setBackgroundDrawable(null);

            priceOutView.setText(R.string.accept_a_no_data);
            priceOutView.setTextColor(Color.GRAY);

            balanceView.setText(R.string.accept_a_no_data);
            balanceView.setTextColor(Color.GRAY);

            // With no open line, PLUS and ENTER are off, and START is on only when the document
            // has committed items.
            keypad.applyModes(
                    Keypad.Button1Action.RESET  , true,
                    Keypad.Button2Action.PLUS   , false,
                    Keypad.Button3Action.ENTER  , false,
                    Keypad.Button4Action.START  , sessionManager.getAcceptCount() > 0);
            keypad.getFunctionButton1().setEnabled(false);
        }

        editButton.setVisibility(currentLine == null ? View.GONE : View.VISIBLE);
    }

    //обновление списка и суммы итогов
    private void updateTotals() {
        // Each item's price times quantity is rounded by multiplyRounded before it is added. For
        // example, 10.00×3 and 5.50×0.5 give 30.00 + 2.75 = 32.75.
        BigDecimal total = BigDecimal.ZERO;
        //обновление строк таблицы
        List<SalePosition> items = sessionManager.getAcceptItems();

        //сумма
        for (SalePosition position : items) {
            total = MoneyMath.add(total, MoneyMath.multiplyRounded(position.getPrice(), position.getQuantity()));
        }

        // The adapter is rebuilt from the current list on every call, so deletions and additions
        // show at once.
        itemsList.setAdapter(new ItemsAdapter(this, items));
        // The quantity line shows getAcceptCount, an int, not a sum of item quantities.
        totalQuantityView.setText(Html.fromHtml(getString(R.string.accept_a_total_quantity_html, Integer.toString(sessionManager.getAcceptCount()))));
        totalSumView.setText(Html.fromHtml(getString(R.string.accept_a_total_summ_html, MoneyFormatter.formatGroupedCents(total))));
        //прячем ящик
        if (items.size() == 0) {
            drawer.setOpen(false, false);
            drawer.setZombie(true);
        } else {
            drawer.setZombie(false);
        }
    }

    //пересчитывает количество
    private void addQuantity(BigDecimal newPart) {
        // Callers must have an open line. ensureReady pushes the new quantity into the editor; the
        // other views are not redrawn here.
        currentLine.quantity = QuantityMath.addQuantity(currentLine.quantity, newPart);
        ensureReady();
    }

    //подготвливает интерфейс к готовности или сбросу данных в зависимости от текущей позиции
    private void ensureReady() {
        // With no line the editors are zeroed first, and the no-data text then overwrites what
        // they display.
        if (currentLine == null) {
            quantityEditor.setValue(BigDecimal.ZERO);
            priceEditor.setValue(BigDecimal.ZERO);

            quantityView.clearFocus();
            quantityView.setText(R.string.accept_a_no_data);

            priceInView.clearFocus();
            priceInView.setText(R.string.accept_a_no_data);
        } else {
            // The scale is set before the value, so the quantity is shown with the unit's
            // decimals.
            quantityEditor.setScale(currentLine.commodity.getUnit().getCode());

            quantityEditor.setValue(currentLine.quantity);
            priceEditor.setValue(currentLine.price);
        }
        boolean active = currentLine != null;
        // Short-circuit evaluation keeps isLocked from being called on a null line. A locked price
        // cannot be focused.
        priceInView.setFocusable(active && !currentLine.isLocked());
        priceInView.setFocusableInTouchMode(active && !currentLine.isLocked());

        quantityView.setFocusable(active);
        quantityView.setFocusableInTouchMode(active);
    }

    // Редактирование текущей записи
    private void checkLogin() {
        if (currentLine == null || currentLine.commodity == null) return;


        Intent intentEdit = new Intent(this, EditCommodityActivity.class);
        // The code is passed under "inCommodityCodeString". The edited result comes back in
        // onActivityResult.
        intentEdit.putExtra("inCommodityCodeString", currentLine.commodity.getCode());
        startActivityForResult(intentEdit, requestCodeFor(EditCommodityActivity.class));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With outCommodityId, that commodity takes over the line and salePrice is set explicitly,
        // because applyCommodity bypasses setCommodity. Without it, the line's commodity is
        // reloaded by id to pick up edits. A missing commodity or a group returns early, before
        // controller.clear.
        if(requestCode == requestCodeFor(EditCommodityActivity.class)) {
            if(resultCode == RESULT_OK) {
                if (data.hasExtra("outCommodityId")) {
                    final Long editedId = data.getLongExtra("outCommodityId", -1L);
                    Commodity commodity = CommodityManager.findById(editedId, false);
                    if (commodity == null || commodity.isGroup()) {
                        return;
                    }
                    currentLine.salePrice = commodity.getPrice();
                    applyCommodity(commodity);
                } else {
                    Commodity tempCommodity = CommodityManager.findById(currentLine.commodity.getId(), false);
                    if (tempCommodity == null || tempCommodity.isGroup()) {
                        return;
                    }
                    currentLine.setCommodity(tempCommodity);
                }
                // The re-run reuses the same line object. It reapplies price reuse and focus, can
                // be refused by canAddLine, and never shows the price prompt.
                performOperation(currentLine);
            }
            controller.clear();
        } else if (requestCode == requestCodeFor(CommodityListActivity.class) && resultCode == RESULT_OK) {
            controller.clear();
            // Only the first returned code is used.
            List<String> codes = CommodityListActivity.getCommodityCodes(data);
            if (codes != null && !codes.isEmpty()) {
                Commodity commodity = CommodityManager.findByCode(codes.get(0), false);
                if (commodity == null || commodity.isGroup()) {
                    return;
                }
                // A line picked from the list has no barcode. Any uncommitted open line is
                // replaced without being added.
                DocumentLine documentLine = new DocumentLine(commodity);
                performOperation(documentLine);
            }
        } else if (requestCode == requestCodeFor(AcceptConfirmationActivity.class) && resultCode == RESULT_OK) {
            // A confirmed document passes RESULT_OK on to this activity's caller.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected boolean isEditMode() {
        // This calls the inherited performOperation overload that takes a UserRight, not the
        // private line method. The edit right sets editButton, and the accept right decides the
        // return value.
        editButton.setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT));
        return performOperation(UserRight.COMMODITIES_OPERATIONS_ACCEPT);
    }

    @Override
    public void onBackPressed() {
        // An empty document leaves at once. Otherwise leaving requires confirming that the
        // document is cleared.
        if (sessionManager.getAcceptCount() == 0) {
            super.onBackPressed();
        } else {
            //при непустом документе спрашиваем подтверждение его очистки
            ConfirmDialog.ConfirmCallback listener = new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(Boolean confirmed) {
                    // A null or false answer keeps the document. AcceptActivity.super calls the
                    // base onBackPressed, which avoids re-entering this override.
                    if (BooleanUtils.isTrue(confirmed)) {
                        sessionManager.clearAccept();
                        AcceptActivity.super.onBackPressed();
                    }
                }
            };
            ConfirmDialog dialog = new ConfirmDialog(this,
                    getString(R.string.dlg_clear_document_description), getString(R.string.dlg_clear_document_header),
                    listener);
            dialog.setPositiveText(getString(R.string.dlg_clear_document_positive_btn_text));
            dialog.setPositiveTextColor(getResources().getColor(R.color.dialog_button_textcolor_red));
            dialog.setNegativeText(getString(R.string.dlg_clear_document_negative_btn_text));
            dialog.show();
        }
    }

    //предлагает взять цену поступления из карточки товара
    private void askUseInputPrice(final Commodity commodity) {
        // Yes copies the cost price into the line and the editor and moves focus to quantity. No
        // leaves the price as entered.
        new YesNoDialog(this, getString(R.string.accept_a_msg_ask_item_use_price_in, MoneyFormatter.formatGroupedCents(commodity.getCostPrice())),
                new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean yes) {
                        if (BooleanUtils.isTrue(yes)) {
                            currentLine.price = commodity.getCostPrice();
                            priceEditor.setValue(currentLine.price);
                            quantityView.requestFocus();
                        }
                    }
                }).show();
    }

    private class ItemsAdapter extends ReceiptItemAdapter {
        public ItemsAdapter(Context context, List<SalePosition> items) {
            super(context, items, false);
        }

        @Override
        protected void onDeleteClick(final int position) {
            // The adapter is built from getAcceptItems, so a list position is also the
            // sessionManager index.
            final SalePosition record = sessionManager.getAcceptItem(position);

            YesNoDialog dialog = new YesNoDialog(AcceptActivity.this,getString(R.string.accept_a_msg_ask_item_delete_template, record.getUnitName()),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean yes) {
                            // updateViews runs after a removal so that START turns off once the
                            // document is empty. updateTotals runs on either answer.
                            if (BooleanUtils.isTrue(yes)) {
                                sessionManager.removeAcceptItem(position);
                                updateViews();
                            }
                            updateTotals();
                        }
                    });
            dialog.show();
        }
    }

    //информация о редактируемом документе
    private class DocumentLine {
        //информация о товаре в операции
        private Commodity commodity = null;
        /**
         * Null for lines picked from the list, which hides barcodeView.
         */
        public String barcode = null;
        /**
         * Written by the quantity editor's observer and by addQuantity. Zero blocks the commit.
         */
        public BigDecimal quantity = BigDecimal.ZERO;
        /**
         * The entered price, written by the price editor's observer, taken from an existing item,
         * or taken from the cost price. Zero blocks the commit.
         */
        public BigDecimal price = BigDecimal.ZERO;
        /**
         * Display only, taken from the commodity's getPrice and never committed.
         */
        public BigDecimal salePrice = BigDecimal.ZERO;

        DocumentLine(Commodity commodity, String barcode) {
            this.barcode = barcode;
            setCommodity(commodity);
            // Unit code 0 starts at 1 and any positive code starts at 0, so a piece item is ready
            // to commit after a single scan.
            quantity = (commodity.getUnit().getCode() > 0) ? BigDecimal.ZERO : BigDecimal.ONE;
        }

        DocumentLine(Commodity commodity) {
            this(commodity, null);
        }

        boolean isLocked() {
            // True once the document holds this code, so the entered price is not editable.
            return sessionManager.hasAcceptCode(commodity.getCode());
        }

        public BigDecimal getBalance() {
            // The commodity's quantity plus sessionManager's accept sum for the code. For example,
            // 5 in stock and 3 in the document show 8.
            return QuantityMath.addQuantity(commodity.getQuantity(), sessionManager.getAcceptSumByCode(commodity.getCode()));
        }

        public void setCommodity(Commodity commodity) {
            this.commodity = commodity;
            // salePrice follows the commodity each time this setter is used.
            this.salePrice = commodity.getPrice();
        }
    }

}
