/*
 * Option row holding free text, with getEdit and getValueAsString returning the same field, which
 * stays null until one of the setters is called.
 */
package com.obvonex.drivers.input.settings;

public class OptionItemLineEdit extends OptionItem {

	private String edit;

	public OptionItemLineEdit(String aName, String aText, String aTextHint) {
		super(aName, aText, aTextHint);
		type = itemType.itLineEdit;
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
