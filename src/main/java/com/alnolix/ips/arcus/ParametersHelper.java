/*
 * Keeps process-wide static tables of operations and response codes, read from raw resources with
 * one line per entry. initParameters must run before any lookup; until then, lookups find nothing.
 * Operations are keyed by operationId and response codes by owRC. A later line with the same key
 * replaces an earlier one. Loading again adds to the tables and never clears them. ArcusService
 * uses getOperation to turn a requested operType into the type and index it sends.
 */
package com.alnolix.ips.arcus;

import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.obvonex.tabletpos.R;

public class ParametersHelper {
	
	private static SparseArray<Operation> availableOperations = new SparseArray<Operation>();
	
	private static SparseArray<ResponseCode> respCodes = new SparseArray<ResponseCode>();
	
	public static void addOperation(String opLine) {
		Operation op = new Operation(opLine);
		// Every unparseable line lands under key -1, and the last one wins.
		availableOperations.put(op.getOperationId(), op);
	}
	
	public static Operation getOperation(int opId) {
		return availableOperations.get(opId);
	}
	
	/**
	 * Scans in ascending key order for the first operation whose index equals opCode. It returns a
	 * new placeholder rather than null.
	 */
	public static Operation getOperationByOwOpCode(int opCode) {
		Operation result = null;
		for (int i = 0; i < availableOperations.size(); i++) {
			if (availableOperations.valueAt(i).getOperationIndex() == opCode) {
				result = availableOperations.valueAt(i);
				break;
			}
		}
		return result == null ? new Operation() : result;
	}
	
	public static Operation getOperationByOwOpCode(String opCode) {
		// A non-numeric code throws NumberFormatException.
		return getOperationByOwOpCode(Integer.parseInt(opCode));
	}
	
	public static void addResponceCode(String respCode) {
		ResponseCode rc = new ResponseCode(respCode);
		respCodes.put(rc.getOwRC(), rc);
	}
	
	/**
	 * Returns null when no code was loaded for owRC.
	 */
	public static ResponseCode getResponceCode(int owRC) {
		return respCodes.get(owRC);
	}
	
	public static ResponseCode getResponceCode(String owRC) {
		return respCodes.get(Integer.valueOf(owRC));
	}
	
	public static SparseArray<Operation> getAllOperations() {
		// Returns the live table, so a caller's changes affect every user.
		return availableOperations;
	}
	
	public static SparseArray<Operation> getAdministrativeOperations() {
		SparseArray<Operation> result = new SparseArray<Operation>();
		for (int i = 0; i < availableOperations.size(); i++) {
			// Placeholders from bad lines have class -1, so they fall in the non-administrative
			// set.
			if (availableOperations.valueAt(i).getDataInputClass() == Operation.INPUT_ADMIN) {
				result.put(availableOperations.keyAt(i), availableOperations.valueAt(i));
			}
		}
		return result;
	}
	
	public static SparseArray<Operation> getNonAdministrativeOperations() {
		SparseArray<Operation> result = new SparseArray<Operation>();
		for (int i = 0; i < availableOperations.size(); i++) {
			if (availableOperations.valueAt(i).getDataInputClass() != Operation.INPUT_ADMIN) {
				result.put(availableOperations.keyAt(i), availableOperations.valueAt(i));
			}
		}
		return result;
	}
	
	
	public static void initParameters(Context context, String protocol) {
		loadOperationsList(context, protocol);
		loadResponseCodesList(context);
	}
	
	public static void loadOperationsList(Context context, String protocol) {
		BufferedReader ops;
		// "ISO" selects the ops resource and any other value selects ops_spdh; a null protocol
		// throws NullPointerException.
		if (protocol.equals("ISO")) {
			ops = new BufferedReader(
					new InputStreamReader(context.getResources().openRawResource(R.raw.ops)));
		} else {
			ops = new BufferedReader(
					new InputStreamReader(context.getResources().openRawResource(R.raw.ops_spdh)));
		}
		try {
			// Reads lines while the reader reports data ready.
			while (ops.ready()) {
				ParametersHelper.addOperation(ops.readLine());
			}
			ops.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadResponseCodesList(Context context) {
		BufferedReader codes = new BufferedReader(
				new InputStreamReader(context.getResources().openRawResource(R.raw.rc_conv)));
		try {
			while (codes.ready()) {
				ParametersHelper.addResponceCode(codes.readLine());
			}
			codes.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
