package ru.obvonex.tabletpos.ui.adapter;

import android.widget.BaseAdapter;

import ru.obvonex.tabletpos.engine.data.Cursor2;

/**
 * Простая реализация BaseAdapter, ссылающийся на Cursor2.
 * 
 * @param <T>
 *            Тип элементов курсора.
 */
public abstract class DataSourceAdapter<T> extends BaseAdapter {

	/**
	 * Источник данных адаптера.
	 */
	protected Cursor2<T> source;

	/**
	 * Конструктор.
	 * 
	 * @param source
	 *            Источник данных.
	 */
	public DataSourceAdapter(Cursor2<T> source) {
		this.source = source;
	}

	@Override
	public int getCount() {
		// A missing source is shown as an empty list instead of failing.
		return source != null ? source.getCount() : 0;
	}

	@Override
	public T getItem(int index) {
		T data = null;
		if (source != null && !source.isClosed()) {
			// This moves the shared cursor, so anything else reading the source sees the new
			// position. A null or closed source yields null.
			source.moveToPosition(index);
			data = source.getCurrent();
		}
		return data;
	}

	@Override
	public long getItemId(int index) {
		long id = 0;
		if (source == null || source.isClosed()) {
			id = 0;
		} else if (source.moveToPosition(index)) {
			id = source.getCurrentId();
		}
		return id;
	}

	public Cursor2<T> getSource() {
		return source;
	}

	/**
	 * The adapter owns its source and closes the previous one on replacement. Passing the current
	 * instance does nothing and does not close it. Null invalidates the list; anything else only
	 * refreshes it.
	 */
	public void setSource(Cursor2<T> source) {
		if (source != this.source) {
			// Закрываем текущий источник данных
			if (this.source != null && !this.source.isClosed()) {
				this.source.close();
			}
			// Устанавливаем новый источник данных
			this.source = source;
			// Извещаем список об изменении данных
			if (source != null) {
				this.notifyDataSetChanged();
			} else {
				this.notifyDataSetInvalidated();
			}
		}
	}
}
