/*
 * Binds each list element to one TextView, which is either the whole inflated row or a child found
 * by id. CharSequence elements are shown as they are, and other elements through toString.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ArrayTextAdapter<T> extends ArrayAdapter<T> {

	private int textViewId = 0;
	protected LayoutInflater inflater;
	protected Context context;

	private int layoutResId;

	/**
	 * When textViewId is 0, every inflated row must itself be a TextView; otherwise the row layout
	 * must contain a TextView with that id.
	 */
	public ArrayTextAdapter(Context context, int layoutResourceId, int textViewId, List<T> objects) {
		super(context, layoutResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.textViewId = textViewId;
	}

	public ArrayTextAdapter(Context context, int layoutResourceId, List<T> objects) {
		this(context, layoutResourceId, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout resource id, not the text view id, goes into the last parameter of bindView,
		// which uses it to inflate the row.
		return bindView(position, convertView, parent, layoutResId);
	}

	protected View bindView(int index, View view, ViewGroup parent, int textViewId) {
		View itemView;
		if (view == null) {
			itemView = inflater.inflate(textViewId, parent, false);
		} else {
			itemView = view;
		}

		TextView textView;
		try {
			// This test reads the field, so the text view is chosen by the constructor argument,
			// not by the bindView parameter.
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
			if (item != null) {
				textView.setText(item.toString());
			}
		}

		return itemView;
	}
}
