/*
 * Draws catalog items as grid tiles. A group shows a small colored tile with a corner mark and its
 * name. A commodity shows a full-size image with its name, its price and an optional favorite
 * mark. Items come from the inherited Cursor2 source, and each tile keeps its views in a holder
 * stored in its tag. A recycled tile may switch between group and commodity, so each branch resets
 * every visibility, background and layout rule that the other branch changes.
 */
package ru.obvonex.tabletpos.ui.adapter.commodity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.CommodityImageField;

public class GridCommodityAdapter extends CommodityAdapter {
	public GridCommodityAdapter(Context context, Cursor2<CommodityItem> source) {
		super(context, source);
		// The context is kept in this class's own field and is used for the tile widget and for
		// dimension and color resources.
		this.context = context;
	}

	private static class GridViewHolder {
		View imageLayout;
		RelativeLayout imageContainer;
		View descriptionLayout;
		ImageView cornerImage;
		ImageView favoriteImage;
		CommodityImageField tile;
		TextView nameView;
		TextView groupNameView;
		TextView priceView;
	}

	private Context context;

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		GridViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.item_commodity_grid, null);
			holder = new GridViewHolder();
			holder.imageLayout = view.findViewById(R.id.image_layout);
			holder.imageContainer = (RelativeLayout) view.findViewById(R.id.commodity_image_layout);
			holder.descriptionLayout = view.findViewById(R.id.commodity_description_layout);
			holder.cornerImage = (ImageView) view.findViewById(R.id.image_corner);
			holder.favoriteImage = (ImageView) view.findViewById(R.id.image_favorite);
			holder.tile = new CommodityImageField(context, view, false);
			holder.nameView = (TextView) view.findViewById(R.id.commodity_name);
			holder.groupNameView = (TextView) view.findViewById(R.id.group_name);
			holder.priceView = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
		}
		else {
			holder = (GridViewHolder) view.getTag();
		}

		CommodityItem item = getItem(index);

		if (item != null) {
			// The tile gets the image path, color and abbreviation for groups and commodities
			// alike.
			holder.tile.setData(item.getImagePath(), item.getColor(), item.getAbbreviation());

			if (item.isGroup()) {
				holder.descriptionLayout.setVisibility(View.GONE);
				holder.groupNameView.setVisibility(View.VISIBLE);
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.favoriteImage.setVisibility(View.GONE);
				holder.groupNameView.setBackgroundColor(item.getColor());
				holder.imageLayout.setBackgroundColor(item.getColor());

				RelativeLayout.LayoutParams layoutParams =
						(RelativeLayout.LayoutParams) holder.imageContainer.getLayoutParams();
				// Height copies width, so the group tile is a square of image_small_tile_width,
				// inset from the top and left by image_small_tile_edge_width.
				layoutParams.width = context.getResources().getDimensionPixelSize(
						R.dimen.image_small_tile_width);
				layoutParams.height = layoutParams.width;
				layoutParams
						.setMargins(context.getResources().getDimensionPixelSize(
								R.dimen.image_small_tile_edge_width), context.getResources()
								.getDimensionPixelSize(R.dimen.image_small_tile_edge_width), 0, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.imageContainer.setLayoutParams(layoutParams);

				// A missing name falls back to the unknown text from resources.
				holder.groupNameView.setText(item.getName() == null ? unknownText : item
						.getName());
			}
			else {
				holder.descriptionLayout.setVisibility(View.VISIBLE);
				holder.groupNameView.setVisibility(View.GONE);
				holder.cornerImage.setVisibility(View.GONE);
				// The favorite mark appears only for commodities flagged as favorite; groups
				// always hide it.
				holder.favoriteImage.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
				holder.imageLayout.setBackgroundColor(context.getResources().getColor(
						android.R.color.transparent));

				RelativeLayout.LayoutParams layoutParams =
						(RelativeLayout.LayoutParams) holder.imageContainer.getLayoutParams();
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.setMargins(0, 0, 0, 0);
				// A subject of 0 removes the rule, which undoes the top and left alignment a group
				// tile may have set on this recycled view.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				holder.imageContainer.setLayoutParams(layoutParams);

				BigDecimal price = item.getPrice();

				holder.nameView.setText(item.getName() == null ? unknownText : item
						.getName());

				// Цена
				if (price.compareTo(BigDecimal.ZERO) > 0) {
					holder.priceView.setText(String.format(priceTemplate,
							MoneyFormatter.formatGroupedCents(price)));
				}
				else {
					holder.priceView.setText(zeroPriceText);
				}
			}
		}

		return view;
	}
}
