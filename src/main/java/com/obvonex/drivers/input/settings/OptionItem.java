package com.obvonex.drivers.input.settings;

/**
 * One row of the settings list. type selects the row layout in OptionItemArrayAdapter. Subclasses
 * set type in their constructors, and the base class leaves it as itNone.
 */
public abstract class OptionItem {

	public enum itemType { itNone, itSpinner, itNumericEdit, itCheckBox, itLineEdit }

	private String name;
	private String text;
	private String textHint;
	protected itemType type;

	public OptionItem(String aName, String aText, String aTextHint) {
		name = aName;
		type = itemType.itNone;
		text = aText;
		textHint = aTextHint;
	}

	public itemType getModelType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getTextHint() {
		return textHint;
	}

	public String getName() {
		return name;
	}

	public abstract String getValueAsString();

	public abstract void setValueAsString(String aValue);

	/** Whether the user changed the value since it was set; rows that do not track it say no. */
	public boolean isValueChanged() {
		return false;
	}
}
