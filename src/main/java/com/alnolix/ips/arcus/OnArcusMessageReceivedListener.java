/*
 * Callback through which ArcusServer hands over each received non-ping chunk.
 */
package com.alnolix.ips.arcus;

public interface OnArcusMessageReceivedListener {
	
	public void onArcusMessageReceived(byte[] bytes);

}
