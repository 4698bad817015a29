/*
 * Array adapter that shows chosen elements as not selectable, both in the list and in a spinner's
 * drop-down, by checking each shown element against a separate list of disabled elements.
 */
package ru.obvonex.tabletpos.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DisabledItemArrayAdapter<T> extends ArrayAdapter<T> {
	
	public DisabledItemArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
	
	public DisabledItemArrayAdapter(Context context, int resource, List<T> objects, List<T> disabledItems) {
		this(context, resource, objects);
		this.disabledItems = disabledItems;
	}

	/**
	 * Список элементов, которые отображаются недоступными.
	 */
	private List<T> disabledItems;

	@Override
	public boolean isEnabled(int position) {
		if (disabledItems == null) {
			return true;
		}
		else {
			// contains uses equals, so any element equal to a disabled one is disabled too. With
			// the three-argument constructor the list stays null and every row is enabled.
			return !disabledItems.contains(getItem(position));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setEnabled(isEnabled(position));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		view.setEnabled(isEnabled(position));
		return view;
	}
}
