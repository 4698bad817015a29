/*
 * Fills each tax-group row with a label made of the group's code and name, and with a
 * comma-separated list of the codes of its rates. The holder cached on a recycled row carries a
 * scratch list that is refilled on every bind.
 */
package ru.obvonex.tabletpos.ui.adapter.taxgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;
import ru.obvonex.tabletpos.ui.adapter.ArrayTextAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Shows each tax group with the codes of its rates.
 */
public class TaxGroupAdapter extends ArrayTextAdapter<GoodsGroup> {

    public TaxGroupAdapter(Context context, List<GoodsGroup> data) {
        super(context, R.layout.item_tax_groups, data);
    }

    @Override
    protected View bindView(int position, View view, ViewGroup parent, int layoutId) {
        final ViewHolder holder;
        // A fresh row inflates the layout and caches the two text views in the holder tag. A
        // recycled row reuses them.
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.description = (TextView) view.findViewById(R.id.tax_group_description);
            holder.rates = (TextView) view.findViewById(R.id.tax_rates);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GoodsGroup taxGroup = getItem(position);

        if (taxGroup != null) {
            // The codes list belongs to the recycled holder, so it is cleared first. Otherwise
            // codes from an earlier row would carry over.
            holder.codes.clear();
            for (GoodsPosition rate : taxGroup.getRates()) {
                holder.codes.add(rate.getRate().getCode());
            }
            // With a null context, formatCashierLabel yields "code|name" and prints "-" for a
            // missing code or name. For example, code "A" and name "Standard" give "A|Standard".
            holder.description.setText(MoneyFormatter.formatCashierLabel(taxGroup.getName(), taxGroup.getCode(), null));
            // Codes are joined in rate order, so "20" and "10" give "20, 10". A group with no
            // rates shows an empty string.
            holder.rates.setText(StringUtils.join(holder.codes, ", "));

        }

        return view;
    }

    private static class ViewHolder {

        List<String> codes = new ArrayList<>();

        TextView description;
        TextView rates;

    }
}
