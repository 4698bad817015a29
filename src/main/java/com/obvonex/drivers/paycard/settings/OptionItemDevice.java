/*
 * Holds a picked terminal's address and name. The address also serves as the row's generic string
 * value through getValueAsString and setValueAsString.
 */
package com.obvonex.drivers.paycard.settings;

/**
 * The terminal chosen in a search screen: its address (MAC, "vid:pid" or "host:port") and name.
 */
public class OptionItemDevice extends OptionItem {

	private String deviceAddr = "";
	private String deviceName = "";

	public OptionItemDevice(String name, String text, String textHint) {
		super(name, text, textHint);
		this.type = itemType.itDevice;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		// Null becomes "", so the getters never return null and the adapter's hint never reads
		// "null".
		this.deviceAddr = deviceAddr == null ? "" : deviceAddr;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName == null ? "" : deviceName;
	}

	@Override
	public String getValueAsString() {
		return deviceAddr;
	}

	@Override
	public void setValueAsString(String value) {
		setDeviceAddr(value);
	}
}
