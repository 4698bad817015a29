/*
 * Combines several adapters into one list, with each section introduced by a header row taken from
 * the headers adapter. Positions are flat: each section takes one header position plus its own
 * item count. getItem, getItemViewType and getView walk the sections in insertion order,
 * subtracting each section's size until the position falls inside one. View type 0 is reserved for
 * headers, and each section's own types are shifted past those of earlier sections.
 */
package com.obvonex.drivers.paycard.settings;

import com.obvonex.drivers.input.settings.res;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {
	 
    public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;
	 
	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, res.get(context, "paycard_list_header", "layout"));
	}
	 
	/**
	 * The header index has to match the section's order in the map, because getView uses the
	 * section's ordinal to pick its header.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}
	 
	public Object getItem(int position) {
		for(Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
	 
			if(position == 0) return section;
			// Example: sections with 2 and 3 items have sizes 3 and 4. Position 4 passes the first
			// section, is reduced to 1, and returns the second section's item 0.
			if(position < size) return adapter.getItem(position-1);
	 
			position -= size;
		}
		return null;
	}
	 
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}
	 
    /**
     * One type for headers plus every section's own count, so every type returned by
     * getItemViewType stays below this total.
     */
    public int getViewTypeCount() {
        int total = 1;
        for(Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }
    
    public int getItemViewType(int position) {
        int type = 1;

        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
 
            if(position == 0) return TYPE_SECTION_HEADER;
            // If the first section has 2 view types, the second section's types start at 3, so
            // recycled views from different sections never mix.
            if(position < size) return type + adapter.getItemViewType(position-1);
 
            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }
 
    public boolean areAllItemsSelectable() {
    	return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Header rows report type 0, so they cannot be clicked.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;

		for(Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
	 
			if(position == 0) return headers.getView(sectionnum, convertView, parent);
			// convertView is passed straight through; the distinct view types ensure a header only
			// receives a recycled header view.
			if(position < size) return adapter.getView(position-1, convertView, parent);
	 
			position -= size;
			sectionnum++;
		}
		return null;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}
}
