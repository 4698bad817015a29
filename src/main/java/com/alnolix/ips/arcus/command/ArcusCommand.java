/*
 * Base for replies to Arcus messages: the constructor keeps up to the first 16 bytes of the
 * incoming message, decoded as CP1251, as a header. getCommandAsBuffer answers "OK" unless a
 * subclass overrides it, as CommandTimeSync and Gettags do. isTransactionFinished checks that
 * header for the ENDTR prefix. ArcusCommandFactory builds this base class directly for ENDTR and
 * PING messages.
 */
package com.alnolix.ips.arcus.command;

import java.io.UnsupportedEncodingException;

/**
 * Класс представляет собой универсальную обертку для различных команд, поддерживаемых интерфейсом Arcus. 
 * 
 */
public class ArcusCommand {

	public static final String COMMAND_CONNECT = "CONNECT:";
	public static final String COMMAND_DISCONNECT = "DISCONNECT:";

	public static final String COMMAND_DISPLAY = "DISPLAY:";

	public static final String COMMAND_WRITE = "WRITE:";
	public static final String COMMAND_READ = "READ:";
	public static final String COMMAND_DATA = "DATAENTRY:";
	public static final String COMMAND_AMOUNT = "AMOUNTENTRY:";
	public static final String COMMAND_TIME = "TIMESYNC:";
	public static final String COMMAND_CLR = "CLEARDISP:";
	public static final String COMMAND_MENU = "MENU:";
	public static final String COMMAND_CARDREQ = "CARDREQ:";
	public static final String COMMAND_OPEN = "DEVICEOPEN:";
	public static final String COMMAND_CLOSE = "DEVICECLOSE:";
	/**
	 * Unlike the other prefixes, ENDTR has no trailing colon, so any message starting with these
	 * five characters matches.
	 */
	public static final String COMMAND_ENDTR = "ENDTR";
	public static final String COMMAND_PRINT = "PRINT:";
	public static final String COMMAND_TMSID = "TMSID:";
	public static final String COMMAND_KEY = "KEYREQ:";
	public static final String COMMAND_SPREQUEST = "SPREQUEST:";
	public static final String COMMAND_SPRESULT = "SPRESULT:";
	public static final String COMMAND_IOCTL = "IOCTL:";
	public static final String COMMAND_I344 = "I344:";
	public static final String COMMAND_DSPINV = "DISPINV:";
	public static final String COMMAND_OPDET = "OPDET:";
	public static final String COMMAND_WARNING = "WARNING:";
	public static final String COMMAND_TMSSCRIPT = "TMSSCRIPT:";
	public static final String COMMAND_YESNO = "YESNO:";
	public static final String COMMAND_PING = "PING:";
	public static final String COMMAND_BEGIN = "BEGINTR:";
	public static final String COMMAND_TRACE = "TRACE:";
	public static final String COMMAND_STORERC = "STORERC:";
	public static final String COMMAND_GETTAGS = "GETTAGS:";
	public static final String COMMAND_SETTAGS = "SETTAGS:";
	public static final String COMMAND_STATUS = "STATUS:";
	
	/**
	 * Разделитель данных в пришедшей посылке
	 */
    public final static byte ITEM_SEPARATOR = (byte) 0x1B;
	
    private String commandHeader = null;
    
    public final int MAX_FRAME_SIZE = 2048;
    
    public final String RESPONSE_OK = "OK";
    public final String RESPONSE_ERROR = "ER";
    
	public ArcusCommand(byte[] reply) {
		
		// Sixteen bytes cover every prefix here, the longest being 12 characters, such as
		// AMOUNTENTRY:. Shorter messages use their full length.
		int arraySize = (reply.length <= 16) ? reply.length : 16;
		
    	try {
    		// If CP1251 is unavailable the header stays null.
    		commandHeader = new String(reply, 0, arraySize, "CP1251");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Формируем выходной буфер для ответа
	 * 
	 * @return выходной буфер
	 */
	public byte[] getCommandAsBuffer() {
		byte[] replyBuffer = null; 
		try {
			// Default acknowledgement: the two bytes "OK" in CP1251.
			replyBuffer = this.RESPONSE_OK.getBytes("CP1251");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return replyBuffer;
	}

	public boolean isTransactionFinished() {
		return commandHeader.startsWith(COMMAND_ENDTR);
	}

	/**
	 * The base class never waits for more data; subclasses that do not override this inherit that
	 * answer.
	 */
	public boolean isWaitingForData() {
		return false;
	}
}
