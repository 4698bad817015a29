/*
 * Shows a full-screen form for printing a price label for a single commodity. The caption and
 * formatted price are filled in, and each property value from CommodityManager becomes a checkbox
 * row. The print button collects the texts of the checked rows as barcodes and passes them, with
 * the caption, the price text and the commodity code, to PrintListener. A group commodity gets no
 * dialog.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class PrintPriceDialog {
    private Dialog dialog;

    private TextView captionView;
    private TextView priceView;
    private Button printButton;
    private ViewGroup itemsContainer;

    private Context context;

    private PrintListener listener;

    public interface PrintListener {
        void onPrint(String caption, String price, String code, String[] barcodes);
    }

    public PrintPriceDialog(Context context, PrintListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does nothing for a group commodity, because createDialog returns null then.
     */
    public void show(final Commodity commodity) {
        Dialog dialog = createDialog(commodity);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Also stores the dialog and its views in fields, which the key and print handlers read.
     */
    private Dialog createDialog(final Commodity commodity) {
        Dialog result = null;
        if (!commodity.isGroup()) {
            dialog = new Dialog(context);
            View view = View.inflate(context, R.layout.dlg_print_price, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Получаем контролы
            captionView = view.findViewById(R.id.edit_caption);
            priceView = view.findViewById(R.id.edit_price);
            printButton = view.findViewById(R.id.button_print);
            itemsContainer = view.findViewById(R.id.root_items);

            // Заполняем контролы
            captionView.setText(commodity.getName());
            // The price is formatted from cents with digit grouping. At print time the view's
            // current text is what goes to the listener.
            priceView.setText(MoneyFormatter.formatGroupedCents(commodity.getPrice()));

            // Cleared first, so rows from an earlier fill do not carry over.
            itemsContainer.removeAllViews();
            for (String pv : CommodityManager.getPropertyValues(commodity.getId())) {
                addItem(pv);
            }

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the key-down of Back is handled and consumed; the matching key-up is
                    // left to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PrintPriceDialog.this.dialog.dismiss();
                        result = true;
                    }
                    return result;
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each child row holds a checkbox and a caption, and the captions of checked
                    // rows become the barcodes, in row order. With no row checked, the listener
                    // gets an empty array.
                    List<String> checkedBarcodes = new LinkedList<>();
                    for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                        View view = itemsContainer.getChildAt(i);
                        if (((CheckBox)view.findViewById(R.id.cb)).isChecked()) {
                            checkedBarcodes.add(((TextView) view.findViewById(R.id.tv_caption)).getText().toString());
                        }
                    }

                    if (listener != null) {
                        listener.onPrint(
                                captionView.getText().toString(),
                                priceView.getText().toString(),
                                commodity.getCode(),
                                checkedBarcodes.toArray(new String[checkedBarcodes.size()]));
                    }
                    dialog.dismiss();
                }
            });
            result = dialog;
        }
        return result;
    }

    /**
     * A null value adds no row, so the container holds one row per non-null property value.
     */
    private void addItem(String s) {
        // Получаем элемент списка
        View view = View.inflate(context, R.layout.item_select_barcode, null);
        if (s != null) {
            ((TextView) view.findViewById(R.id.tv_caption)).setText(s);
            itemsContainer.addView(view);
        }
    }
}
