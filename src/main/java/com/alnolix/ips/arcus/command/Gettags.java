package com.alnolix.ips.arcus.command;

import com.alnolix.ips.arcus.UserAuthICMP;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.codec.hex.Hex;

import ru.evotor.utils.HexUtils;

/**
 * Команда GETTAGS:, в ответ на которую формируются теги с данными
 * транзакции.
 * 
 */
public class Gettags extends ArcusCommand {

	private UserAuthICMP userAuth;

	public Gettags(byte[] reply, UserAuthICMP request) {
		super(reply);
		userAuth = request;
	}

	/**
	 * Builds tag, length and value as hexadecimal text, two characters per byte. Length "06"
	 * therefore means 12 digits.
	 */
	public byte[] getCommandAsBuffer() {

		StringBuilder values = new StringBuilder();

		// Сумма транзакции
		String tmpS1 = (userAuth.getAmount() == null) ? "" : userAuth
				.getAmount().replace(".", "");
		// Left-pads with zeros to 12 digits, so "1234" becomes "000000001234" and a null amount
		// becomes twelve zeros. The amount must have at most 12 digits.
		int length1 = 12 - tmpS1.length();
		values.append("9F02").append("06").append(String.format("%0" + length1 + "d%s", 0, tmpS1));
		
		// Исходная сумма транзакции
		String tmpS2 = (userAuth.original_amount == null) ? "" : userAuth
				.original_amount.replace(".", "");
		int length2 = 12 - tmpS2.length();
		values.append("1F07").append("06").append(String.format("%0" + length2 + "d%s", 0, tmpS2));

		// Номер чека
		if (userAuth.receiptNumber != null && userAuth.receiptNumber.length() > 0) {
			// Sent as two bytes, so the receipt number must be a decimal from 0 to 65535. For
			// example 300 gives "2C01".
			int tmpN = Integer.parseInt(userAuth.receiptNumber);
			// Little Endian: младший байт первым
			int b1 = tmpN % 256, b2 = tmpN / 256;
			String tmpS = String.format("%02X%02X", b1, b2);
			values.append("1F06").append("02").append(tmpS);
		}

		// Номер терминала
		if (userAuth.terminalID != null && userAuth.terminalID.length() > 0) {
			// The length prefix counts the CP1251 bytes of terminalID, and the terminalID itself is
			// appended as hexadecimal text.
			byte[] tid = userAuth.terminalID.getBytes(Charset.forName("CP1251"));
			String tmpS = String.format("%02X", tid.length) + HexUtils.bytesToHex(tid);
			values.append("9F1C").append(tmpS);
		}

		// Код транзакции
		if (userAuth.rrn != null && userAuth.rrn.length() > 0) {
			try {
				// The tag length is fixed at 0C (12 bytes). If encoding fails, the tag is left out
				// without any error.
				String tmpS = HexUtils.bytesToHex(userAuth.rrn.getBytes("CP1251"));
				values.append("1F03").append("0C").append(tmpS);
			} catch (UnsupportedEncodingException e) {
			}
		}

		// Код авторизации
		if (userAuth.authCode != null && userAuth.authCode.length() > 0) {
			
			// поле authCode дополняется нулями до длины 12
 			String oid = "";
			
			// при длине больше 7 первый символ является OID
			if (userAuth.authCode.length() > 7 ){
				oid = String.valueOf(userAuth.authCode.charAt(0));
			}

			// The auth code is zero-padded on the left to 12 digits, so "123456" becomes
			// "000000123456".
			int length = 12 - userAuth.authCode.length();
			String auth = String.format("%0" + length + "d%s", 0, userAuth.authCode);
			values.append("89").append("06").append(auth);

			// When there is no OID, the one-byte operator ID field becomes "00".
			length = 2 - oid.length();
			String operatorID = String.format("%0" + length + "d%s", 0, oid);
			values.append("1F2D").append("01").append(operatorID);
		}

		byte[] result = Hex.decodeHex(values.toString());
		return result;
	}

}
