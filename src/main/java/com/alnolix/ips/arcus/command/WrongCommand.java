/*
 * Command whose buffer is always "ER" in CP1251, or null if that charset is unsupported.
 */
package com.alnolix.ips.arcus.command;

import java.io.UnsupportedEncodingException;

public class WrongCommand extends ArcusCommand {
	
	public WrongCommand(byte[] command) {
		super(command);
	}
	
	@Override
	public byte[] getCommandAsBuffer() {
		try {
			return "ER".getBytes("CP1251");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
