/*
 * Holds one terminal operation parsed from a text line of the form id=type,index,name,inputClass.
 * A line that does not match yields a placeholder with -1 numbers and the name NONE, the same as
 * the no-argument constructor. Type and index are also given as CP1251 decimal-digit bytes for
 * building requests. The INPUT_ constants are dataInputClass values, and ParametersHelper uses
 * INPUT_ADMIN to split administrative operations from the rest.
 */
package com.alnolix.ips.arcus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Operation {
	
	public static final int INPUT_PAYMENT = 0x00;
	
	public static final int INPUT_CANCEL = 0x01;
	
	public static final int INPUT_CONFIRM = 0x02;
	
	public static final int INPUT_INQUIRY = 0x03;
	
	public static final int INPUT_CASH_CREDIT = 0x04;
	
	public static final int INPUT_CARD_CONTROL = 0x06;
	
	public static final int INPUT_ADMIN = 0x09;
	
	protected int operationId;
	
	protected int operationType;
	
	protected int operationIndex;
	
	protected String operationName;
	
	protected int dataInputClass;
	
	public Operation(String opLine) {
		// Example: "12=1,5,Payment,0" gives id 12, type 1, index 5, name Payment and input class
		// 0. The type must be a single digit. Digit runs too large for an int throw
		// NumberFormatException.
		if (opLine != null && opLine.length() > 0 && opLine.matches("\\d{1,}=\\d{1},\\d{1,},.+,\\d{1,}")) {
			operationId = Integer.parseInt(opLine.substring(0, opLine.indexOf("=")));
			String[] data = opLine.substring(opLine.indexOf("=") + 1).split(",");
			operationType = Integer.valueOf(data[0]);
			operationIndex = Integer.valueOf(data[1]);
			operationName = data[2];
			dataInputClass = Integer.valueOf(data[3]);
		} else {
			operationName = "NONE";
			operationType = -1;
			operationIndex = -1;
			dataInputClass = -1;
			operationId = -1;
		}
	}
	
	public Operation() {
		operationName = "NONE";
		operationType = -1;
		operationIndex = -1;
		dataInputClass = -1;
		operationId = -1;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public int getOperationIndex() {
		return operationIndex;
	}

	public void setOperationIndex(int operationIndex) {
		this.operationIndex = operationIndex;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public int getOperationId() {
		return operationId;
	}

	public void setOperationId(int operationId) {
		this.operationId = operationId;
	}
	
	public String getOperationTypeAsString() {
		return String.valueOf(operationType);
	}
	
	public String getOperationIndexAsString() {
		return String.valueOf(operationIndex);
	}
	
	/**
	 * Example: type 12 gives the bytes for '1' and '2'; the placeholder -1 gives '-' and '1'.
	 */
	public List<Byte> getOperationTypeAsBytes() {
		List<Byte> result = new ArrayList<Byte>();
		try {
			byte[] temp = String.valueOf(operationType).getBytes("CP1251");
			for (byte b: temp) {
				result.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public List<Byte> getOperationIndexAsBytes() {
		List<Byte> result = new ArrayList<Byte>();
		try {
			byte[] temp = String.valueOf(operationIndex).getBytes("CP1251");
			for (byte b: temp) {
				result.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getDataInputClass() {
		return dataInputClass;
	}

	public void setDataInputClass(int dataInputClass) {
		this.dataInputClass = dataInputClass;
	}

}
