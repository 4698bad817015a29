/*
 * Parses the hex-text TLV payload of a SETTAGS command and copies the recognised values into the
 * shared UserAuthICMP record. The constructor hex-encodes everything after the "SETTAGS:" prefix
 * and then loops. Each pass matches the front of the text against a constant from Tags, reads the
 * length with getTagLen and getTagLenSize, stores or drops the value, and cuts the tag, length and
 * value off the front. Text that matches no constant goes through tlvskiptag, which walks a
 * generic tag and length. The loop ends when the text runs out or a length is bad, and any fields
 * already written stay set.
 */
package com.alnolix.ips.arcus.command;

import com.alnolix.ips.arcus.UserAuthICMP;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.codec.hex.Hex;

// SETTAGS command.
public class Settags extends ArcusCommand {
	
	/**
	 * The constructor only assigns fields on this record. Fields for tags missing from the payload
	 * keep their earlier values, and when a tag appears twice the last value wins.
	 */
	UserAuthICMP userAuth;
	
	// Constructors.
	public Settags(byte[] command, UserAuthICMP _userAuth) {
		super(command);
		int i = 0;
		// From here on the payload is hex text with two characters per byte, so every offset
		// counts characters. startsWith is case-sensitive, so matching the constants in Tags
		// depends on the hex text using the same letter case they do.
		String s_tags = Hex.encodeHex(
				Arrays.copyOfRange(command, "SETTAGS:".length(), command.length));
		userAuth = _userAuth;
		// Each pass either breaks or shortens s_tags. A known tag cuts at least its own characters
		// plus the length field, and tlvskiptag removes at least two characters or returns an
		// empty string, so the loop always ends.
		while (s_tags.length() > 0) {
			if (s_tags.startsWith(Tags.TAG_AUTH_CODE)) {
				// One-byte tag, so two characters are cut. A length of -1 means the field is
				// malformed or the value runs past the end, and the loop stops with the rest left
				// unread.
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				// The length field takes two characters, or four or six after a 0x81 or 0x82 byte;
				// getTagLen applies the same split in its bounds check.
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				// i counts bytes, so the value spans i * 2 characters. For example, a length byte
				// "06" gives i = 6, and twelve characters decode back into six bytes.
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					// If CP1251 is unsupported, the exception is printed and authCode keeps its
					// previous value, but the value is still cut below.
					userAuth.authCode = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_AUTH_CODE_SOURCE)) {
				// This value is cut without being stored. The receipt number, batch number, close
				// data and operation type branches do the same.
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_RRN)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.rrn = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_TERMINAL_ID)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.terminalID = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_AID)) {
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				// The hex text itself is stored, not decoded bytes, so value bytes 12 34 become
				// "1234". TVR, time, date, PAN, expiry and original amount are stored the same
				// way, and setAmount receives the amount in this form.
				userAuth.AID = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_APPLICATION_LABEL)) {
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.applicationLabel = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_TVR)) {
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.TVR = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_CARD_TYPE)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.cardType = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_TIME)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.time = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_DATE)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.date = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_PAN)) {
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.pan = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_EXPIRY)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.expiry = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}			
			if (s_tags.startsWith(Tags.TAG_RECEIPT_NUMBER)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				s_tags = s_tags.substring(i * 2);
				continue;
			}			
			if (s_tags.startsWith(Tags.TAG_ORIGINAL_AMOUNT)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.original_amount = new String(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}
			if (s_tags.startsWith(Tags.TAG_TRACK1)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.track1 = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}			
			if (s_tags.startsWith(Tags.TAG_AMOUNT)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				userAuth.setAmount(s_tags.substring(0, i * 2));
				s_tags = s_tags.substring(i * 2);
				continue;
			}			
			if (s_tags.startsWith(Tags.TAG_MERCHANT)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.merchant = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			if (s_tags.startsWith(Tags.TAG_BATCH_NUMBER)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);					
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			if (s_tags.startsWith(Tags.TAG_CLOSE_DATA)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);					
				s_tags = s_tags.substring(i * 2);
				continue;
			}										
			if (s_tags.startsWith(Tags.TAG_TRANSACTION_AMOUNT)) {
				s_tags = s_tags.substring(2);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.TrAmount = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			if (s_tags.startsWith(Tags.TAG_ENC_DATA)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.enc_data = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			if (s_tags.startsWith(Tags.TAG_OPERATION_TYPE)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			if (s_tags.startsWith(Tags.TAG_CARDHOLDER_NAME)) {
				s_tags = s_tags.substring(4);
				i = this.getTagLen(s_tags);
				if (i < 0) break;
				if (getTagLenSize(s_tags) != 4) s_tags = s_tags.substring(getTagLenSize(s_tags)); else
					s_tags = s_tags.substring(4);
				byte[] varBuf = Hex.decodeHex(s_tags.substring(0, i * 2));
				try {
					userAuth.cardholder_name = new String(skipNullElements(varBuf), "CP1251");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s_tags = s_tags.substring(i * 2);
				continue;
			}	
			// Unknown tag: skip it as generic TLV.
			s_tags = tlvskiptag(s_tags);
		}
		if (s_tags.length() == 0) {
		}
	}

	/**
	 * Returns the value length in bytes, or -1 when the length field is cut short or the value
	 * would run past the end of s. A field starting with 0x81 or 0x82 is read as four or six
	 * characters, any other field starting with '8' gives -1, and any other is read as two.
	 */
	private int getTagLen(String s) {
	    int len;
	    if (s.length() < 2) return -1;
	    // For "8201F4…", n is 6, the bytes 01 F4 give len 500 in big-endian order, and 1000
	    // characters must follow the six-character field. For "8105…", n is 4 and len is 5.
	    if (s.charAt(0) == '8') {
	        int n = getTagLenSize(s);
	        if (n == 2 || s.length() < n) return -1;
	        byte[] lenBuf = Hex.decodeHex(s.substring(2, n));
	        len = (n == 4) ? (lenBuf[0] & 0xff) : (((lenBuf[0] & 0xff) << 8) | (lenBuf[1] & 0xff));
	    } else {
	        // Here the first character is not '8', so the byte is the length itself. "0A" gives
	        // 10, and a byte such as 95 reads as 149.
	        len = Hex.decodeHex(s.substring(0, 2))[0] & 0xff;
	    }
	    int header = getTagLenSize(s);
	    // The integer division drops an odd leftover character. With 7 characters after the field,
	    // a length of 3 passes and 4 is rejected.
	    if (len < 0 || s.length() < header || len > (s.length() - header) / 2) return -1;
	    return len;
	}
	
	/**
	 * Returns the number of characters taken by the length field at the front of s: four after a
	 * 0x81 byte, six after 0x82, otherwise two.
	 */
	private int getTagLenSize(String s) {
	    if (s.startsWith("81")) return 4;
	    if (s.startsWith("82")) return 6;
	    return 2;
	}
	
	/**
	 * Only leading 0x00 bytes are removed and later ones are kept, so {00, 00, 31, 00} becomes
	 * {31, 00}. An all-zero array becomes empty.
	 */
	byte[] skipNullElements(byte[] value) {
		int start = 0;
		while (start < value.length && value[start] == 0x0) {
			++start;
		}
		return Arrays.copyOfRange(value, start, value.length);
	}
	
	/**
	 * Cuts the tag off the front of s and returns the rest, or an empty string if the text ends
	 * inside the tag.
	 */
	String tlvskiplabel(String s) {
	    if (s.startsWith(Tags.TAG_ENC_DATA)) return s.substring("A1".length());
	    if (s.length() < 2) return "";
	    // (b + 1) & 0x1f is zero exactly when b's low five bits are all ones, as in 9F or 1F,
	    // which starts a multi-byte tag. For "9F1C…" the loop then reads 1C, whose high bit is
	    // clear, and stops after four characters.
	    byte b = Hex.decodeHex(s.substring(0, 2))[0];
	    s = s.substring(2);
	    // Multi-byte tag: subsequent bytes follow while the high bit is set.
	    if (((int)(b+1)&0x1f) == 0) {
	        do {
	            if (s.length() < 2) return "";
	            b = Hex.decodeHex(s.substring(0, 2))[0];
	            s = s.substring(2);
	        } while ((b&0x80) != 0);
	    }
	    return s;
	}
	
	/**
	 * Cuts a length field and the value it counts off the front of s. If the value would run past
	 * the end, an empty string is returned so the caller's loop stops.
	 */
	String tlvskipvalue(String s) {
	    if (s.length() < 2) return "";
	    byte b = Hex.decodeHex(s.substring(0, 2))[0];
	    s = s.substring(2);
	    // With the high bit clear, b is 0 to 127 and counts bytes directly, so 05 skips the next
	    // ten characters.
	    if ((b&0x80) == 0) return (b * 2 <= s.length()) ? s.substring(b * 2) : "";
	    switch (b) {	            
	        // -127 is 0x81 as a signed byte. One length byte follows, and its two characters are
	        // cut together with the value.
	        case -127: {
	            if (s.length() < 2) return "";
	            int n = Hex.decodeHex(s.substring(0, 2))[0] & 0xff;
	            return (n * 2 + 2 <= s.length()) ? s.substring(n * 2 + 2) : "";
	        } 
	        // -126 is 0x82. Two big-endian length bytes follow, so 01 00 means 256 bytes and 4 +
	        // 512 characters are cut.
	        case -126: {
	            if (s.length() < 4) return "";
	            byte bb[] = Hex.decodeHex(s.substring(0, 4));
	            int n = (bb[0]&0xff)<<8;
	            n += (bb[1]&0xff);
	            return (n * 2 + 4 <= s.length()) ? s.substring(n * 2 + 4) : "";
	        }
	        // Any other byte with the high bit set, such as 83, is consumed alone. Whatever
	        // follows it is returned unread, and the caller treats it as the next tag.
	        default:
	            break;
	    }
	    return s;
	}
	
	/**
	 * The constructor uses this for tags it does not recognise, removing the tag, length and value
	 * in one step.
	 */
	String tlvskiptag(String s) {
	    return this.tlvskipvalue(this.tlvskiplabel(s));
	}

}
