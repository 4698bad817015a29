package com.alnolix.ips.arcus.command;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

/**
 * Класс представляет собой команду PRINT:, в которой данные
 * передаются на печать. Данные отправляются мобильному приложению
 * через broadcast.
 * 
 */
public class Print extends ArcusCommand {

	public Print(Context context, byte[] reply) {
		super(reply);
		
		// получаем текст сообщения для обработки на верхнем уровне
		String str = "";
		try {
			// The payload is everything after "PRINT:". Delivery is restricted to this package,
			// and nothing is sent if decoding fails.
			str = (new String(reply, "CP1251")).substring(ArcusCommand.COMMAND_PRINT.length());
			Intent intent = new Intent();
	    	intent.setAction("com.alnolix.ips.arcus.ACTION_PRINT");
	    	intent.setPackage(context.getPackageName());
	    	intent.putExtra("print_data", str);
	        context.sendBroadcast(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

}
