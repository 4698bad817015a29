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
	 * Arguments map to CommodityItem by position: the position's getUnitName becomes name, and the
	 * tax code becomes color.
	 */
	public static class CommodityRow extends CommodityItem {
		private SalePosition commodity;

		public CommodityRow(SalePosition commodity, String unitName, String imagePath,
				int taxCode, String abbreviation, boolean group, boolean favorite,
				BigDecimal tareVolume, BigDecimal alcoholByVolume) {
			super(commodity.getPositionType(), commodity.getCode(), commodity.getUnitName(), commodity
					.getPrice(), commodity.getQuantity(), unitName, imagePath, taxCode,
					abbreviation, group, favorite, tareVolume, alcoholByVolume);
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
		private String name;

		private String unitName;
		private CommodityType category;
		private BigDecimal price;

		private String imagePath;
		private BigDecimal quantity;

		private String abbreviation;
		private int color;
		private boolean group;

		private boolean favorite;
		private BigDecimal tareVolume;

		private BigDecimal alcoholByVolume;

		public CommodityItem(CommodityType category, String code, String name,
				BigDecimal price, BigDecimal quantity, String unitName,
				String imagePath, int color, String abbreviation, boolean group, boolean isFavorite,
				BigDecimal tareVolume, BigDecimal alcoholByVolume) {
			this.category = category;
			this.code = code;
			this.name = name;
			this.price = price;
			this.quantity = quantity;
			this.unitName = unitName;
			this.group = group;
			this.favorite = isFavorite;
			this.imagePath = imagePath;
			this.color = color;
			this.abbreviation = abbreviation;
			this.tareVolume = tareVolume;
			this.alcoholByVolume = alcoholByVolume;

		}

		public CommodityType getCategory() {
			return category;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public BigDecimal getQuantity() {
			return quantity;
		}

		public String getUnitName() {
			return unitName;
		}

		public boolean isGroup() {
			return group;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public String getImagePath() {
			return imagePath;
		}

		public int getColor() {
			return color;
		}

		public String getAbbreviation() {
			return abbreviation;
		}

		public BigDecimal getTareVolume() {
			return tareVolume;
		}

		public BigDecimal getAlcoholByVolume() {
			return alcoholByVolume;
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
				String name = from.getName();

				String imagePath = from.getImagePath();
				int taxCode = from.getTileColor();
				String abbreviation = from.getAbbreviation();
				boolean group = from.isGroup();
				boolean favorite = from.isFavorite();

				BigDecimal tareVolume = from.getTareVolume();
				BigDecimal alcoholByVolume = from.getAlcoholByVolume();

				String unitName = null;
				BigDecimal price = null;
				BigDecimal quantity = null;
				// Only commodities that are not groups are looked up. For groups, the unit name,
				// price and quantity stay null.
				if (!group) {
					// Every commodity that is not a group must be found by its code here, because
					// the result is used without a check.
					Commodity commodity = CommodityManager.findByCode(from.getCode(), false);
					unitName = commodity.getUnit().getName();
					price = commodity.getPrice();
					quantity = commodity.getQuantity();
				}

				// By position: the tax code becomes color.
				item = new CommodityItem(category, code, name, price, quantity, unitName,
						imagePath, taxCode, abbreviation, group, favorite, tareVolume, alcoholByVolume);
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
				// A missing measure gives an empty unit name rather than null.
				String unitName =
						(from.getMeasure() == null) ? "" : from.getMeasure().getName();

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

				String imagePath = commodity != null ? commodity.getImagePath() : null;
				// Значение по умолчанию, если товар не найден
				int taxCode = commodity != null ? commodity.getTileColor() : -26624;

				String abbreviation = commodity != null ? commodity.getAbbreviation() : null;
				BigDecimal tareVolume = commodity != null ? commodity.getTareVolume() : null;
				BigDecimal alcoholByVolume = commodity != null ? commodity.getAlcoholByVolume() : null;

				// Rows are never groups or favorites, so their group and favorite flags are always
				// false.
				boolean group = false;
				boolean favorite = false;

				item =
						new CommodityRow(from, unitName, imagePath, taxCode, abbreviation, group,
								favorite, tareVolume, alcoholByVolume);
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
