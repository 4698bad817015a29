/*
 * Turns one raw Arcus message into the ArcusCommand that answers it, by decoding the whole message
 * as CP1251 and matching its leading prefix. Several command constructors act at once by sending
 * broadcasts, so calling this factory has side effects.
 */
package com.alnolix.ips.arcus.command;

import android.content.Context;

import com.alnolix.ips.arcus.UserAuthICMP;

import java.io.UnsupportedEncodingException;

/**
 * Фабрика для создания различных команд на основе данных, полученных от Arcus.
 * 
 */
public class ArcusCommandFactory {
	
	public static ArcusCommand getArcusCommand(Context context, byte[] message, UserAuthICMP request) {
		ArcusCommand arcusCommand = null;
		String str = "";
		try {
			// The whole message is decoded here, unlike the 16-byte header the commands keep. No
			// prefix is the start of another, so the order of the checks does not change the
			// result.
			str = new String(message, "CP1251");
			if (str.startsWith(ArcusCommand.COMMAND_ENDTR)) {
				arcusCommand = new ArcusCommand(message);
			} 
			else if (str.startsWith(ArcusCommand.COMMAND_GETTAGS)) {
				arcusCommand = new Gettags(message, request);
			} else if (str.startsWith(ArcusCommand.COMMAND_PRINT)) {
				arcusCommand = new Print(context, message);
			} else if (str.startsWith(ArcusCommand.COMMAND_SETTAGS)) {
				arcusCommand = new Settags(message, request);
		    } else if (str.startsWith(ArcusCommand.COMMAND_BEGIN)) {
			    arcusCommand = new BeginTransaction(context, message);
		    } else if (str.startsWith(ArcusCommand.COMMAND_STORERC)) {
			    arcusCommand = new StoreRC(context, message, request);
		    } else if (str.startsWith(ArcusCommand.COMMAND_TIME)) {
			    arcusCommand = new CommandTimeSync(message);
		    } else if (str.startsWith(ArcusCommand.COMMAND_STATUS)) {
			    arcusCommand = new CommandStatus(context, message);
		    } else if (str.startsWith(ArcusCommand.COMMAND_PING)) {
			    // PING gets the base class, which replies "OK".
			    arcusCommand = new ArcusCommand(message);
			} else {
			    // Any unrecognised prefix, including an empty message, falls through to
			    // WrongCommand.
			    arcusCommand = new WrongCommand(message);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();		}

		
		// Null only if CP1251 decoding fails.
		return arcusCommand;
		
	}
	
}
