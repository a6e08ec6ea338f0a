/*
 * Talks to one device over an already connected TCP socket: the constructor wraps the socket's
 * streams, starts InputReader on a single-thread executor and starts a one-second heartbeat.
 * InputReader frames each incoming message, acks most frames, records status arrivals in lastTime
 * and passes frames on to handleStatus, handleResponse or handleAck. HeartBeat requests battery
 * statuses each tick and closes everything once no status has arrived for more than three seconds.
 * Writes from the reader thread and from callers are serialized on the output stream, and
 * firmware-transfer operations only log.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetDeviceHandler extends DeviceHandler
{
	private final static long HEARTBEAT_MILLIS = 1000;
	/**
	 * A gap longer than 3000 ms since the last status frame closes the link.
	 */
	private final static long HEART_ARRHYTHMIA = HEARTBEAT_MILLIS * 3;
	
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private Socket socket;
	private BufferedInputStream input;
	private BufferedOutputStream output;
	private InputReader reader;
	private String serialNumber;
	private Timer heartbeat;
	/**
	 * Starts at construction so the first heartbeat checks have a baseline; only status frames on
	 * the reader thread move it forward.
	 */
	private long lastTime = System.currentTimeMillis();

	
	public NetDeviceHandler(Socket socket) throws IOException
	{	
		// Socket was already Connected
		this.socket = socket;
		this.input = new BufferedInputStream(socket.getInputStream());
		this.output = new BufferedOutputStream(socket.getOutputStream());

		reader = new InputReader();
		executor.execute(reader);
		
		heartbeat = new Timer();
		heartbeat.scheduleAtFixedRate(new HeartBeat(), HEARTBEAT_MILLIS, HEARTBEAT_MILLIS);
	}
	
	
	/**
	 * Leaves the socket unconnected and creates no streams, reader or timer, so isConnected
	 * returns false for this instance.
	 */
	public NetDeviceHandler(String serialNumber)
	{
		this.serialNumber = serialNumber;
		this.socket = new Socket();
	}
	
	/**
	 * With the last status at 10000 ms, a tick at 12900 only sends the battery request, while a
	 * tick at 13100 (gap 3100 > 3000) marks the listener offline and closes; a gap of exactly 3000
	 * does not.
	 */
	private class HeartBeat extends TimerTask
	{
		public void run()
		{
			requestBatteryStatuses();
			
			long delta = System.currentTimeMillis() - lastTime;
			if (delta > HEART_ARRHYTHMIA)
			{
				if (statusListener != null)
				{
					statusListener.setOffline();
				}
				closeConnections();
			}
		}
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	/**
	 * Socket.isConnected stays true after close, so isClosed is checked as well.
	 */
	public boolean isConnected()
	{
		return socket.isConnected() && !socket.isClosed();
	}
	
	/**
	 * Closing the socket is what ends the reader: shutdownNow interrupts its thread, but a
	 * blocking socket read does not react to interrupts and only throws once the socket closes.
	 */
	public void closeConnections()
	{
		relockMessages();

		if (heartbeat != null)
		{
			heartbeat.cancel();
		}
		try
		{
			executor.shutdownNow();
			input.close();
			output.close();
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean handlesDevice(Object device)
	{
		return false;
	}
	
	public Object getDevice()
	{
		return null;
	}

	
	/**
	 * Any exception from sending is logged here rather than thrown, so callers never see a send
	 * failure.
	 */
	public void sendRequest(Request request)
	{
		try
		{
			sendUninsuredRequest(request);
		}
		catch (Exception e)
		{
			Protocol.logError(e);
		}
	}

	public void sendInsuredRequest(Request request) throws IOException
	{
		throw new IOException("Ethernet does not support Firmware requests!");
	}

	private void sendUninsuredRequest(Request request)
	{
		if (request.getId() != 75)
		{
			Protocol.log("Sending request  ", request);
		}
		try
		{
			// Locking output keeps a request's bytes from interleaving with an ack written by the
			// reader thread.
			synchronized (output)
			{
				output.write(request.getData());
				output.flush();
			}
		}
		catch (IOException e)
		{
			Protocol.logBlame(e);
		}
	}
	
	class InputReader implements Runnable
	{
		private final static int HEADER_SIZE = 8;
		private final static int CHECKSUM_SIZE = 2;
		
		/**
		 * Runs until an IOException such as end of stream, wrong sync bytes or a closed socket;
		 * the thread then ends and no more frames are read.
		 */
		public void run()
		{
			try
			{
				// Loop forever...
				while (true)
				{
					Response response = readInput();
					byte id = response.getId();
					switch (id)
					{
						case Protocol.SYNTHESIZER_LOCK_STATUS:		// fall-through
						case Protocol.RSSI_STATUS:		// fall-through
						case Protocol.GET_BATTERY_STATUSES:
							// asynchronous status messages; they also keep the heartbeat alive
							lastTime = System.currentTimeMillis();
							sendAck(id);
							handleStatus(response);
							break;

						// The serial number request goes out before this frame is acked and
						// dispatched; its reply is taken by the GET_DEVICE_SERIAL_NUMBER case.
						case Protocol.GET_DEVICE_TYPE:
							requestDeviceSerialNumber();
							sendAck(id);
							handleResponse(response);
							break;

						// Id -1 marks an ack frame whose first payload byte is the acked id;
						// sendAck never acks these back.
						case -1:
							if (logAcks) Protocol.log("Receive ACK      ", response);
							if (response.getLength() < 1 || response.getMessage().length < 1)
							{
								Protocol.log("Malformed ACK    ", response);
								break;
							}
							handleAck(response.getMessage()[0]);

							break;
							
						case Protocol.GET_DEVICE_SERIAL_NUMBER:
							sendAck(id);
							Protocol.log("Receive response ", response);

							// The serial number is stored here and never passed to handleResponse.
							serialNumber = ByteUtilities.toStringNT(response.getMessage(), 0, response.getLength());
							break;

						default:
						{
							sendAck(id);
							handleResponse(response);
						}
					}
				}
			}
			catch (IOException e)
			{
				Protocol.logBlame(e);
			}
		}
		
		
		/**
		 * readNBytes blocks until the count is read or the stream ends, so a short count means the
		 * peer closed mid-frame. The little-endian length at offset 6 counts payload bytes only:
		 * bytes 05 00 give 5, so 7 bytes follow including the checksum. A length with its top bit
		 * set reads as negative and is rejected.
		 */
		private Response readInput() throws IOException
		{
			byte[] header = new byte[HEADER_SIZE];
			int bytesRead = input.readNBytes(header, 0, header.length);
			if (bytesRead < header.length)
			{
				throw new IOException("Incomplete header " + ByteUtilities.toHexString(header));
			}
			if (!syncOK(header))
			{
				throw new IOException("Wrong sync bytes " + ByteUtilities.toHexString(header));
			}

			short length = ByteUtilities.toShortLE(header, 6);
			if (length < 0)
			{
				throw new IOException("Invalid message length " + ByteUtilities.toHexString(header));
			}
			byte[] message = new byte[length + CHECKSUM_SIZE];
			bytesRead = input.readNBytes(message, 0, message.length);
			if (bytesRead < message.length)
			{
				throw new IOException("Incomplete message " + ByteUtilities.toHexString(message));
			}
			
			// The Response holds header and payload together, 8 + length + 2 bytes.
			return new Response(ByteUtilities.concat(header, message));
		}

		private boolean syncOK(byte[] header)
		{
			boolean ok = true;
			ok = ok && (header[0] == (byte)0x92);
			ok = ok && (header[1] == (byte)0xe2);
			ok = ok && (header[2] == (byte)0x22);
			ok = ok && (header[3] == (byte)0x4a);
			return ok;
		}
	}
	
	/**
	 * Frames with id -1 or -2 get no ack; every other received frame is acked before it is
	 * handled.
	 */
	private void sendAck(byte messageId)
	{
		if (messageId == -1 
			|| messageId == -2)
		{
			return;
		}
		byte[] message = createAckMessage(messageId);
		
		try
		{
			synchronized (output)
			{
				output.write(message);
				output.flush();
			}
		}
		catch (IOException e)
		{
			Protocol.logBlame(e);
		}
	}

	/** NOT SUPPORTED BY ETHERNET */
	public void sendImageFrame(byte[] message) throws IOException
	{
		// Logs the unsupported id and writes nothing to the socket; the operations below behave
		// the same way.
		Protocol.logNotSupported(Protocol.SEND_IMAGE_FRAME);
	}

	/** NOT SUPPORTED */
	public void sendImageComplete(byte[] message) 
	{
		Protocol.logNotSupported(Protocol.SEND_IMAGE_COMPLETE);
	}

	/** NOT SUPPORTED */
	public void requestRebootSystem(byte type)
	{
		Protocol.logNotSupported(Protocol.REBOOT_SYSTEM);
	}

	/** NOT SUPPORTED */
	public void startFirmwareTransfer()
	{
		Protocol.logNotSupported(Protocol.START_FIRMWARE_TRANSFER);
	}

	/** NOT SUPPORTED */
	public void sendFirmwareRecord(byte[] message) throws IOException
	{
		Protocol.logNotSupported(Protocol.SEND_FIRMWARE_RECORD);
	}

	/** NOT SUPPORTED */
	public void startImageTransfer(byte[] message)
	{
		Protocol.logNotSupported(Protocol.START_IMAGE_TRANSFER);
	}

	public void requestCurrentDownloadingInfo()
	{
		Protocol.logNotSupported(Protocol.GET_CURRENT_IMAGES_DOWNLOADING);
	}

	public void resetImageDownloadStatus()
	{
		Protocol.logNotSupported(Protocol.RESET_IMAGE_DOWNLOAD_STATUS);
	}

	public void setCompositeVersion(byte[] message)
	{
		Protocol.logNotSupported(Protocol.SET_COMPOSITE_VERSION);
	}
	
	public void requestDownloadingFirmwareVersion()
	{
		Protocol.logNotSupported(Protocol.DOWNLOADING_COMPOSITE_FW_VERSION);
	}
}
