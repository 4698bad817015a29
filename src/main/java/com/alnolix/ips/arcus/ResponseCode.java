/*
 * Maps a three-digit code to a second three-digit code plus text, parsed from a line of the form
 * "owRC=poRC=description". A line that does not match yields -1, -1 and "NOT FOUND".
 */
package com.alnolix.ips.arcus;

public class ResponseCode {
	
	private int owRC;
	
	private int poRC;
	
	private String description;
	
	public ResponseCode(String owPoRCLine) {
		if (owPoRCLine != null && owPoRCLine.length() > 0 && owPoRCLine.matches("\\d{3}=\\d{3}=.+")) {
			// The limit of 3 keeps any '=' inside the description.
			String[] data = owPoRCLine.split("=", 3);
			owRC = Integer.valueOf(data[0]);
			poRC = Integer.valueOf(data[1]);
			description = data[2];			
		} else {
			owRC = -1;
			poRC = -1;
			description = "NOT FOUND";
		}
	}

	public int getOwRC() {
		return owRC;
	}

	public void setOwRC(int owRC) {
		this.owRC = owRC;
	}

	public int getPoRC() {
		return poRC;
	}

	public void setPoRC(int poRC) {
		this.poRC = poRC;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
