/*
 * Runs a background TCP server thread that serves one client at a time and reads whatever bytes
 * are available on each pass of its loop. A chunk equal to the ping text is echoed back and marks
 * the terminal as connected. Any other chunk goes, as raw bytes, to the registered listener. Other
 * threads send frames through sendArcusMessage on the current client's output stream, and may drop
 * the client with onTerminalDisconnected. Stopping is cooperative: interrupt() clears running, and
 * the 500 ms accept and read timeouts let both loops notice. Closing the client is done under this
 * object's lock.
 */
package com.alnolix.ips.arcus;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class ArcusServer extends Thread {
	
	private static final String PING_MESSAGE = "eth_ping";
	
	private static final String LOG_TAG = "ArcusServer";
	
	/**
	 * Milliseconds, used for both the accept timeout and the client read timeout; it bounds how
	 * long either loop waits before checking running again.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 500;
	
	private int port;
	
	private ServerSocket server;
	
	/**
	 * Volatile because other threads read it in isTerminalConnected and sendArcusMessage; it is
	 * set to null once each client is closed.
	 */
	private volatile Socket client;
	
	private BufferedInputStream inStream;
	
	private BufferedOutputStream outStream;
	
	/**
	 * Becomes true only after the port is bound, so a bind failure leaves it false; interrupt()
	 * clears it to end both loops.
	 */
	private volatile boolean running;
	
	private OnArcusMessageReceivedListener messageListener;
	
	/**
	 * Reset for every accepted client and set when the ping text arrives; isTerminalConnected
	 * needs both this and a non-null client.
	 */
	private boolean pingAccepted; 

	/**
	 * With no listener, chunks other than the ping are read and dropped.
	 */
	public ArcusServer(int port) {
		this.port = port;
	}

	public ArcusServer(int port, OnArcusMessageReceivedListener messageListener) {
		this.port = port;
		setArcusMessageReceivedListener(messageListener);
	}

	@Override
	public void run() {
		try {
			Log.d(LOG_TAG, "Server Binded start");
			this.server = new ServerSocket(port);
			Log.d(LOG_TAG, "Server Binded successfully");
			this.running = true;
			// accept() then throws SocketTimeoutException, an InterruptedIOException, every 500
			// ms, so the loop keeps rechecking running while no client connects.
			this.server.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);

			while (running) {
				try{
					Log.d(LOG_TAG, "Arcus server while loop start");
					this.client = this.server.accept();
					Log.d(LOG_TAG, "Arcus server while loop client accepted");
				}catch(InterruptedIOException e){
					// A timeout only means no client arrived yet; go back and test running.
					Log.d(LOG_TAG, "Arcus server while loop accept timeout!");
					continue;
				}

				pingAccepted = false;
				if (client != null) {
					Log.d(LOG_TAG, "Arcus server while loop client not null");
					inStream = new BufferedInputStream(client.getInputStream());
					outStream = new BufferedOutputStream(client.getOutputStream());
					Log.d(LOG_TAG, "Arcus server while loop streams got");
					try {
						Log.d(LOG_TAG, "Arcus server while loop running: " + running);
						// Reads now time out after 500 ms, so the end-of-stream probe below cannot
						// block forever.
						client.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
						while (running && isClientOpen()) {

							// A message is whatever bytes are available at this moment, decoded as
							// CP1251, so the ping is only recognised when it arrives alone in one
							// chunk.
							if (inStream.available() > 0) {
								Log.d(LOG_TAG, "Arcus server while2 loop try read");
								byte[] bufferData = new byte[inStream.available()];
								inStream.read(bufferData, 0, bufferData.length);
								String message = new String(bufferData, "CP1251");
								Log.d(LOG_TAG, "Arcus server while2 loop message:" + message);

								if (message.equals(PING_MESSAGE)) {
									Log.d(LOG_TAG, "Arcus server while2 loop write ping answer");
									outStream.write(PING_MESSAGE.getBytes("CP1251"));
									outStream.flush();
									Log.d(LOG_TAG, "Arcus server while2 loop write ping answer: success");
									pingAccepted = true;
								} else {
									// Обработка полученного сообщения
									if (messageListener != null) {
										Log.d(LOG_TAG, "Arcus server while2 loop send message to listener");
										// The listener gets the bytes exactly as read, including
										// any header; ArcusService strips the first three.
										messageListener.onArcusMessageReceived(bufferData);
									}
								}
							} else {
								// With nothing available, wait 50 ms and then probe whether the
								// peer has closed the stream.
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								// mark(1) lets reset() push back a real byte taken by the probe,
								// so the next pass still reads it. A -1 from read() means end of
								// stream and ends this client. A read timeout throws
								// SocketTimeoutException, which is ignored so the loop goes on.
								inStream.mark(1);
								try {
									if (inStream.read() == -1) {
										break;
									}
									inStream.reset();
								} catch (InterruptedIOException e) {
								}
							}							
						}
					} catch (IOException e) {
						// An IOException ends only this client; the outer loop goes back to
						// accepting.
						Log.d(LOG_TAG, "Arcus server client error: " + e.getMessage());
					} finally {
						// Uses the same lock as onTerminalDisconnected and isClientOpen, so two
						// threads never interleave the close. Setting client to null is what makes
						// isTerminalConnected false.
						synchronized (this) {
						Log.d(LOG_TAG, "Arcus server while loop close client");
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e) {
							}
						}
						if (outStream != null) {
							try {
								outStream.close();
							} catch (IOException e) {
							}
						}
						if (client != null) {
							try {
								client.close();
							} catch (IOException e) {
							}
						}
						client = null;
						}
					}
				}
			}
			Log.d(LOG_TAG, "Server stopped");
			if (this.client != null && !client.isClosed()) {
				client.close();
			}
			if (this.server != null && !server.isClosed()) {
				server.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Server error: " + e.getMessage());
		} 
	}

	@Override
	public void interrupt() {
		Log.d(LOG_TAG, "INTERRUPT");
		this.running = false;
	}
	
	public boolean isRunning() {
		return this.running;
	}
	
	public boolean isTerminalConnected() {
		return this.client != null && pingAccepted;
	}
	
	/**
	 * Copies the volatile field into a local, because onTerminalDisconnected may set it to null
	 * between the checks.
	 */
	private synchronized boolean isClientOpen() {
		Socket current = this.client;
		return current != null && current.isConnected() && !current.isClosed();
	}
	
	public void setArcusMessageReceivedListener(OnArcusMessageReceivedListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * Frame layout: a 0x01 byte, the length's high byte, its low byte, then the payload. Example:
	 * 300 bytes gives 01 01 2C, since 300/256=1 and 300%256=44. The byte casts keep only 8 bits
	 * each, so the length field can hold at most 65535.
	 */
	public void sendArcusMessage(byte[] message) throws TerminalNotConnectedException {
		if (this.client == null || this.outStream == null) {
			throw new TerminalNotConnectedException();
		}
		// A null message sends nothing and raises no error.
		if (message != null) {
			try {
				byte[] toSend = new byte[message.length + 3];
				toSend[0] = 0x01;
				toSend[1] = (byte) (message.length/256);
				toSend[2] = (byte) (message.length%256);
				for (int i = 0; i < message.length; i++) {
					toSend[i + 3] = message[i];
				}
				this.outStream.write(toSend);
				this.outStream.flush();
			} catch (IOException e) {
			    e.printStackTrace();
			    throw new TerminalNotConnectedException();
			}
		}
	}

	/**
	 * Same framing as the array overload; a null list or a null element throws
	 * NullPointerException, which is not caught here.
	 */
	public void sendArcusMessage(List<Byte> message) throws TerminalNotConnectedException {
		if (this.client == null || this.outStream == null) {
			throw new TerminalNotConnectedException();
		}
		try {
			byte[] toSend = new byte[message.size() + 3];
			toSend[0] = 0x01;
			toSend[1] = (byte) (message.size()/256);
			toSend[2] = (byte) (message.size()%256);
			for (int i = 0; i < message.size(); i++) {
				toSend[i + 3] = (byte) message.get(i);
			}
			this.outStream.write(toSend);
			this.outStream.flush();
		} catch (IOException e) {
		    e.printStackTrace();
		    throw new TerminalNotConnectedException();
		}
	}
	
	/**
	 * Called from outside the reader thread to drop the current client. The reader loop then finds
	 * isClientOpen false, or gets an IOException, and goes back to accept.
	 */
	public synchronized void onTerminalDisconnected() {
		Log.d(LOG_TAG, "Terminal disconnected");
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
		client = null;
	}

}
