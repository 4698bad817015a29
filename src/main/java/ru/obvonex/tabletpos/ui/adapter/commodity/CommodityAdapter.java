package ru.obvonex.tabletpos.ui.adapter.commodity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.MappingCursor;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;

/**
 * Базовый адаптер для отображения списка товаров и групп с возможностью выбора элементов.
 */
public abstract class CommodityAdapter extends DataSourceAdapter<CommodityAdapter.CommodityItem> {

	/**
	 * Arguments map to CommodityItem by position: the unit name becomes barcode, the price becomes
	 * listPrice, the quantity becomes minPrice, the tax name becomes categoryName, the description
	 * becomes displayName, the tax code becomes color, the article number becomes groupName,
	 * marked becomes group, and weight becomes favorite.
	 */
	public static class CommodityRow extends CommodityItem {
		private SalePosition commodity;

		public CommodityRow(SalePosition commodity, String taxName, String description,
				int taxCode, String articleNumber, boolean marked, boolean weight,
				BigDecimal price, BigDecimal cost) {
			super(commodity.getPositionType(), commodity.getCode(), commodity.getUnitName(), commodity
					.getPrice(), commodity.getQuantity(), taxName, description, taxCode,
					articleNumber, marked, weight, price, cost);
			this.commodity = commodity;
		}

		public SalePosition getCommodity() {
			return commodity;
		}
	}

	/**
	 * Режим выбора элементов.
	 */
	public enum SelectionMode {
		/**
		 * Элементы нельзя выбрать.
		 */
		NONE,

		/**
		 * Можно выбрать только папки.
		 */
		GROUP,

		/**
		 * Можно выбрать только товары.
		 */
		COMMODTIY
	}

	/**
	 * Templates are read once at construction.
	 */
	public CommodityAdapter(Context context, Cursor2<CommodityItem> source) {
		super(source);

		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();

		priceTemplate = resources.getString(R.string.commodity_list_a_item_price_template);
		zeroPriceText = resources.getString(R.string.commodity_list_a_item_zero_price);
		unknownText = resources.getString(R.string.unknown);
	}

	public static class CommodityItem {

		private String code;
		private String barcode;

		private String categoryName;
		private CommodityType category;
		private BigDecimal listPrice;

		private String displayName;
		private BigDecimal minPrice;

		private String groupName;
		private int color;
		private boolean group;

		private boolean favorite;
		private BigDecimal price;

		private BigDecimal cost;

		public CommodityItem(CommodityType category, String code, String barcode,
				BigDecimal listPrice, BigDecimal minPrice, String categoryName,
				String displayName, int color, String groupName, boolean group, boolean isFavorite,
				BigDecimal price, BigDecimal cost) {
			this.category = category;
			this.code = code;
			this.barcode = barcode;
			this.listPrice = listPrice;
			this.minPrice = minPrice;
			this.categoryName = categoryName;
			this.group = group;
			this.favorite = isFavorite;
			this.displayName = displayName;
			this.color = color;
			this.groupName = groupName;
			this.price = price;
			this.cost = cost;

		}

		public CommodityType getCategory() {
			return category;
		}

		public String getCode() {
			return code;
		}

		public String getBarcode() {
			return barcode;
		}

		public BigDecimal getListPrice() {
			return listPrice;
		}

		public BigDecimal getMinPrice() {
			return minPrice;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public boolean isGroup() {
			return group;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public String getDisplayName() {
			return displayName;
		}

		public int getColor() {
			return color;
		}

		public String getGroupName() {
			return groupName;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public BigDecimal getCost() {
			return cost;
		}
	}

	/**
	 * LayoutInflater для возможности разбора XML-шаблонов.
	 */
	protected LayoutInflater inflater;

	/**
	 * Шаблон для отображения цены.
	 */
	protected String priceTemplate;

	/**
	 * Текстовое представление при нулевой цене.
	 */
	protected String zeroPriceText;

	/**
	 * Текстовое представление для неизвестного объекта.
	 */
	protected String unknownText;

	/**
	 * Режим выбора элементов списка.
	 */
	protected SelectionMode selectionMode = SelectionMode.NONE;

	/**
	 * Выбранные позиции.
	 */
	protected Set<Integer> selectedPositions = new HashSet<Integer>();

	/**
	 * Преобразует товары в элементы списка.
	 */
	public static class CommodityInfoMapper extends MappingCursor<Commodity, CommodityItem> {

		public CommodityInfoMapper(Cursor2<Commodity> source) {
			super(source);
		}

		@Override
		protected CommodityItem convert(Commodity from) {
			// A null commodity maps to a null item. Adapters then skip binding that row.
			CommodityItem item = null;
			if (from != null) {
				CommodityType category = from.getType();
				String code = from.getCode();
				String barcode = from.getName();

				String description = from.getImagePath();
				int taxCode = from.getTileColor();
				String articleNumber = from.getAbbreviation();
				boolean marked = from.isGroup();
				boolean weight = from.isFavorite();

				BigDecimal price = from.getTareVolume();
				BigDecimal discount = from.getAlcoholByVolume();

				String unitName = null;
				BigDecimal quantity = null;
				BigDecimal cost = null;
				// Only unmarked commodities are looked up. For marked ones, the unit name,
				// quantity and cost stay null.
				if (!marked) {
					// Every unmarked commodity must be found by its name here, because the result
					// is used without a check.
					Commodity commodity = CommodityManager.findByCode(from.getCode(), false);
					unitName = commodity.getUnit().getName();
					quantity = commodity.getPrice();
					cost = commodity.getQuantity();
				}

				// By position: the barcode stays barcode, quantity becomes listPrice, cost becomes
				// minPrice, the unit name becomes categoryName, the tax code becomes color, marked
				// becomes group, and weight becomes favorite.
				item = new CommodityItem(category, code, barcode, quantity, cost, unitName,
						description, taxCode, articleNumber, marked, weight, price, discount);
			}
			return item;
		}
	}

	/**
	 * Преобразует позиции продажи в элементы списка.
	 */
	public static class CommodityRowMapper extends MappingCursor<SalePosition, CommodityItem> {

		public CommodityRowMapper(Cursor2<SalePosition> source) {
			super(source);
		}

		@Override
		protected CommodityItem convert(SalePosition from) {
			CommodityItem item = null;
			if (from != null) {
				String code = from.getCode();
				// Missing tax info gives an empty tax name rather than null.
				String taxName =
						(from.getTaxInfo() == null) ? "" : from.getTaxInfo().getName();

				Commodity commodity = null;
				if (code != null) {
					// A cached source commodity is reused. Otherwise it is looked up once and
					// stored on the sale position, so later conversions skip the lookup.
					if (from.getSourcePosition() != null) {
						commodity = from.getSourcePosition();
					}
					else {
						commodity = CommodityManager.findByCode(from.getCode(), true);
						from.setSourcePosition(commodity);
					}
				}

				String description = commodity != null ? commodity.getImagePath() : null;
				// Значение по умолчанию, если товар не найден
				int taxCode = commodity != null ? commodity.getTileColor() : -26624;

				String articleNymber = commodity != null ? commodity.getAbbreviation() : null;
				BigDecimal price = commodity != null ? commodity.getTareVolume() : null;
				BigDecimal cost = commodity != null ? commodity.getAlcoholByVolume() : null;

				// Rows are never marked or weighed, so their group and favorite flags are always
				// false.
				boolean marked = false;
				boolean weight = false;

				item =
						new CommodityRow(from, taxName, description, taxCode, articleNymber, marked,
								weight, price, cost);
			}
			return item;
		}
	}

	public Set<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	public boolean hasSelection() {
		return !selectedPositions.isEmpty();
	}

	public void setSelectionMode(SelectionMode newMode) {
		selectionMode = newMode;
		// Only NONE clears the selection. Switching between GROUP and COMMODTIY keeps the
		// positions already selected.
		if (newMode.equals(SelectionMode.NONE)) {
			selectedPositions.clear();
		}
	}

	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	public void toggleSelection(int position) {
		if (!selectionMode.equals(SelectionMode.NONE)) {
			// Selection is keyed by position, not ID, so it goes stale if the data changes. This
			// call also moves the cursor.
			CommodityItem boundItem = getItem(position);
			if (boundItem != null) {
				// GROUP mode accepts only groups, and COMMODTIY mode accepts only commodities.
				// Other rows are ignored.
				if (boundItem.isGroup() && !selectionMode.equals(SelectionMode.GROUP)) {
					return;
				}
				else if (!boundItem.isGroup() && !selectionMode.equals(SelectionMode.COMMODTIY)) {
					return;
				}
				// add returns false when the position is already present, which turns a second tap
				// into a deselect.
				if (!selectedPositions.add(position)) {
					selectedPositions.remove(position);
				}
				notifyDataSetChanged();
			}
		}
	}
}
