/*
 * Builds each settings row from a layout chosen by the item's type, and wires the widgets so that
 * edits go straight into the OptionItem objects of the list. Spinner rows write the chosen index
 * back through setSelectedItem. Number and edit-box rows write their text through setValueAsString
 * after each change. Device rows only display name and address; their changes come from the owning
 * activity, which then calls notifyDataSetChanged.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvonex.drivers.input.settings.res;

import java.util.List;

/**
 * Shows the settings rows: a spinner for itSpinner, a number field for itNumber, and for the
 * others the caption with the current value (the device name and address for itDevice).
 */
public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {

	private final Activity activity;

	public OptionItemArrayAdapter(Activity activity, List<OptionItem> list) {
		// getView below inflates its own layout for each row, so the layout passed here is not the
		// one getView shows.
		super(activity, res.get(activity, "input_option_item_text", "layout"), list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OptionItem item = getItem(position);
		String layout = item.type == OptionItem.itemType.itSpinner ? "input_option_item_spinner"
				: item.type == OptionItem.itemType.itNumber ? "input_option_item_numeric_edit"
				: item.type == OptionItem.itemType.itEditBox ? "input_option_item_line_edit" : "input_option_item_text";
		// convertView is ignored and each call inflates a new row, so the listeners added below
		// are never attached twice to one view.
		View row = activity.getLayoutInflater().inflate(res.get(activity, layout, "layout"), parent, false);
		((TextView) row.findViewById(res.get(activity, "text", "id"))).setText(item.getText());
		TextView hint = (TextView) row.findViewById(res.get(activity, "textHint", "id"));
		switch (item.type) {
			case itSpinner:
				final OptionItemSpinner spinnerItem = (OptionItemSpinner) item;
				hint.setText(item.getTextHint());
				Spinner spinner = (Spinner) row.findViewById(res.get(activity, "spinner", "id"));
				ArrayAdapter<String> values = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, spinnerItem.getValues());
				values.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(values);
				spinner.setPrompt(spinnerItem.getPrompt());
				spinner.setSelection(spinnerItem.getSelectedItem());
				// pos is the index into getValues(); only that index is stored on the item.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						spinnerItem.setSelectedItem(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case itNumber:
			case itEditBox:
				hint.setText(item.getTextHint());
				EditText edit = (EditText) row.findViewById(res.get(activity, "edit", "id"));
				// The text is set before the watcher is attached, so filling the field does not
				// call setValueAsString.
				edit.setText(item.getValueAsString());
				edit.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each change updates the item at once, so the activity can read the value
						// on Back with no separate save step.
						item.setValueAsString(s.toString());
					}
				});
				break;
			case itDevice:
				OptionItemDevice device = (OptionItemDevice) item;
				// For example, a device named Pinpad at 00:11:22:33:44:55 shows "Pinpad
				// 00:11:22:33:44:55"; the setters keep both parts non-null.
				hint.setText(device.getDeviceName() + " " + device.getDeviceAddr());
				break;
			default:
				hint.setText(item.getTextHint());
				break;
		}
		return row;
	}
}
