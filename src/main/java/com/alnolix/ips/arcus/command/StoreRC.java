/*
 * Reads a response code from a STORERC command into the shared UserAuthICMP record, then
 * broadcasts ACTION_STORERC even if decoding failed.
 */
package com.alnolix.ips.arcus.command;

import android.content.Context;
import android.content.Intent;

import com.alnolix.ips.arcus.ParametersHelper;
import com.alnolix.ips.arcus.ResponseCode;
import com.alnolix.ips.arcus.UserAuthICMP;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

// STORERC command.
public class StoreRC extends ArcusCommand {
	
	
	// Constructors.
	public StoreRC(Context context, byte[] command, UserAuthICMP userAuth) {
		super(command);
		try {
			// Only digits and the letter x are kept after the prefix. A lookup hit stores the
			// entry's own code as three digits (5 becomes "005") plus its description, and a miss
			// stores this text.
			String s_RC = new String(command, "CP1251").substring("STORERC:".length()).replaceAll("[^x0-9]", "");
			ResponseCode rc = ParametersHelper.getResponceCode(s_RC);
			if (rc == null) {
				userAuth.responseCode = s_RC;
			} else {
				userAuth.responseCode = String.format(Locale.US, "%03d", rc.getPoRC());
				userAuth.responseCodeDescription = rc.getDescription();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction("com.alnolix.ips.arcus.ACTION_STORERC");
		context.sendBroadcast(intent);
	}
}
