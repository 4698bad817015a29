package com.obvonex.drivers.paycard.settings;

/**
 * One row of the card terminal settings list: a name (the settings key), a caption and a hint;
 * type selects how OptionItemArrayAdapter shows the row and what a click does.
 */
public abstract class OptionItem {

	public enum itemType { itText, itSpinner, itNumber, itEditBox, itCheckBox, itList, itDevice, itExtra }

	public itemType type = itemType.itText;

	private final String name;
	private final String text;
	private final String textHint;

	public OptionItem(String name, String text, String textHint) {
		this.name = name;
		this.text = text;
		this.textHint = textHint;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getTextHint() {
		return textHint;
	}

	public abstract String getValueAsString();

	public abstract void setValueAsString(String value);
}
