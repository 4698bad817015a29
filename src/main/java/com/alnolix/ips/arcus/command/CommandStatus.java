package com.alnolix.ips.arcus.command;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

/**
 * Класс представляет собой команду STATUS:, данные которой
 * передаются мобильному приложению через broadcast.
 * 
 */
public class CommandStatus extends ArcusCommand {

	/**
	 * The broadcast is sent from the constructor. The payload is everything after the "STATUS:"
	 * prefix, and an empty string is sent if decoding fails.
	 */
	public CommandStatus(Context context, byte[] reply) {
		super(reply);
		
		// получаем текст сообщения для обработки на верхнем уровне
		String str = "";
		try {
			str = (new String(reply, "CP1251")).substring(ArcusCommand.COMMAND_STATUS.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    				
		// отправляем пришедшие данные
		Intent intent = new Intent();
    	intent.setAction("com.alnolix.ips.arcus.ACTION_STATUS");
    	// Delivery is restricted to this application's own package.
    	intent.setPackage(context.getPackageName());
    	intent.putExtra("status_data", str);
        context.sendBroadcast(intent);
	}

}
