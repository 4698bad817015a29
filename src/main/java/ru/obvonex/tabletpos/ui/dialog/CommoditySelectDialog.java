/*
 * Lists the given commodities and reports one Long: the tapped item's id, -1 from the not-found
 * button, or null on a cancel. Only the cancel listener reports null, so closing through dismiss()
 * sends nothing. deliverResult drops the callback after the first call, so one result at most
 * reaches the caller.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

public class CommoditySelectDialog {

    private final Context context;
    private CommoditySelectCallback callback;
    private Dialog dialog;
    private List<Commodity> items;
    /**
     * Decides whether the not-found button is shown; its listener is attached either way.
     */
    private boolean showNotFound;

    public CommoditySelectDialog(final Context context, final CommoditySelectCallback callback, final List<Commodity> items, boolean showNotFound) {
        this.context = context;
        this.callback = callback;
        this.items = items;
        this.showNotFound = showNotFound;
    }

    public void show() {
        dialog = new Dialog(context);
        @SuppressLint("InflateParams") final View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_commodity_select, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Обработчик закрытия диалога
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Back or an outside touch reports null before the dialog closes.
                deliverResult(null);
                dialog.dismiss();
            }
        });

        // выбор номенклатуры
        final ListView listView = (ListView) view.findViewById(R.id.list);
        // simple_list_item_1 shows each Commodity's toString(). The adapter wraps the same items
        // list, so a list position indexes items directly.
        final ArrayAdapter<Commodity> commoditiesAdapter = new ArrayAdapter<Commodity>(context, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(commoditiesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Sends the id of the commodity at the tapped position; dismiss() then closes
                // without a further result, since there is no dismiss listener.
                deliverResult(CommoditySelectDialog.this.items.get(position).getId());
                dialog.dismiss();
            }
        });

        final Button buttonNotFound = (Button) view.findViewById(R.id.button_not_found);
        if (showNotFound) {
            buttonNotFound.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the button and also frees its space in the layout.
            buttonNotFound.setVisibility(View.GONE);
        }
        buttonNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // -1L keeps "not in this list" apart from the null that a cancel reports.
                deliverResult(-1L);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void deliverResult(final Long id) {
        if (callback != null) {
            callback.onResult(id);
            callback = null;
        }
    }

    /**
     * Closes without calling back; valid only after show() has created the dialog.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface CommoditySelectCallback {
        void onResult(Long id);
    }
}
