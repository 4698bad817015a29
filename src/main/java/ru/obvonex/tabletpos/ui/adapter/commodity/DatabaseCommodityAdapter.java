/*
 * Inflates rows for a list of catalog positions and exposes their code, caption, quantity and
 * price text views and two image buttons through a holder kept in the row's tag. The constructor
 * reads the price, zero-price, quantity and code templates from string resources into protected
 * fields. getView only inflates the row and locates its child views; it sets no text. What a row
 * shows is left to the layout or to a subclass that overrides getView.
 */
package ru.obvonex.tabletpos.ui.adapter.commodity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;

/**
 * Адаптер для вывода списка номенклатурных позиций.
 * 
 * @param <T>
 *            Тип позиций.
 */
public class DatabaseCommodityAdapter<T> extends DataSourceAdapter<T> {

	/**
	 * This is an inner class, so each holder is tied to an adapter instance. Its protected
	 * constructor limits creation to this package and to subclasses.
	 */
	public class DatabaseViewHolder {
		public TextView codeView;
		public TextView captionView;
		public TextView quantityView;
		public TextView priceView;
		public ImageButton typeButton;
		public ImageButton actionButton;

		protected DatabaseViewHolder() {
		}
	}

	/**
	 * Шаблон для отображения кода позиции.
	 */
	protected String codeTemplate;

	/**
	 * Шаблон для отображения цены позиции.
	 */
	protected String priceTemplate;
	/**
	 * Шаблон для отображения количества.
	 */
	protected String quantityTemplate;

	/**
	 * Текстовое представление при нулевой цене.
	 */
	protected String zeroPriceText;

	/**
	 * LayoutInflater для возможности разбора XML-шаблонов.
	 */
	private LayoutInflater inflater;

	protected Context context;

	/**
	 * Конструктор.
	 * 
	 * @param positions
	 *            Источник данных.
	 */
	public DatabaseCommodityAdapter(Context context, Cursor2<T> positions) {
		super(positions);
		this.context = context;
		inflater = LayoutInflater.from(context);

		Resources res = context.getResources();
		priceTemplate = res.getString(R.string.balance_database_a_item_price_template);
		zeroPriceText = res.getString(R.string.balance_database_a_item_zero_price);
		quantityTemplate = res.getString(R.string.balance_database_a_item_quantity_template);
		codeTemplate = res.getString(R.string.balance_database_a_item_code_template);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		DatabaseViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.item_commodities_database, null);
			holder = new DatabaseViewHolder();
		}
		else {
			holder = (DatabaseViewHolder) view.getTag();
		}

		// All child views are looked up on every call, recycled rows included, and the tag is set
		// again each time.
		holder.typeButton = (ImageButton) view.findViewById(R.id.commodity_type);
		holder.codeView = (TextView) view.findViewById(R.id.code);
		holder.captionView = (TextView) view.findViewById(R.id.caption);
		holder.quantityView = (TextView) view.findViewById(R.id.quantity);
		holder.priceView = (TextView) view.findViewById(R.id.price);

		holder.actionButton = (ImageButton) view.findViewById(R.id.button_action);

		view.setTag(holder);

		return view;
	}

}
