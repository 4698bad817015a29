/*
 * Shows catalog items as stock rows, using the row view and DatabaseViewHolder that
 * DatabaseCommodityAdapter's getView provides. Every row gets code and name. Group rows get a
 * group icon with blank quantity and price, while commodity rows show quantity and price, marked
 * red for negative stock or a price of zero or less.
 */
package ru.obvonex.tabletpos.ui.adapter.commodity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class CommodityStockAdapter extends DatabaseCommodityAdapter<Commodity> {

    public CommodityStockAdapter(Context context, Cursor2<Commodity> cursor) {
        super(context, cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The cast relies on the view returned by super.getView carrying a DatabaseViewHolder in
        // its tag.
        final DatabaseViewHolder viewHolder = (DatabaseViewHolder) view.getTag();

        Commodity commodity = getItem(position);
        if (commodity != null) {

            viewHolder.codeView.setText(String.format(codeTemplate, commodity.getCode()));
            viewHolder.captionView.setText(commodity.getName());
            // The action button is hidden on every row, groups included.
            viewHolder.actionButton.setVisibility(View.GONE);

            if (commodity.isGroup()) {
                viewHolder.typeButton.setImageResource(R.drawable.ico_group);
                // Groups clear the quantity and price text so a recycled commodity row leaves no
                // numbers behind.
                viewHolder.quantityView.setText("");
                viewHolder.priceView.setText("");
                viewHolder.actionButton.setImageResource(R.drawable.button_view_normal);
            } else {
                viewHolder.typeButton.setImageResource(R.drawable.empty);
                if (!commodity.isGroup()) {

                    viewHolder.quantityView.setText(String.format(quantityTemplate,
                            MoneyFormatter.formatAmount(commodity.getQuantity())));
                    // Zero counts as normal stock, so 0 is black and only values below zero, such
                    // as -2, are red. Colors are set in both branches because recycled views keep
                    // their last text color.
                    if (commodity.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                        viewHolder.quantityView.setTextColor(Color.BLACK);
                    } else {
                        viewHolder.quantityView.setTextColor(Color.RED);
                    }

                    // A price of 0 or below shows zeroPriceText in red instead of a formatted
                    // amount.
                    if (commodity.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                        viewHolder.priceView.setText(String.format(priceTemplate, MoneyFormatter.formatGroupedCents(commodity.getPrice())));
                        viewHolder.priceView.setTextColor(Color.BLACK);
                    } else {
                        viewHolder.priceView.setText(zeroPriceText);
                        viewHolder.priceView.setTextColor(Color.RED);
                    }
                }
            }
        }

        return view;
    }
}
