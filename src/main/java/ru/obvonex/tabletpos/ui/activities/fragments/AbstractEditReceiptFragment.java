/*
 * Base fragment for editing a receipt's positions: it shows them in a swipeable list, builds
 * positions from commodities or free-price entries, and routes mark scanning and position editing
 * through child activities whose results come back in onFragmentResult. Subclasses supply the
 * receipt model and perform the actual add, edit, delete and refresh, while this class keeps the
 * selection, the empty-state views and the toolbar. onViewReady has to run before loadData,
 * because loadData and selectPosition use the adapter that initListView creates. The receipt
 * listener and the navigator both come from the single host passed to setHost.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.AbstractEditPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellPositionActivity;
import ru.obvonex.tabletpos.ui.activities.OpenTareActivity;
import ru.obvonex.tabletpos.ui.activities.ScanMarkActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.widget.ScalableFloatingActionButton;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

public abstract class AbstractEditReceiptFragment extends BaseFragment {

    /**
     * Told when the toolbar navigation icon is tapped; set only through setHost and used without a
     * null check.
     */
    private OnDataChangedListener navigator;
    /**
     * Notified on every call to selectPosition; unlike navigator it is checked for null before
     * use.
     */
    private ReceiptListener listener;

    /**
     * Host callback fired from selectPosition each time the selection or the list contents are
     * refreshed.
     */
    public static interface ReceiptListener extends ScreenAction {
        void onReceiptChanged();
    }

    @Override
    public void setHost(ScreenAction host) {
        // Both fields come from the same host, so it must implement ReceiptListener and
        // OnDataChangedListener; otherwise the cast throws ClassCastException.
        listener = (ReceiptListener) host;
        navigator = (OnDataChangedListener) host;
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.button_add_position)
    ScalableFloatingActionButton buttonAddPosition;

    @Bind(R.id.button_add_free_position)
    ScalableFloatingActionButton buttonAddFreePosition;

    @Bind(R.id.list)
    SwipeMenuListView listView;

    @Bind(R.id.old_program_notification)
    View oldProgramNotification;
    @Bind(R.id.search_item_image)
    View imageView;
    @Bind(R.id.search_item_text)
    View textView;

    /**
     * Looked up once setupToolbar has inflated the menu, so it is null before that.
     */
    protected MenuItem openTareItem;

    private PositionAdapter adapter;
    /**
     * Row index the adapter draws as selected; -1 matches no row and is what clearSelection
     * restores.
     */
    private int selectedPosition = -1;

    /**
     * The menu is inflated before openTareItem is looked up, because findItem returns null for an
     * id that is not in the menu yet.
     */
    private void setupToolbar() {
        toolbar.setTitle(getTitleRes());
        toolbar.inflateMenu(R.menu.edit_receipt_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean r = true;
                switch (item.getItemId()) {
                    case R.id.action_scan:
                        // Scanning opens no screen; it only resets the barcode action handler.
                        resetActionHandler();
                        break;
                    case R.id.action_open_tare:
                        startActivity2(OpenTareActivity.class);
                        break;
                    case R.id.action_delete:
                        ConfirmDialog.ConfirmCallback callback = new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                // A null result counts as a refusal, so the receipt is only
                                // cleared on an explicit true.
                                if (BooleanUtils.isTrue(result)) {
                                    clearReceipt();
                                    // Once the receipt is empty the screen is left via back;
                                    // otherwise clearSelection redraws the list and the
                                    // empty-state views.
                                    if (isReceiptEmpty())
                                        getActivity().onBackPressed();
                                    else clearSelection();
                                }
                            }
                        };
                        ConfirmDialog confirm = new ConfirmDialog(getActivity(), getString(R.string.delete_receipt_text), getString(R.string.delete_receipt_header), callback);
                        confirm.setPositiveText(getString(R.string.delete_receipt_positive_btn_text));
                        confirm.setPositiveTextColor(getResources().getColor(R.color.dialog_button_textcolor_red));
                        confirm.setNegativeText(getString(R.string.delete_receipt_negative_btn_text));
                        confirm.show();
                        break;
                    default:
                        // Items not handled here fall through to the fragment's own option
                        // handling, and its result is returned.
                        r = AbstractEditReceiptFragment.super.onOptionsItemSelected(item);
                        break;
                }
                return r;
            }
        });

        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                                                 @Override
                                                 public void onClick(android.view.View v) {
                                                     // Tapping navigation does not close the screen
                                                     // itself; it only reports through
                                                     // navigator.onDataChanged.
                                                     navigator.onDataChanged();
                                                 }
                                             }

        );

        openTareItem = toolbar.getMenu().findItem(R.id.action_open_tare);
    }

    @Override
    protected void loadData() {
        listView.setAdapter(adapter);
        selectPosition(selectedPosition);
        if (buttonAddFreePosition != null)
            buttonAddFreePosition.setVisibility(isFreePositionAllowed() ? View.VISIBLE : View.GONE);
        refreshData();
    }

    protected void clearSelection() {
        // -1 matches no adapter index, so getView marks no row as selected.
        selectPosition(-1);
    }

    /**
     * Central refresh point: stores the index, toggles the empty-state views, notifies the
     * listener, redraws the rows and scrolls to the index. With 0 positions the three empty-state
     * views are shown; with 1 or more they are hidden.
     */
    protected void selectPosition(final int position) {
        selectedPosition = position;

        boolean hasPositions = adapter.getCount() > 0;
        oldProgramNotification.setVisibility(hasPositions ? View.GONE : View.VISIBLE);
        imageView.setVisibility(hasPositions ? View.GONE : View.VISIBLE);
        textView.setVisibility(hasPositions ? View.GONE : View.VISIBLE);

        if (listener != null)
            listener.onReceiptChanged();

        adapter.notifyDataSetChanged();
        // The scroll is posted to the list's queue so it runs after this call returns, once the
        // data-change notification has been handled.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    private void initListView(LayoutInflater inflater) {
        // The footer is added as not selectable and carries no receipt data.
        if (getEngine2() == ScreenOrientation.PORTRAIT) {
            // для вертикального варианта добавляем футер
            View footer = inflater.inflate(R.layout.item_footer, listView, false);
            listView.addFooterView(footer, null, false);
        }

        // The adapter is created here but only attached to the list in loadData.
        adapter = new PositionAdapter(getActivity());

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The creator adds a single delete item to each swipe menu, so its index is always
                // 0.
                Resources r = getActivity().getResources();

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(r.getColor(R.color.item_delete_button_color)));
                // set item width
                deleteItem.setWidth((int) r.getDimension(R.dimen.list_item_delete_button_width));
                // set item title
                deleteItem.setTitle(r.getString(R.string.item_button_delete));
                // set item title fontsize
                deleteItem.setTitleSize((int) r.getDimension(R.dimen.textsize_item_button_delete));
                // set item title font color
                deleteItem.setTitleColor(r.getColor(R.color.item_delete_button_text_color));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);

        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        SalePosition p = adapter.getPosition(position);
                        // Marked alcohol under UTM control is not removed directly:
                        // ScanMarkActivity is opened with action 1 and the deletion finishes in
                        // onFragmentResult.
                        if (requiresMarkScan(p.getPositionType())) {
                            Intent deleteIntent = ScanMarkActivity.createIntentForPosition(getContext(), p, 1);
                            startActivityForResult(deleteIntent, getRequestCode(ScanMarkActivity.class));
                        } else {
                            deletePosition(p);
                            // Selection is cleared because the stored index may now point at
                            // another row or past the end.
                            clearSelection();
                        }
                        break;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The row index maps straight to the receipt's position index, matching getItemId.
                SalePosition p = adapter.getPosition(index);
                editPosition(p);
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A position returned by either editor is added with skipCheck true, and its row is
        // selected once addPosition reports it ready.
        if ((requestCode == getRequestCode(EditSellPositionActivity.class) ||
                requestCode == getRequestCode(EditPaybackPositionActivity.class))
                && resultCode == android.app.Activity.RESULT_OK) {
            SalePosition p = AbstractEditPositionActivity.getPositionExtra(data);
            addPosition(p, true, new PositionCallback() {
                @Override
                public void onPositionReady(SalePosition position) {
                    int index = getReceiptModel().indexOfPosition(position);
                    selectPosition(index);
                }
            });
        } else if (requestCode == getRequestCode(EditCommodityActivity.class) && resultCode == Activity.RESULT_OK) {
            // A missing extra yields -1; if no commodity is found for the id, the result is
            // ignored.
            Long id = data.getLongExtra("outCommodityId", -1L);
            Commodity commodity = CommodityManager.findById(id, false);
            if (commodity != null) {
                ProductInfo item = EditCommodityActivity.getBarcodeData(data);
                addCommodity(commodity, EditCommodityActivity.getBarcode(data), item, true);
            }
        } else if (requestCode == getRequestCode(ScanMarkActivity.class) && resultCode == Activity.RESULT_OK) {
            SalePosition p = ScanMarkActivity.getPosition(data);
            // The action codes match those given to createIntentForPosition: 1 from the delete
            // paths, 2 from checkMarkForAdding.
            switch (ScanMarkActivity.getAction(data)) {
                case 1:
                    deletePosition(p);
                    clearSelection();
                    break;
                case 2:
                    // Unlike the editor results above, a scanned position is added with skipCheck
                    // false.
                    addPosition(p, false, new PositionCallback() {
                        @Override
                        public void onPositionReady(SalePosition position) {
                            int index = getReceiptModel().indexOfPosition(position);
                            selectPosition(index);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Rejects a quantity whose NumberUtils.scale2 value exceeds the unit's code and shows a
     * message naming the commodity, unit and amount. For example, a value of 3 against a unit code
     * of 2 returns false, while 2 against 2 returns true.
     */
    public boolean checkPrecision(Commodity commodity, BigDecimal sum) {
        if (NumberUtils.scale2(sum) > commodity.getUnit().getCode()) {
            showMessage(getString(R.string.scanner_handler_wrong_precision_template, commodity.toString(), commodity.getUnit().toString(), MoneyFormatter.formatAmount(sum)));
            return false;
        } else
            return true;
    }

    protected interface PositionCallback {
        void onPositionReady(SalePosition position);
    }

    /**
     * Returns false when the caller must not add now. Either a mark scan was started, and the add
     * resumes in onFragmentResult under action 2, or, unless skipCheck is set, the receipt already
     * has a matching position. Positions that need no mark scan always pass.
     */
    protected boolean checkMarkForAdding(SalePosition p, boolean skipCheck) {
        if (requiresMarkScan(p.getPositionType())) {
            if (p.getMark() == null || p.getMark().isEmpty()) {
                Intent addIntent = ScanMarkActivity.createIntentForPosition(getContext(), p, 2);
                startActivityForResult(addIntent, getRequestCode(ScanMarkActivity.class));
                return false;
            } else if (!skipCheck) {
                if (getReceiptModel().findPosition(p) != null) {
                    showMessage(R.string.edit_receipt_f_commodity_with_this_mark_already_added_to_receipt);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirror of checkMarkForAdding: without a mark it starts a scan with action 1, and with a mark
     * the position must already be found in the receipt.
     */
    protected boolean checkMarkForRemoval(SalePosition p) {
        if (requiresMarkScan(p.getPositionType())) {
            if (p.getMark() == null || p.getMark().isEmpty()) {
                Intent addIntent = ScanMarkActivity.createIntentForPosition(getContext(), p, 1);
                startActivityForResult(addIntent, getRequestCode(ScanMarkActivity.class));
                return false;
            } else {
                if (getReceiptModel().findPosition(p) == null) {
                    showMessage(R.string.edit_receipt_f_commodity_with_this_mark_not_found_in_receipt);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Checked first by addCommodity; returning false stops the add with no message. Here every
     * commodity passes.
     */
    protected boolean showPosition(Commodity commodity) {
        return true;
    }

    /**
     * Builds a position with BigDecimal.ONE and zeros for its other amounts, numbered by
     * getNextPosition, and hands it to editPosition rather than addPosition.
     */
    protected void addFreePosition() {
        Unit unit = ItemLookup.findById(11L);
        SalePosition p = new SalePosition(getReceiptModel().getNextPosition(),
                CommodityType.NORMAL, null,
                getString(R.string.free_price_position_name),
                unit,
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                BigDecimal.ONE,
                null,
                null,
                BigDecimal.ZERO,
                null,
                null,
                null);

        editPosition(p);
    }


    /**
     * Builds a sale position for a commodity and adds it, optionally selecting the new row. The
     * price starts at the commodity price; product data from the code replaces the price, and
     * replaces the quantity too when checkPrecision accepts it.
     */
    protected void addCommodity(final Commodity commodity, String barcode, ProductInfo codeItem, final boolean selectAfter) {
        if (!showPosition(commodity)) return;

        BigDecimal price = commodity.getPrice();
        // A unit code of 0 gives quantity 1, while a code of 3 gives 0, so the amount has to be
        // entered later.
        BigDecimal quantity = commodity.getUnit().getCode() > 0 ? BigDecimal.ZERO : BigDecimal.ONE;

        if (codeItem != null) {
            // установить цену из данных по коду, если есть
            price = codeItem.getPrice();
            // если с количеством все в порядке, то тоже установить
            if (checkPrecision(commodity, codeItem.getSum()))
                quantity = codeItem.getSum();
        }

        // проверка на одиночные алкогольные бутылки
        AppSettings appSettings = AppSettings.getInstance();
        String bc = barcode;
        // For non-NORMAL commodities under alcohol control, the quantity is forced to 1, replacing
        // any quantity from code data, and a barcode is required.
        if (commodity.getType() != CommodityType.NORMAL && appSettings.getAlcoholControlType() != AlcoholControlType.NO_CONTROL) {
            // бутылки не дробятся
            quantity = BigDecimal.ONE;
            // если передан штрихкод то все ОК
            if (barcode == null || barcode.isEmpty()) {
                // если нет - проверим доп. штрихкоды
                String[] barcodes = CommodityManager.getPropertyValues(commodity.getId());
                if (barcodes.length == 0) {
                    // не задан доп.штрихкод
                    showMessage(R.string.cant_select_alcohol_commodity_without_barcodes);
                    return;
                } else if (barcodes.length == 1) {
                    // всего один -- просто выберем его
                    bc = barcodes[0];
                } else {
                    // допбарокдов несколько -- показать выбор
                    final ItemPickerDialog<String> dialog = new ItemPickerDialog<>(getActivity(), getString(R.string.select_barcode_for_commodity_template, commodity.getName()), barcodes);
                    // Picking re-enters addCommodity with the chosen barcode, which skips this
                    // lookup. It passes null code data, so the price falls back to the commodity
                    // price. A null result adds nothing.
                    dialog.setCallback(new ListSelectDialog.ResultListener() {
                        @Override
                        public void onSelected(Integer result) {
                            if (result != null) {
                                String bcode = dialog.itemAt(result);
                                addCommodity(commodity, bcode, null, selectAfter);
                            }
                        }

                    });
                    dialog.show(null);
                    // Stop here; the position is added, if at all, from the dialog callback.
                    return;
                }
            }
        }

        SalePosition p = new SalePosition(-1, commodity, price, price, quantity, bc, null, BigDecimal.ZERO);
        // skipCheck is false, and the row is selected only when selectAfter is set, by looking up
        // its index after insertion.
        addPosition(p, false, new PositionCallback() {
            @Override
            public void onPositionReady(SalePosition position) {
                if (selectAfter) {
                    int index = getReceiptModel().indexOfPosition(position);
                    selectPosition(index);
                }
            }
        });
    }

    /**
     * True only for ALCOHOL_MARKED commodities while the settings report UTM control. Any other
     * type, or UTM control switched off, needs no mark scan.
     */
    protected boolean requiresMarkScan(CommodityType type) {
        AppSettings appSettings = AppSettings.getInstance();
        boolean commodityDependent = type == CommodityType.ALCOHOL_MARKED;
        return commodityDependent && appSettings.isAlcoholUtmControlled();
    }

    protected abstract void addPosition(SalePosition position, boolean skipCheck, PositionCallback callback);

    protected abstract void editPosition(SalePosition position);

    protected abstract void deletePosition(SalePosition position);

    protected abstract void openAddPosition();

    protected abstract boolean isFreePositionAllowed();

    protected abstract void refreshData();

    @Override
    protected abstract BarcodeInputBase createActionHandler();

    public abstract Receipt getReceiptModel();

    public abstract void clearReceipt();

    public abstract boolean isReceiptEmpty();

    protected abstract OperationType getMode();

    protected abstract int getTitleRes();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_receipt_positions;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // The toolbar and the list are set up first. The add-position button is shown and wired
        // only in portrait, while the free-position button is always wired.
        setupToolbar();
        initListView(inflater);

        buttonAddPosition.setVisibility(getEngine2() == ScreenOrientation.PORTRAIT ? View.VISIBLE : View.GONE);
        if (getEngine2() == ScreenOrientation.PORTRAIT)
            buttonAddPosition.setOnClickListener(new android.view.View.OnClickListener() {
                                                     @Override
                                                     public void onClick(android.view.View v) {
                                                         openAddPosition();
                                                     }
                                                 }

            );

        buttonAddFreePosition.setOnClickListener(new android.view.View.OnClickListener() {
                                                     @Override
                                                     public void onClick(android.view.View v) {
                                                         addFreePosition();
                                                     }
                                                 }

        );
    }

    /**
     * Reads rows live from getReceiptModel, so notifyDataSetChanged after any receipt change is
     * enough to refresh it. The four format strings are loaded once in the constructor.
     */
    private class PositionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String codeFormat;
        private String priceQuantityFormat;
        private String sumFormat;
        private String discountFormat;

        @Override
        public Object getItem(int position) {
            return getPosition(position);
        }

        public PositionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            Resources resources = context.getResources();
            codeFormat = resources.getString(R.string.code_format);
            priceQuantityFormat = resources.getString(R.string.price_quantity_format);
            sumFormat = resources.getString(R.string.sum_format);
            discountFormat = resources.getString(R.string.discount_format);
        }

        /**
         * Holds the row's text views in the row's tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView nameView;
            TextView codeView;
            TextView priceQuantityView;
            TextView discountView;
            TextView sumView;
        }

        @Override
        public int getCount() {
            return getReceiptModel().getPositionCount();
        }

        public SalePosition getPosition(int groupPosition) {
            return getReceiptModel().getPosition(groupPosition);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain row indexes, so they shift when positions are inserted or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_edit_receipt_positions_list, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                holder.priceQuantityView = (TextView) convertView.findViewById(R.id.price_quantity);
                holder.discountView = (TextView) convertView.findViewById(R.id.discount);
                holder.sumView = (TextView) convertView.findViewById(R.id.sum);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            SalePosition salePosition = getPosition(position);
            holder.nameView.setText(salePosition.getUnitName());
            // The commodity code (held as the position's name); null is shown as an empty string instead of the text "null".
            holder.codeView.setText(String.format(codeFormat, (salePosition.getName() == null ? "" : salePosition.getName())));
            holder.priceQuantityView.setText(String.format(priceQuantityFormat, MoneyFormatter.formatGroupedCents(salePosition.getPrice()), MoneyFormatter.formatAmount(salePosition.getQuantity())));

            BigDecimal discount = salePosition.getDiscountAmount();
            // compareTo ignores scale, unlike BigDecimal.equals: a discount of 0.00 compares equal
            // to ZERO here, so it is hidden.
            if (discount.compareTo(BigDecimal.ZERO) == 0) {
                holder.discountView.setVisibility(View.GONE);
            } else {
                holder.discountView.setVisibility(View.VISIBLE);
                holder.discountView.setText(String.format(discountFormat, MoneyFormatter.formatGroupedCents(discount)));
            }
            holder.sumView.setText(String.format(sumFormat, MoneyFormatter.formatGroupedCents(salePosition.getTotalSum())));

            // Highlights the row whose index matches selectedPosition; with -1, no row matches.
            convertView.setSelected(position == selectedPosition);
            return convertView;
        }
    }
}
