/*
 * Option row for numeric entry that keeps the value as an unparsed string, shared by getEdit and
 * getValueAsString and null until set.
 */
package com.obvonex.drivers.input.settings;

public class OptionItemNumericEdit extends OptionItem {

	private String edit;

	public OptionItemNumericEdit(String aName, String aText, String aTextHint) {
		super(aName, aText, aTextHint);
		type = itemType.itNumericEdit;
	}

	public String getEdit() {
		return edit;
	}

	public void setEdit(String aEdit) {
		edit = aEdit;
	}

	@Override
	public String getValueAsString() {
		return edit;
	}

	@Override
	public void setValueAsString(String aEdit) {
		edit = aEdit;
	}
}
