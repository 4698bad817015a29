/*
 * Lists the sale positions of a receipt as two text lines each, with an optional delete button per
 * row. The first line holds the 1-based row number and the position's unit name. The second line
 * uses one of two string templates, chosen by whether the position shows a discount. A tap on
 * delete passes the row index to onDeleteClick, which does nothing unless a subclass overrides it.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Адаптер для отображения позиций чека.
 */
public class ReceiptItemAdapter extends BaseAdapter {

	/**
	 * Контекст интерфейса.
	 */
	private Context context;

	/**
	 * Список позиций.
	 */
	protected List<SalePosition> items;

	/**
	 * Шаблон для отображения строки 2 (со скидкой).
	 */
	private String discountTemplate;

	/**
	 * Шаблон для отображения строки 2 (без скидки).
	 */
	private String noDiscountTemplate;

	/**
	 * Признак, что кнопка удаления позиции будет скрыта.
	 */
	private boolean hideDelete;

	/**
	 * Конструктор.
	 * 
	 * @param context
	 *            Контекст.
	 * @param items
	 *            Список позиций.
	 * @param hideDelete
	 *            Признак, что кнопка удаления позиции будет скрыта.
	 */
	public ReceiptItemAdapter(Context context, List<SalePosition> items, boolean hideDelete) {
		this.context = context;
		this.hideDelete = hideDelete;
		this.items = items;

		// Templates are read once here, so the context's resources at construction time serve all
		// rows.
		loadTemplates();
	}

	/**
	 * Загружает шаблоны.
	 */
	private void loadTemplates() {
		Resources res = this.context.getResources();
		this.discountTemplate = res.getString(R.string.receipt_item_line_2_with_discount_template);
		this.noDiscountTemplate = res
				.getString(R.string.receipt_item_line_2_without_discount_template);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		SalePosition pos = (SalePosition) getItem(position);

		ReceiptViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.item_receipt_position, null,
					true);
			holder = new ReceiptViewHolder();
			holder.line1View = (TextView) view.findViewById(R.id.html_line_1);
			holder.line2View = (TextView) view.findViewById(R.id.html_line_2);
			holder.deleteButton = (Button) view.findViewById(R.id.button_delete);
			// Visibility is set only when a row is inflated; hideDelete is fixed per adapter, so
			// recycled rows keep the right state.
			holder.deleteButton.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
			view.setTag(holder);
		} else {
			holder = (ReceiptViewHolder) view.getTag();
		}

		// A new listener is attached on every call because a recycled row may now show a different
		// index.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick(position);
			}
		});

		String discountSum = MoneyFormatter.formatGroupedCents(pos.getDiscountAmount());
		String count = MoneyFormatter.formatAmount(pos.getQuantity());
		String price = MoneyFormatter.formatGroupedCents(pos.getPrice());
		String percent = MoneyFormatter.formatTwoDecimals(pos.getDiscountPercent());

		// Определяем, какой шаблон для второй строки использовать: со скидкой или без
		String line2;
		// compareTo ignores scale, so 100.0 and 100.00 count as equal. For example, price 100.00
		// with sum 90.00 uses the discount template with price, count, percent and discount sum.
		// Price 100.00 with sum 100.00, or a zero price, uses the other template, which has no
		// percent.
		if (pos.getPrice().compareTo(pos.getSum()) != 0
				&& pos.getPrice().compareTo(BigDecimal.ZERO) != 0) {
			line2 = String.format(this.discountTemplate, price, count, percent, discountSum);
		} else {
			line2 = String.format(this.noDiscountTemplate, price, count, discountSum);
		}

		holder.line1View.setText(String.format(
				this.context.getResources().getString(R.string.receipt_item_line_1),
				Integer.toString(position + 1), pos.getUnitName()));
		holder.line2View.setText(line2);

		return view;
	}

	/**
	 * Обработчик нажатия на кнопку удаления.
	 * 
	 * @param position
	 *            Номер позиции, в которой произошло нажатие.
	 */
	protected void onDeleteClick(int position) {
	}

	private static class ReceiptViewHolder {
		TextView line1View;
		TextView line2View;
		Button deleteButton;
	}
}
