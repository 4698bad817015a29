/*
 * Shows a commodity's description over a list of its parcels so the user can take a price from one
 * of them. The list shows at most the first ten parcels, each row giving the handler number, the
 * date and the price of a RegisterPositionTransaction2. Tapping a row hands that parcel's price to
 * the listener, and cancelling hands it null. Either way the listener is then dropped, so it is
 * called at most once per dialog.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.ui.adapter.ArrayTextAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class PriceFromParcelDialog {

    public interface OnPriceChosenListener {
        public void onPriceChosen(BigDecimal price);
    }

    private final Context context;
    /**
     * Rows index straight into this list; each shown element must be a
     * RegisterPositionTransaction2, since both the rows and the chosen price cast to it.
     */
    private List<Transaction> parcels;
    private Dialog dialog;
    private OnPriceChosenListener listener;
    private String commodityInfo;

    public PriceFromParcelDialog(Context context, String commInfo, List<Transaction> parcels) {
        this(context, commInfo, parcels, null);
    }

    public PriceFromParcelDialog(Context context, String commInfo, List<Transaction> parcels, OnPriceChosenListener listener) {
        this.context = context;
        this.commodityInfo = commInfo;
        this.parcels = parcels;
        this.listener = listener;
    }

    public void show() {
        dialog = new FullScreenDialog(context);
        View dlgView = View.inflate(context, R.layout.dlg_select_price_from_parcel, null);
        TextView commText = (TextView)dlgView.findViewById(R.id.text_commodity_info);
        commText.setText(commodityInfo);
        dialog.setContentView(dlgView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling still notifies, with a null price, so the caller can tell it apart
                // from a choice.
                notifyChosen(null);
                dialogInterface.dismiss();
            }
        });

        ListView listView = (ListView)dlgView.findViewById(R.id.list);
        listView.setAdapter(new ParcelAdapter(context, parcels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener is called before the dialog is dismissed.
                notifyChosen(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void notifyChosen(Integer position) {
        if (listener != null) {
            // A null position means cancel and yields a null price; otherwise the row position
            // indexes parcels directly, as the adapter shows them in order from the start.
            BigDecimal price = position != null ? ((RegisterPositionTransaction2)parcels.get(position)).getPrice() : null;
            listener.onPriceChosen(price);
            // Dropped after one call, so a later click or cancel reports nothing.
            listener = null;
        }
    }

    /**
     * Setting a listener after a notification makes the dialog report again.
     */
    public void setListener(OnPriceChosenListener listener) {
        this.listener = listener;
    }

    private class ParcelAdapter extends ArrayTextAdapter<Transaction> {

        public ParcelAdapter(Context context, List<Transaction> data) {
            super(context, R.layout.item_parcel, data);
        }

        @Override
        public int getCount() {
            // Caps the list at ten rows, e.g. 25 parcels show only the first ten; a null list
            // shows none. The count comes from the outer parcels field, not from the adapter's own
            // data.
            return parcels != null ? Math.min(parcels.size(), 10) : 0;
        }

        @Override
        protected View bindView(int position, View view, ViewGroup root, int resource) {
            ParcelRowHolder holder;
            // A new row view gets a holder with its two text views stored as its tag; a recycled
            // view reuses its holder.
            if (view == null) {
                view = this.inflater.inflate(resource, null);
                holder = new ParcelRowHolder();
                holder.infoText = (TextView) view.findViewById(R.id.text_info);
                holder.priceText = (TextView) view.findViewById(R.id.text_price);
                view.setTag(holder);
            } else {
                holder = (ParcelRowHolder)view.getTag();
            }

            RegisterPositionTransaction2 pos = (RegisterPositionTransaction2)getItem(position);
            if (pos != null) {
                // The template gets the handler's number and the date formatted by DateUtils.
                holder.infoText.setText(context.getString(R.string.dlg_select_price_from_parcel_item_info_template,
                        pos.getHandler().getNumber(), DateUtils.formatDateDefault(pos.getDate())));
                holder.priceText.setText(MoneyFormatter.formatGroupedCents(pos.getPrice()));
            }

            return view;
        }

        private class ParcelRowHolder {
            TextView infoText;
            TextView priceText;
        }
    }
}
