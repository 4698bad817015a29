package com.alnolix.ips.arcus.command;

/**
 * Tag prefixes as hexadecimal text, matched with startsWith in Settags, which drops two or four
 * characters to fit each tag's width. No tag is a prefix of another, so check order does not
 * change matches. Constants Settags does not test are skipped there as generic TLV.
 */
public class Tags {
	// TAGS
	public static final String TAG_AUTH_CODE = 			"89";	// Authorization code
	public static final String TAG_AUTH_CODE_SOURCE = 	"1F2D";	// Authorization code source
	public static final String TAG_RRN = 				"1F03";	// RRN
	public static final String TAG_TERMINAL_ID = 		"9F1C";	// Terminal ID
	public static final String TAG_AID = 				"4F";	// Application Identifier (AID)
	public static final String TAG_APPLICATION_LABEL = 	"50";	// Application Label
	public static final String TAG_TVR = 				"95";	// Terminal Verification Results
	public static final String TAG_CARD_TYPE = 			"1F26";	// Card Type
	public static final String TAG_TIME = 				"1F08";	// Time
	public static final String TAG_DATE = 				"1F09";	// Date
	public static final String TAG_PAN = 				"5A";	// PAN
	public static final String TAG_EXPIRY = 			"5F24";	// Expiry Date
	public static final String TAG_RECEIPT_NUMBER = 	"1F06"; // Receipt Number
	public static final String TAG_ORIGINAL_AMOUNT = 	"1F07"; // Original Amount
	public static final String TAG_TRACK1 = 			"1F70";	// Track1
	public static final String TAG_AMOUNT =				"9F02"; // Amount
	public static final String TAG_MERCHANT =			"1F47"; // Merchant name
	public static final String TAG_BATCH_NUMBER =		"1F0B"; // Batch number
	public static final String TAG_COMISSION =			"1F49"; // Comission
	public static final String TAG_CLOSE_DATA =			"1A1A"; // Close Data
	public static final String TAG_TRANSACTION_AMOUNT =	"53";	// Transaction amount
	public static final String TAG_ENC_DATA =			"A1A1"; // Enc. Data
	public static final String TAG_OPERATION_TYPE = 	"1F29"; // Operation Type
	public static final String TAG_CARDHOLDER_NAME = 	"5F20"; // Cardholder Name
	public static final String TAG_COMISSION_AMOUNT = 	"1F56"; // Comission Amount
	public static final String TAG_COMISSION_FLAG = 	"1F68"; // Comission Flag
	public static final String TAG_DISCOUNT_FLAG = 		"1F69"; // Discount Flag
	

}
