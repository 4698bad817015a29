/*
 * Android service that runs an ArcusServer on a configurable port and acts as its message
 * listener. Bound callers reach it through ArcusBinder and call startTransaction, which builds a
 * request from UserAuthICMP, using byte 27 between fields, and sends it through the server. While
 * operationRunning is set, each incoming message minus its first three bytes becomes a command
 * from ArcusCommandFactory. A complete command is answered over the socket, and a finished
 * transaction clears the flag and broadcasts ACTION_END_TRANSACTION.
 */
package com.alnolix.ips.arcus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.alnolix.ips.arcus.command.ArcusCommand;
import com.alnolix.ips.arcus.command.ArcusCommandFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArcusService extends Service implements OnArcusMessageReceivedListener {

	public static final int DEFAULT_PORT = 9301;
	
	public static final String EXTRA_PORT = "extra_port";
	
	public static final String ACTION_TRACE = "com.alnolix.ips.arcus.ACTION_TRACE";
	
	public static final String ACTION_STATUS = "com.alnolix.ips.arcus.ACTION_STATUS";
	
	public static final String ACTION_STORERC = "com.alnolix.ips.arcus.ACTION_STORERC";
	
	public static final String ACTION_PRINT = "com.alnolix.ips.arcus.ACTION_PRINT";
	
	public static final String ACTION_BEGIN_TRANSACTION = "com.alnolix.ips.arcus.ACTION_BEGIN_TRANSACTION";
	
	public static final String ACTION_END_TRANSACTION = "com.alnolix.ips.arcus.ACTION_END_TRANSACTION";
	
	private int port;
	
	private ArcusServer arcusServer;
	
	private boolean operationRunning = false;
	
	private ArcusBinder binder = new ArcusBinder();
	
	private UserAuthICMP userAuth;

	@Override
	public void onCreate() {
		this.port = DEFAULT_PORT;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				this.port = extras.getInt(EXTRA_PORT, DEFAULT_PORT);
			}
		}
		// startId is 1 only for the first start. Later starts update the port field but leave the
		// server on its original port.
		if (startId < 2) {
			arcusServer = new ArcusServer(port, this);
			arcusServer.start();
		}
		// After a kill the system restarts a sticky service with a null intent, which the null
		// check above handles.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind for later binds.
		return true;
	}

	@Override
	public void onDestroy() {
		if (arcusServer != null) {
			// Only clears the server's running flag; the thread ends on its own within its
			// timeouts.
			arcusServer.interrupt();
		}
	}
	
	@Override
	public void onArcusMessageReceived(byte[] bytes) {
		// The first three bytes are taken as a header and stripped; anything shorter is ignored.
		if (bytes == null || bytes.length < 3) {
			return;
		}
		// Messages that arrive outside a transaction are dropped.
		if (operationRunning) {		
			ArcusCommand arcusCommand = ArcusCommandFactory.getArcusCommand(this, Arrays.copyOfRange(bytes, 3, bytes.length), userAuth);
			if (!arcusCommand.isWaitingForData()) {
				byte[] commandData = arcusCommand.getCommandAsBuffer();
				try {
					// A send failure is only printed, and the transaction state is left as it is.
					arcusServer.sendArcusMessage(commandData);
				} catch (TerminalNotConnectedException e) {
					e.printStackTrace();
				}
				if (arcusCommand.isTransactionFinished()) {
					operationRunning = false;
					Intent i = new Intent();
					i.setAction(ACTION_END_TRANSACTION);
					sendBroadcast(i);
				}
			}
		}
	}
	
	/**
	 * Throws before storing userAuth when no terminal has answered the ping.
	 */
	public void startTransaction(UserAuthICMP userAuthICMP) throws TerminalNotConnectedException {
		if (!isTerminalConnected()) {
			throw new TerminalNotConnectedException();
		}
		List<Byte> byteMessage = new ArrayList<Byte>();
		this.userAuth = userAuthICMP;
		if (this.userAuth.operType == 99) {
			this.userAuth.rfu = "";
		}
		// Field layout: operation type digits, 27, index digits, 27, currency, 27, amount, 27,
		// then a final 27. An empty field leaves just its 27, and operType 0 gives a single 27 for
		// both type and index. Example: type 1, index 5, currency "643", amount "100" gives "1" 27
		// "5" 27 "643" 27 "100" 27 27.
		if (this.userAuth.operType != 0) {
			// Returns null for an operType not loaded into ParametersHelper, which makes the next
			// line throw NullPointerException.
			Operation operation = ParametersHelper.getOperation(this.userAuth.operType);
			byteMessage.addAll(operation.getOperationTypeAsBytes());
			byteMessage.add((byte) 27);
			byteMessage.addAll(operation.getOperationIndexAsBytes());
			byteMessage.add((byte) 27);
		} else {
			byteMessage.add((byte) 27);
		}
		if (this.userAuth.currency == null || this.userAuth.currency.length() <= 0) {
			byteMessage.add((byte) 27);
		} else {
			// Only the first three characters are sent; a currency of one or two characters throws
			// StringIndexOutOfBoundsException.
			byteMessage.addAll(asByteList(this.userAuth.currency.substring(0, 3)));
			byteMessage.add((byte) 27);
		}
		if (this.userAuth.getAmount() == null || this.userAuth.getAmount().length() <= 0) {
			byteMessage.add((byte) 27);
		} else {
			byteMessage.addAll(asByteList(this.userAuth.getAmount()));
			byteMessage.add((byte) 27);
		}
		byteMessage.add((byte) 27);
		// Set before sending so that a reply arriving at once is handled.
		operationRunning = true;
		this.arcusServer.sendArcusMessage(byteMessage);
	}
	
	public boolean isTerminalConnected() {
		return this.arcusServer != null && this.arcusServer.isTerminalConnected();
	}
	
	/**
	 * Returns an empty list if CP1251 is unsupported.
	 */
	private List<Byte> asByteList(String str) {
		List<Byte> result = new ArrayList<Byte>();
		try {
			byte[] data = str.getBytes("CP1251");
			for (byte b: data) {
				result.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class ArcusBinder extends Binder {
		public ArcusService getService() {
            return ArcusService.this;
        }
	}

	public void onTerminalDisconnected() {
		if (arcusServer != null) {
			arcusServer.onTerminalDisconnected();
		}
	}

}
