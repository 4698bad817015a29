package com.obvonex.drivers.paycard.settings;

/**
 * A number typed in the row (e.g. the terminal id).
 */
public class OptionItemNumericEdit extends OptionItem {

	private String value = "";

	public OptionItemNumericEdit(String name, String text, String textHint) {
		super(name, text, textHint);
		this.type = itemType.itNumber;
	}

	@Override
	public String getValueAsString() {
		return value;
	}

	@Override
	public void setValueAsString(String value) {
		this.value = value == null ? "" : value;
	}
}
