package com.alnolix.ips.arcus.command;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * Класс представляет собой команду TIMESYNC:, в ответ на которую
 * передается текущее время.
 */
public class CommandTimeSync extends ArcusCommand {

	public CommandTimeSync(byte[] reply) {
		super(reply);
	}

	/**
	 * Этот метод возвращает текущее время в формате
	 * dd:MM:yyyy27HH:mm для синхронизации.
	 */
	public byte[] getCommandAsBuffer() {
		
		byte[] replyBuffer = null;

		try {
			replyBuffer = getCurrentTime().getBytes("CP1251");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return replyBuffer;
	}

	/**
	 * Формирование строки даты и времени из системного времени
	 */
	private String getCurrentTime() {
		// Both parts come from one Date object, so the date and time cannot straddle a minute or
		// day boundary.
		Date now = new Date(System.currentTimeMillis());
		return DateUtils.formatDate(now, "dd:MM:yyyy") + "27" + DateUtils.formatDate(now, "HH:mm");
	}

}
