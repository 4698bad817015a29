/*
 * Option row for a choice list: parallel arrays of display strings and stored values, indexed by
 * selectedItem. The first index it is given is remembered as firstValue, so isValueChanged can
 * tell whether the selection later moved.
 */
package com.obvonex.drivers.input.settings;

import android.util.Log;

public class OptionItemSpinner extends OptionItem {

	private String[] arrStrings;
	private String[] arrValues;
	private int selectedItem;
	private String prompt;
	/**
	 * -1 means no index recorded yet; the first index set through either setter is kept.
	 */
	private int firstValue = -1;

	public OptionItemSpinner(String aName, String aText, String aTextHint) {
		super(aName, aText, aTextHint);
		type = itemType.itSpinner;
	}

	public String[] getValues() {
		return arrStrings;
	}

	public void setValues(String[] aArrStrings, String[] aArrValues) {
		arrStrings = aArrStrings;
		arrValues = aArrValues;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int aSelectedItem) {
		// If setValueAsString matched index 2 first, a later call with 4 leaves firstValue at 2,
		// so isValueChanged is true; a first call with -1 leaves it unset.
		if (firstValue == -1) firstValue = aSelectedItem;
		selectedItem = aSelectedItem;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String aPrompt) {
		prompt = aPrompt;
	}

	@Override
	public String getValueAsString() {
		// Out-of-range indexes, including -1, give "".
		return (selectedItem >= 0) && (selectedItem < arrValues.length) ? arrValues[selectedItem] : "";
	}

	@Override
	public void setValueAsString(String aValue) {
		try {
			// Matches against stored values, not display strings; with no match the selection
			// stays as it was.
			for (int i = 0; i < arrValues.length; ++i) {
				if (arrValues[i].equals(aValue)) {
					if (firstValue == -1) firstValue = i;
					selectedItem = i;
					break;
				}
			}
		} catch (NumberFormatException e) {
			Log.d("spinner", String.format("error parsing %s", aValue));
			firstValue = 0;
			selectedItem = 0;
		}
	}

	public boolean isValueChanged() {
		return (firstValue == -1) || (firstValue == selectedItem) ? false : true;
	}
}
