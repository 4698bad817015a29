/*
 * Binds each element of a Cursor2 source to one TextView, which is either the whole inflated row
 * or a child with a given id. CharSequence elements are shown directly, and others through
 * toString. Subclasses replace bindView to fill richer layouts.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;

public class TextDataAdapter<T> extends DataSourceAdapter<T> {

	private int textViewId = 0;
	private int layoutResId;

	public TextDataAdapter(int textViewResId, int textViewId, Cursor2<T> source) {
		super(source);
		this.layoutResId = textViewResId;
		this.textViewId = textViewId;
	}

	public TextDataAdapter(Cursor2<T> source) {
		// The default layout uses text view id 0, so the inflated row itself must be a TextView.
		this(R.layout.simple_list_item_1, source);
	}

	public TextDataAdapter(int textViewResId, Cursor2<T> source) {
		this(textViewResId, 0, source);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout id goes into bindView's last parameter, which is the value that subclasses
		// overriding bindView inflate.
		return bindView(position, convertView, parent, layoutResId);
	}

	protected View bindView(int index, View view, ViewGroup parent, int textViewId) {
		View itemView;
		if (view == null) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(textViewId, parent, false);
		} else {
			itemView = view;
		}

		TextView textView;
		try {
			if (this.textViewId == 0) {
				// If no custom field is assigned, assume the whole resource is a
				// TextView
				textView = (TextView) itemView;
			} else {
				// Otherwise, find the TextView field within the layout
				textView = (TextView) itemView.findViewById(this.textViewId);
			}
		} catch (ClassCastException e) {
			Log.e("SimpleCursorAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"SimpleCursorAdapter requires the resource ID to be a TextView",
					e);
		}

		T item = getItem(index);
		if (item instanceof CharSequence) {
			textView.setText((CharSequence) item);
		}
		else {
			// A null element, which getItem returns for a missing or closed source, leaves the
			// row's current text untouched.
			if (item != null) {
				textView.setText(item.toString());
			}
		}

		return itemView;
	}
}
