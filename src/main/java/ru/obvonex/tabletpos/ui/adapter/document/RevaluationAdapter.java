/*
 * Renders rows of a revaluation document from EngineFacade.PositionRecord values. Each row shows a
 * commodity caption, the old price, the accept price, the new price and a margin percentage
 * computed from the accept and new prices. The class overrides getView itself and inflates its own
 * row layout, so the constructor gives the base class only the cursor. The margin text gets its
 * color and sign from its value.
 */
package ru.obvonex.tabletpos.ui.adapter.document;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.DiscountRounding;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class RevaluationAdapter extends TextDataAdapter<EngineFacade.PositionRecord> {

    /**
     * Holds one row's text views, kept in the row's tag.
     */
    private static class RevaluationViewHolder {
        TextView commodityCaptionText;
        TextView oldPriceText;
        TextView acceptPriceText;
        TextView marginRateText;
        TextView newPriceText;
    }

    public RevaluationAdapter(Cursor2<EngineFacade.PositionRecord> cursor) {
        super(cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RevaluationViewHolder viewHolder;

        View resultView = convertView;

        // A null convertView gets the row layout inflated and its children cached. Otherwise the
        // holder is taken back from the tag.
        if (resultView == null) {
            resultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_revaluation_document, null);

            viewHolder = new RevaluationViewHolder();
            viewHolder.commodityCaptionText = (TextView) resultView.findViewById(R.id.commodity_caption);
            viewHolder.oldPriceText = (TextView) resultView.findViewById(R.id.old_price);
            viewHolder.acceptPriceText = (TextView) resultView.findViewById(R.id.accept_price);
            viewHolder.marginRateText = (TextView) resultView.findViewById(R.id.margin_rate);
            viewHolder.newPriceText = (TextView) resultView.findViewById(R.id.new_price);

            resultView.setTag(viewHolder);
        } else {
            viewHolder = (RevaluationViewHolder) resultView.getTag();
        }

        EngineFacade.PositionRecord document = getItem(position);

        // A null record leaves the row as it was last bound.
        if (document != null) {

            //data about commodity
            viewHolder.commodityCaptionText.setText(
                    Commodity.displayName(document.getCommodity(), document.getCode(), parent.getContext()));

            //price was before document application to line
            viewHolder.oldPriceText.setText(MoneyFormatter.formatGroupedCents(document.getOldPrice()));

            //cost of commodity, that is seller expenses for commodity
            viewHolder.acceptPriceText.setText(MoneyFormatter.formatGroupedCents(document.getAcceptPrice()));

            // The record's getPrice value fills the new-price column and is also the second
            // argument of the margin calculation below.
            viewHolder.newPriceText.setText(MoneyFormatter.formatGroupedCents(document.getPrice()));

            // DiscountRounding.toPercent receives the accept price first and the new price second,
            // and its result both fills and colors the margin text.
            BigDecimal value = DiscountRounding.toPercent(document.getAcceptPrice(), document.getPrice());
            String percent = MoneyFormatter.formatTwoDecimals(value);
            // A zero or positive margin is black, but only a positive one goes through
            // plus_format, so zero appears without a sign. A negative margin is red and keeps the
            // text formatTwoDecimals produced.
            if (value.compareTo(BigDecimal.ZERO) >= 0) {
                viewHolder.marginRateText.setTextColor(Color.BLACK);
                if (value.compareTo(BigDecimal.ZERO) != 0) {
                    percent = parent.getContext().getString(R.string.plus_format, percent);
                }
            } else {
                viewHolder.marginRateText.setTextColor(Color.RED);
            }
            // Every margin, whatever its sign, is finally wrapped in percent_template.
            viewHolder.marginRateText.setText(parent.getContext().getString(R.string.percent_template, percent));
        }

        return resultView;
    }
}
