package com.obvonex.drivers.paycard.settings;

/**
 * The row that opens the protocol's own settings screen. Its value is settings lines
 * "name=value\n" merged into the device settings.
 */
public class OptionItemExtraSettings extends OptionItem {

	private String value = "";

	public OptionItemExtraSettings(String name, String text, String textHint) {
		super(name, text, textHint);
		this.type = itemType.itExtra;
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
