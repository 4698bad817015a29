/*
 * Carries one card operation between Android components as a Parcelable: the operation type and
 * amount going in, and the terminal, receipt, authorization and card details coming back. The
 * Parcel constructor and writeToParcel move one int and then 32 strings in one fixed order, so the
 * two must always change together. Amount is the one private field. setAmount turns a decimal
 * string into minor-unit digits, which Gettags later pads to 12 digits inside a tag.
 */
package com.alnolix.ips.arcus;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAuthICMP implements Parcelable {
	
	public static final int OPER_TYPE_PURCHASE = 1; 
	public static final int OPER_TYPE_CANCEL = 2;
	public static final int OPER_TYPE_REFUND = 3;
	public static final int OPER_TYPE_CANCEL_LAST = 10;
	public static final int OPER_TYPE_CLOSE_SESSION = 12;
	
	
	/**
	 * Android uses CREATOR to rebuild instances from a Parcel and to size arrays when unparceling.
	 */
	public static final Creator<UserAuthICMP> CREATOR  = new Creator<UserAuthICMP>() {

		public UserAuthICMP createFromParcel(Parcel source) {
			return new UserAuthICMP(source);
		}

		public UserAuthICMP[] newArray(int size) {
			return new UserAuthICMP[size];
		}

	};

	public int operType;
	public String rfu;
	public String pan;
	public String expiry;
	public String additional_payment_data;
	/**
	 * Private so that callers go through setAmount; it holds digits with the decimal point
	 * removed, for example "1250" for 12.50, or "" when set empty.
	 */
	private String amount;
    public String original_amount;
	public String currency;
	public static final String CURRENCY_RUR = "643";
	public String responseCode;
	public String terminalID;
	public String receiptNumber;
	public String rrn;
	public String authCode;
	public String cardType;
	public String date;
	public String time;
	public String responseCodeDescription;
	public String AID;
	public String applicationLabel;
	public String TVR;
	public String merchant;
	public String TrAmount;
    public String enc_data;
    public String cardholder_name;
    public String commission_amount;
    public String PaymentsData;
    public String BIN;
    public String panSha1;
    public String Last4Digits;
    public String track1;
    public String pinBlock;
    public String readerSerialNumber;
    public String dialogsConfig;
    
	public UserAuthICMP() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The amount is read as stored,
	 * already in digit form, without passing through setAmount again.
	 */
	public UserAuthICMP(Parcel source) {
		operType = source.readInt();
		rfu = source.readString();
		pan = source.readString();
		expiry = source.readString();
		additional_payment_data = source.readString();
		amount = source.readString();
		original_amount = source.readString();
		currency = source.readString();
		terminalID = source.readString();
		rrn = source.readString();
		authCode = source.readString();
		responseCode = source.readString();
		cardType = source.readString();
		date = source.readString();
		time = source.readString();
		responseCodeDescription = source.readString();
		AID = source.readString();
		applicationLabel = source.readString();
		TVR = source.readString();
		merchant = source.readString();
		receiptNumber = source.readString();
		TrAmount = source.readString();
		enc_data = source.readString(); 
		cardholder_name = source.readString(); 
		commission_amount = source.readString(); 
		PaymentsData = source.readString(); 
		BIN = source.readString(); 
		panSha1 = source.readString(); 
		Last4Digits = source.readString(); 
		track1 = source.readString(); 
		pinBlock = source.readString(); 
		readerSerialNumber = source.readString(); 
		dialogsConfig = source.readString(); 
		
	}

	/**
	 * @param amount the amount in format x.xx (without currency indication)
	 */
	public void setAmount(String amount) {
		if (amount == null || amount.length() == 0){
			this.amount = "";
			return;
		}
		// A whole number gets two zero decimals, so "7" becomes "7.00" and ends as "700".
		if (!amount.contains(".")) {
			amount = amount + ".00";
		}
		
		// The -1 limit keeps the empty part after a trailing dot, so "3." gives a fraction length
		// of 0 and is padded to "3.00" instead of failing on a missing element.
		int trailingZeros = amount.split("\\.", -1)[1].length();
		if (trailingZeros < 2){
			// One decimal is padded to two, so "12.5" becomes "12.50" and then "1250". More than
			// two decimals are kept as they are.
			amount = amount + (trailingZeros == 0 ? "00" : "0");
		}
		
		amount = amount.replace(".", "");
		
		// Keeps at most the first 12 digits, matching the 12-digit width Gettags pads the amount
		// to.
		if (amount.length() > 12){
			amount = amount.substring(0, 12);
		}
		
		this.amount = amount;
	}
	
	public String getAmount() {
		return this.amount;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the wire format the Parcel constructor reads; adding, removing or
	 * reordering a field here needs the same change there.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(operType);
		dest.writeString(rfu);
		dest.writeString(pan);
		dest.writeString(expiry);
		dest.writeString(additional_payment_data);
		dest.writeString(amount);
		dest.writeString(original_amount);
		dest.writeString(currency);
		dest.writeString(terminalID);
		dest.writeString(rrn);
		dest.writeString(authCode);
		dest.writeString(responseCode);
		dest.writeString(cardType);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(responseCodeDescription);
		dest.writeString(AID);
		dest.writeString(applicationLabel);
		dest.writeString(TVR);
		dest.writeString(merchant);
		dest.writeString(receiptNumber);
		dest.writeString(TrAmount);
		dest.writeString(enc_data);
		dest.writeString(cardholder_name);
		dest.writeString(commission_amount);
		dest.writeString(PaymentsData);
		dest.writeString(BIN);
		dest.writeString(panSha1);
		dest.writeString(Last4Digits);
		dest.writeString(track1);
		dest.writeString(pinBlock);
		dest.writeString(readerSerialNumber);
		dest.writeString(dialogsConfig);
	}

	public boolean isOperationConfirmed() {
		// Compares the code numerically, so "0" and "00" both confirm, while a null code reports
		// not confirmed.
		return responseCode != null && Integer.valueOf(responseCode) == 0;
	}

}
