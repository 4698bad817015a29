/*
 * Lets the user compare a position's price with its accept price and set a new one, with a live
 * margin readout. The constructor copies the name, commodity type and three prices from the
 * PositionRecord. show builds a full-screen dialog, fills the labels, and attaches a watcher that
 * re-parses the edit field and recomputes the margin on each change. The recalculate button writes
 * a price derived from the accept price and the given Rate into the field, and the watcher then
 * picks it up. OK hands the last parsed price to a one-shot PriceListener.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.DiscountRounding;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

public class UpdatePriceDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;

    private Dialog dialog;
    private View view;

    private TextView commodityCaption;
    private TextView acceptPrice;
    private TextView marginRate;
    private TextView marginRateFact;
    private TextView oldPrice;
    private EditText newPriceEdit;
    private Button recalculateButton;
    private Button okButton;
    private Button cancelButton;

    private PriceListener listener;

    private String commodityName;
    private Commodity commodityType;
    /**
     * The accept price, used as the base for every margin percentage shown.
     */
    private BigDecimal basePrice;
    private BigDecimal previousPrice;
    /**
     * Starts as the position's current price and is overwritten on every edit, so OK returns
     * whatever the field last parsed to.
     */
    private BigDecimal newPrice;
    /**
     * May be null; then the recalculate button is disabled and the planned margin shows a dash.
     */
    private Rate commodity;

    public UpdatePriceDialog(Context context, EngineFacade.PositionRecord product, Rate commodity) {
        this(context, product, commodity, null);
    }

    public UpdatePriceDialog(Context context, EngineFacade.PositionRecord product, Rate commodity, PriceListener listener) {

        this.context = context;
        this.listener = listener;
        commodityName = product.getName();
        commodityType = product.getCommodity();
        basePrice = product.getAcceptPrice();
        previousPrice = product.getOldPrice();
        newPrice = product.getPrice();
        this.commodity = commodity;
    }
    public void show() {

        // Without a context, the method returns before any dialog is created.
        if (context == null) {
            return;
        }

        dialog = new FullScreenDialog(context);

        view = inflateLayout();
        if (view != null) {

            dialog.setOnCancelListener(this);

            commodityCaption = (TextView)view.findViewById(R.id.commodity_caption);
            acceptPrice = (TextView)view.findViewById(R.id.accept_price);
            marginRate = (TextView)view.findViewById(R.id.margin_rate);
            marginRateFact = (TextView)view.findViewById(R.id.margin_rate_fact);
            oldPrice = (TextView)view.findViewById(R.id.old_price);
            newPriceEdit = (EditText)view.findViewById(R.id.edit_new_price);
            ViewUtils.restrictToDecimal(newPriceEdit);
            ViewUtils.addFormattingWatcher(newPriceEdit);

            recalculateButton = (Button) view.findViewById(R.id.button_recalculate_by_margin_rate);
            recalculateButton.setOnClickListener(this);
            recalculateButton.setEnabled(commodity != null);

            okButton = (Button) view.findViewById(R.id.button_ok);
            okButton.setOnClickListener(this);

            cancelButton = (Button) view.findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(this);

            commodityCaption.setText(Commodity.displayName(commodityType, commodityName, context));
            acceptPrice.setText(MoneyFormatter.formatGroupedCents(basePrice));
            marginRate.setText(commodity == null ? "-" : MoneyFormatter.formatTwoDecimals(commodity.getValue()));
            // Computed here because the text watcher is attached only after the initial setText
            // below, so that setText does not recompute the margin.
            updateMarginRate(DiscountRounding.toPercent(basePrice, newPrice));
            oldPrice.setText(MoneyFormatter.formatGroupedCents(previousPrice));
            newPriceEdit.setText(MoneyFormatter.formatGroupedCents(newPrice));

            newPriceEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // newPrice follows the text as parsed by NumberUtils.parseDecimal, and the
                    // margin label is recomputed from it each time.
                    newPrice = NumberUtils.parseDecimal(s.toString());
                    updateMarginRate(DiscountRounding.toPercent(basePrice, newPrice));
                }
            });

            dialog.show();
        }
    }

    /**
     * A rate above zero is wrapped in R.string.plus_format and shown in black. Zero is shown in
     * black without the wrapper, and a rate below zero is shown in red as formatted.
     */
    private void updateMarginRate(BigDecimal rate) {
        String strValue = MoneyFormatter.formatTwoDecimals(rate);
        if (rate.compareTo(BigDecimal.ZERO) >= 0) {
            marginRateFact.setTextColor(Color.BLACK);
            if (rate.compareTo(BigDecimal.ZERO) != 0) {
                strValue = context.getString(R.string.plus_format, strValue);
            }
        }
        else {
            marginRateFact.setTextColor(Color.RED);
        }
        marginRateFact.setText(strValue);
    }

    public void setListener(PriceListener listener) {
        this.listener = listener;
    }

    private void notifyListener(BigDecimal newPrice) {
        if (listener != null) {
            listener.onPriceChanged(newPrice);
            // Cleared after the first call, so the listener hears at most one price per dialog.
            listener = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only dismisses and the listener is not told, so a cancelled dialog produces
        // no call at all.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the layout was inflated.
        if (view != null) {
            if (v == recalculateButton) {
                recalculateByMarginRate();
            } else if (v == okButton) {
                confirm();
            } else if (v == cancelButton) {
                dialog.dismiss();
            }
        }
    }

    private View inflateLayout() {

        View view = null;

        if (dialog != null) {

            view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_update_price_by_margin_rate, null);

            dialog.setContentView(view);
        }

        return view;
    }

    private void recalculateByMarginRate() {
        // Setting the text fires the watcher, which updates newPrice and the margin label, so
        // recalculating works the same as typing the value.
        newPriceEdit.setText(MoneyFormatter.formatGroupedCents(DiscountRounding.roundDiscount(basePrice, commodity)));
    }

    private void confirm() {
        // Passes the price tracked from the field, which equals the constructor's price only if
        // the user changed nothing.
        notifyListener(this.newPrice);
        dialog.dismiss();
    }

    public interface PriceListener {
        void onPriceChanged(BigDecimal value);
    }
}
