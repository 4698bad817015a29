/*
 * Checked exception meaning there is no usable terminal connection to send on.
 */
package com.alnolix.ips.arcus;

public class TerminalNotConnectedException extends Exception {

	private static final long serialVersionUID = -3564622810328695198L;

}
