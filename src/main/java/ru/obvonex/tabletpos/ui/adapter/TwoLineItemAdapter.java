/*
 * Fills rows with two lines of text from getFirstLine and getSecondLine, which subclasses supply
 * for each cursor element. Each row keeps its two text views in a holder stored in its tag.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;

/**
 * Адаптер для отображения типовых двустрочных списков.
 * 
 * @param <T>
 *            Тип позиции.
 */
public abstract class TwoLineItemAdapter<T> extends TextDataAdapter<T> {
	
	private class TwoLineViewHolder {
		TextView line1View;
		TextView line2View;
	}
	
	/**
	 * Конструктор.
	 * 
	 * @param positions
	 *            Источник данных.
	 */
	public TwoLineItemAdapter(Cursor2<T> positions) {
		super(R.layout.item_two_line_list, positions);
	}

	protected abstract String getSecondLine(T position);

	protected abstract String getFirstLine(T position);

	@Override
	protected View bindView(int index, View view, ViewGroup parent, int textViewId) {
		View itemView;
		TwoLineViewHolder holder = null;
		if (view == null) {
			// textViewId holds the layout id R.layout.item_two_line_list passed through
			// TextDataAdapter.getView, and the row is inflated without a parent.
			itemView = LayoutInflater.from(parent.getContext()).inflate(textViewId, null);
			holder = new TwoLineViewHolder();
			holder.line1View = (TextView) itemView.findViewById(R.id.line_1);
			holder.line2View = (TextView) itemView.findViewById(R.id.line_2);
			itemView.setTag(holder);
		} else {
			itemView = view;
			holder = (TwoLineViewHolder) itemView.getTag();
		}

		T pos = getItem(index);
		// A null element, which getItem returns for a missing or closed source, keeps the lines a
		// recycled row already shows.
		if (pos != null) {
			holder.line1View.setText(getFirstLine(pos));
			holder.line2View.setText(getSecondLine(pos));
		}
		return itemView;
	}

}
