/*
 * Renders catalog rows from a cursor of CommodityItem values, switching each recycled row between
 * a group layout and a commodity layout. Commodity rows show code, name, price and a quantity. In
 * RETURN, WRITE_OFF, SELL and OPEN_TARE modes that quantity is adjusted by per-code session totals
 * taken from the SessionState given at construction. Alcohol categories also show a volume block.
 * Format templates are read from resources once in the constructor and reused by every getView
 * call, while selection state and several texts come from fields inherited from CommodityAdapter.
 */
package ru.obvonex.tabletpos.ui.adapter.commodity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Locale;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class CommodityListAdapter extends CommodityAdapter {

    /**
     * The SessionState and OperationType are kept for the life of the adapter. For every commodity
     * row, mode decides which session total, if any, is taken off the stored quantity, and
     * INVENTORY hides the price line.
     */
    public CommodityListAdapter(
            Context context, SessionState balanceService,
            OperationType mode, Cursor2<CommodityItem> cursor)
    {
        super(context, cursor);
        this.balanceService = balanceService;
        this.mode = mode;

        // All four templates are resolved once here, so getView only formats strings and never
        // reads Resources per row.
        Resources res = context.getResources();
        itemCodeTemplate = res.getString(R.string.commodity_list_a_item_code_template);
        priceQuantityTemplate = res.getString(R.string.commodity_list_a_price_quantity_template);
        tareVolumeTemplate = res.getString(R.string.commodity_list_a_item_tare_volume_template);
        alcVolumeTemplate = res.getString(R.string.commodity_list_a_item_alc_volume_template);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final CommodityListViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once and cached in a holder kept as the view tag. A recycled
        // row reuses that holder, so its tag must hold a CommodityListViewHolder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_commodity_list, null);

            viewHolder = new CommodityListViewHolder();
            viewHolder.commodityLayout = view.findViewById(R.id.commodity_layout);
            viewHolder.groupLayout = view.findViewById(R.id.group_layout);
            viewHolder.codeText = (TextView) view.findViewById(R.id.code);
            viewHolder.captionText = (TextView) view.findViewById(R.id.caption);
            viewHolder.groupCaptionText = (TextView) view.findViewById(R.id.group_caption);
            viewHolder.priceQuantityText = (TextView) view.findViewById(R.id.price_quantity);
            viewHolder.checkStateImage = (ImageView) view.findViewById(R.id.check_state);
            viewHolder.alcoLayout = (ViewGroup) view.findViewById(R.id.alco_layout);
            viewHolder.tareVolumeText = (TextView) view.findViewById(R.id.tare_volume);
            viewHolder.alcVolumeText = (TextView) view.findViewById(R.id.alc_volume);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CommodityListViewHolder) view.getTag();
        }

        // A null item leaves the row as it was, still holding whatever an earlier position bound
        // into it.
        CommodityItem item = getItem(position);
        if (item != null) {
            // A null code is passed to the template as an empty string, so the template is still
            // applied with an empty code slot.
            viewHolder.codeText.setText(
                    String.format(itemCodeTemplate, item.getCode() == null ? "" : item.getCode()));
            // Both layouts get an explicit visibility on every call because a recycled view may
            // last have shown the other kind of row.
            if (item.isGroup()) {
                viewHolder.commodityLayout.setVisibility(View.GONE);
                viewHolder.groupLayout.setVisibility(View.VISIBLE);

                //выставим выбор
                if (selectionMode.equals(SelectionMode.GROUP)) {
                    // Group rows show a check mark only when selectionMode is GROUP, with the icon
                    // on or off depending on whether this position is in selectedPositions. In any
                    // other mode setImageResource(0) clears an icon left by a recycled row.
                    viewHolder.checkStateImage.setImageResource(
                            selectedPositions.contains(position) ? R.drawable.ico_accept_sm_on : R.drawable.ico_accept_sm_off);
                } else {
                    viewHolder.checkStateImage.setImageResource(0);
                }

                viewHolder.groupCaptionText.setText(item.getName());
            } else {
                viewHolder.commodityLayout.setVisibility(View.VISIBLE);
                viewHolder.groupLayout.setVisibility(View.GONE);

                //выставим выбор
                if (selectionMode.equals(SelectionMode.COMMODTIY)) {
                    // Commodity rows follow the same rule keyed on SelectionMode.COMMODTIY,
                    // clearing the icon in every other mode.
                    viewHolder.checkStateImage.setImageResource(
                            selectedPositions.contains(position) ? R.drawable.ico_accept_sm_on : R.drawable.ico_accept_sm_off);
                } else {
                    viewHolder.checkStateImage.setImageResource(0);
                }

                // A null name falls back to the inherited unknownText.
                viewHolder.captionText.setText(
                        item.getName() == null ? unknownText : item.getName());

                //если алкоголь, то выведем дополнительную информацию
                int visibility;
                // Only the two alcohol categories show the alcohol block, and a missing strength
                // or tare volume is shown as "-" instead of a formatted number.
                if (item.getCategory() == CommodityType.ALCOHOL_MARKED
                        || item.getCategory() == CommodityType.ALCOHOL_NOT_MARKED)
                {
                    String alc = item.getAlcoholByVolume() == null ? "-" : MoneyFormatter.formatPlainQuantity(item.getAlcoholByVolume());
                    // Locale.US fixes the locale String.format uses, whatever the device locale
                    // is.
                    viewHolder.alcVolumeText.setText(String.format(Locale.US, alcVolumeTemplate, alc));

                    String tare = item.getTareVolume() == null ? "-" : MoneyFormatter.formatPlainQuantityAlt(item.getTareVolume());
                    viewHolder.tareVolumeText.setText(String.format(Locale.US, tareVolumeTemplate, tare));

                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                // Visibility is set for every commodity row, so a recycled alcohol row does not
                // keep its block on a non-alcohol item.
                viewHolder.alcoLayout.setVisibility(visibility);

                String price;
                // Only a strictly positive price is formatted. For a price of 0.00, compareTo
                // returns 0 and the row shows zeroPriceText, and a negative price shows it as
                // well.
                if (item.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                    price = String.format(priceTemplate,
                            MoneyFormatter.formatGroupedCents(item.getPrice()));
                } else {
                    price = zeroPriceText;
                }
                BigDecimal quantity;
                // In RETURN, WRITE_OFF, SELL and OPEN_TARE the shown quantity is
                // QuantityMath.subtractQuantity of the stored quantity and the session total for
                // the same code from the matching SessionState getter. SELL and OPEN_TARE share
                // the sell total, and any other mode shows the stored quantity unchanged.
                switch (mode) {
                    case RETURN:
                        BigDecimal returnTotalByCode = balanceService.getReturnSumByCode(item.getCode());
                        quantity = QuantityMath.subtractQuantity(item.getQuantity(), returnTotalByCode);
                        break;
                    case WRITE_OFF:
                        BigDecimal writeOffTotalByCode = balanceService.getWriteOffSumByCode(item.getCode());
                        quantity = QuantityMath.subtractQuantity(item.getQuantity(), writeOffTotalByCode);
                        break;
                    case SELL:
                    case OPEN_TARE:
                        BigDecimal sellTotalByCode = balanceService.getSellTotalByCode(item.getCode());
                        quantity = QuantityMath.subtractQuantity(item.getQuantity(), sellTotalByCode);
                        break;
                    default:
                        quantity = item.getQuantity();
                }
                // priceQuantityTemplate receives three arguments in this order: the price text,
                // the formatted quantity and the unit name.
                viewHolder.priceQuantityText.setText(
                        String.format(priceQuantityTemplate,
                                price,
                                MoneyFormatter.formatAmount(quantity),
                                item.getUnitName()));
                // INVENTORY uses INVISIBLE rather than GONE, so the price line keeps its space in
                // the row and the layout does not shift.
                viewHolder.priceQuantityText.setVisibility(mode == OperationType.INVENTORY ? View.INVISIBLE : View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Cached child views of one inflated row, kept in the row's tag so that recycled rows skip
     * findViewById.
     */
    private static class CommodityListViewHolder {
        public View commodityLayout;
        public View groupLayout;
        public TextView codeText;
        public TextView captionText;
        public TextView groupCaptionText;
        public TextView priceQuantityText;
        public ImageView checkStateImage;
        public ViewGroup alcoLayout;
        public TextView tareVolumeText;
        public TextView alcVolumeText;
    }

    /**
     * Supplies the per-code session totals that adjust the displayed quantity.
     */
    private SessionState balanceService;
    private OperationType mode;

    /**
     * Filled from string resources in the constructor and formatted once per row.
     */
    private String itemCodeTemplate;
    private String priceQuantityTemplate;
    private String tareVolumeTemplate;
    private String alcVolumeTemplate;
}
