package com.alnolix.ips.arcus.command;

import android.content.Context;
import android.content.Intent;

/**
 * Класс представляет собой команду BEGINTR: и оповещает мобильное приложение о том,
 * что начата новая транзакция.
 * 
 */
public class BeginTransaction extends ArcusCommand {

	/**
	 * The broadcast is sent while the command is being constructed, before any reply is formed.
	 */
	public BeginTransaction(Context context, byte[] reply) {
		super(reply);
		
		// No package is set, so any receiver registered for this action gets it.
		Intent intent = new Intent();
    	intent.setAction("com.alnolix.ips.arcus.ACTION_BEGIN_TRANSACTION");
        context.sendBroadcast(intent);
	}
    
}
