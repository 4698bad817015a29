/*
 * Holds a spinner row's display strings and the parallel values that are stored in settings. It
 * tracks the selected index, and the first index ever selected through either setter, so
 * isValueChanged can report a change. For example, with values "0" and "1", setValueAsString("1")
 * fixes the first index at 1, and a later setSelectedItem(0) makes isValueChanged true. setValues
 * must be called before the value getter or setter, because both index arrValues. A value that
 * matches no entry leaves the selection and first index unchanged, and an index outside the array
 * reads as an empty string.
 */
package com.obvonex.drivers.paycard.settings;

import android.util.Log;

public class OptionItemSpinner extends OptionItem {

	private int firstValue = -1;
	private String []arrStrings;
	private String []arrValues;
	private int selectedItem;
	private String prompt;

	public OptionItemSpinner(String dictName, String dictCaption, String dictDescription) {
		super(dictName, dictCaption, dictDescription);
		this.type = itemType.itSpinner;
	}
	
	public String[] getValues() {
		return arrStrings;
	}

	public void setValues(String []arrStrings, String []arrValues) {
		this.arrStrings = arrStrings;
		this.arrValues = arrValues;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		if (firstValue == -1) {
			firstValue = selectedItem;
		}
		this.selectedItem = selectedItem;
	}


	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	@Override
	public String getValueAsString() {
		if (selectedItem >= 0 && selectedItem < arrValues.length) {
			return arrValues[selectedItem];
		} else {
			return "";
		}
	}

	
	@Override
	public void setValueAsString(String val) {
		try {
			for(int i=0; i<arrValues.length; i++) {
				if (arrValues[i].equals(val)) {
					if (this.firstValue == -1) {
						this.firstValue = i;
					}
					this.selectedItem = i;
					return;
				}
			}
		} catch(NumberFormatException e) {
			Log.d("spinner", String.format("error parsing %s", val));
			this.firstValue = 0;
			this.selectedItem = 0;
		}
	}

	public boolean isValueChanged() {
		return ((firstValue != -1) && (firstValue != selectedItem));
	}
}
