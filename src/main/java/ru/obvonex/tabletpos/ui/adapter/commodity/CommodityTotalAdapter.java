/*
 * Shows catalog totals, using the row view and DatabaseViewHolder supplied by
 * DatabaseCommodityAdapter's getView. Group rows are not blanked here. Every item, group or not,
 * gets code, name, quantity and price, and only the type icon tells the two apart.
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

public class CommodityTotalAdapter extends DatabaseCommodityAdapter<Commodity> {

    public CommodityTotalAdapter(Context context, Cursor2<Commodity> cursor) {
        super(context, cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Relies on super.getView having stored a DatabaseViewHolder as the view's tag.
        final DatabaseViewHolder viewHolder = (DatabaseViewHolder) view.getTag();
        Commodity commodity = getItem(position);
        if (commodity != null) {
            // The icon is set in both branches so a recycled row never keeps the icon of the other
            // kind.
            if (commodity.isGroup()) {
                viewHolder.typeButton.setImageResource(R.drawable.ico_group);
            } else {
                viewHolder.typeButton.setImageResource(R.drawable.empty);
            }

            viewHolder.codeView.setText(String.format(codeTemplate, commodity.getCode()));
            viewHolder.captionView.setText(commodity.getName());

            //displays obtained explicit quantity value
            viewHolder.quantityView.setText(String.format(quantityTemplate,
                    MoneyFormatter.formatAmount(commodity.getQuantity())));
            // A quantity of 0 or more is black and anything below zero is red, so -0.5 shows in
            // red. Both branches run so that recycled rows lose their old color.
            if (commodity.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                    viewHolder.quantityView.setTextColor(Color.BLACK);
            } else {
                viewHolder.quantityView.setTextColor(Color.RED);
            }

            // Only a price above zero is formatted, and 0 or less shows zeroPriceText in red.
            if (commodity.getPrice().compareTo(BigDecimal.ZERO) > 0){
                viewHolder.priceView.setText(String.format(priceTemplate,
                        MoneyFormatter.formatGroupedCents(commodity.getPrice())));
                viewHolder.priceView.setTextColor(Color.BLACK);
            } else {
                viewHolder.priceView.setText(zeroPriceText);
                viewHolder.priceView.setTextColor(Color.RED);
            }
        }

        return view;
    }
}
