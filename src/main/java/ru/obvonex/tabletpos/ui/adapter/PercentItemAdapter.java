/*
 * Shows cursor elements as rows with a label built from name and code and a percentage built from
 * getPrice, all supplied by subclasses. Rows reuse a holder stored in the view's tag.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Адаптер для отображения типовых списков, в которых нужно показать имя (или код) позиции и размер
 * скидки по ней.
 * 
 * @param <T>
 *            Тип позиции.
 */
public abstract class PercentItemAdapter<T> extends TextDataAdapter<T> {

	/**
	 * Конструктор.
	 * 
	 * @param positions
	 *            Источник данных.
	 */
	public PercentItemAdapter(Cursor2<T> positions) {
		super(R.layout.item_name_percent, positions);
	}

	protected abstract String getName(T position);

	protected abstract String getCode(T position);

	protected abstract BigDecimal getPrice(T position);

	@Override
	protected View bindView(int index, View view, ViewGroup parent, int textViewId) {
		View itemView;
		PercentViewHolder holder = null;
		if (view == null) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(textViewId, null);
			holder = new PercentViewHolder();
			holder.descriptionView = (TextView) itemView.findViewById(R.id.item_description);
			holder.percentView = (TextView) itemView.findViewById(R.id.item_percent);
			// A recycled row gets its holder back through the tag, which avoids repeated
			// findViewById calls.
			itemView.setTag(holder);
		} else {
			itemView = view;
			holder = (PercentViewHolder) itemView.getTag();
		}

		T pos = getItem(index);
		// A null element leaves a recycled row showing its previous values.
		if (pos != null) {
			String description = MoneyFormatter.formatCashierLabel(getName(pos), getCode(pos), null);
			holder.descriptionView.setText(description);

			// The value formatted to two decimals fills the percent_template string resource.
			String percent = MoneyFormatter.formatTwoDecimals(getPrice(pos));
			holder.percentView.setText(parent.getContext().getString(R.string.percent_template,
					percent));
		}
		return itemView;
	}

	private class PercentViewHolder {
		TextView descriptionView;
		TextView percentView;
	}

}
