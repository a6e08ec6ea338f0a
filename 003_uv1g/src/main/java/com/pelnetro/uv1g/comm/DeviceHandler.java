/*
 * Owns the USB link to one device: the constructor claims interface 0, opens an out and an in pipe
 * and keeps one asynchronous read pending, and closeConnections tears these down. The request and
 * set methods build outgoing Request objects and submit them asynchronously on the out pipe.
 * dataEventOccurred parses each incoming packet into a Response and acknowledges it unless it is
 * itself an ack. It then routes it as an ack, status or response to the current ResponseListener
 * or StatusListener on the Swing event thread. The factories and programmers take over the
 * conversation by replacing the response listener.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbPipe;
import javax.usb.event.UsbPipeDataEvent;
import javax.usb.event.UsbPipeErrorEvent;
import javax.usb.event.UsbPipeListener;
import javax.usb.util.UsbUtil;

public class DeviceHandler implements UsbPipeListener {
	/**
	 * One 64-byte buffer is reused for every read; a new read is submitted only after the previous
	 * packet has been dispatched.
	 */
	private byte[] inBuffer = new byte[64];
	
	private UsbDevice device;
	private UsbInterface inyerface;
	private UsbPipe outPipe;
	private UsbPipe inPipe;
	private ResponseListener responseListener = null;
	private StatusListener statusListener = null;
	
	/**
	 * Acks and statuses are logged only when their listener is set through the two-argument
	 * setters, and transfer ids 23 and 30 are logged only when logTransfers is on.
	 */
	private boolean logAcks = false;
	private boolean logStatuses = false;
	private boolean logTransfers = false;
	
	public DeviceHandler(UsbDevice device) throws UsbException {
		this.device = device;
		UsbConfiguration configuration = device.getActiveUsbConfiguration();
		inyerface = configuration.getUsbInterface((byte)0);
		inyerface.claim();
		try {
			UsbEndpoint outEndpoint = inyerface.getUsbEndpoint((byte)2);
			UsbEndpoint inEndpoint = inyerface.getUsbEndpoint((byte)0x82);
			// Only the out pipe is wrapped in a synchronized pipe, because sends come from several
			// threads: acks from the USB event thread, requests from the Swing thread and the
			// DeviceFactory retry timer.
			outPipe = UsbUtil.synchronizedUsbPipe(outEndpoint.getUsbPipe());
			inPipe = inEndpoint.getUsbPipe();
			inPipe.open();
			outPipe.open();
			// The listener is added before the first read is submitted so the first packet is not
			// missed.
			inPipe.addUsbPipeListener(this);
			listen();
		} catch (UsbException ue) {
			releaseAfterFailedOpen();
			throw ue;
		} catch (RuntimeException re) {
			releaseAfterFailedOpen();
			throw re;
		}
	}
	
	/**
	 * Each step has its own try so one failure does not skip the rest, and the null checks cover a
	 * failure before a pipe was assigned.
	 */
	private void releaseAfterFailedOpen() {
		try {
			if (inPipe != null) {
				inPipe.removeUsbPipeListener(this);
				if (inPipe.isOpen()) {
					inPipe.abortAllSubmissions();
					inPipe.close();
				}
			}
		} catch (Exception ex) {
			Protocol.logBlame(ex);
		}
		try {
			if (outPipe != null && outPipe.isOpen()) {
				outPipe.abortAllSubmissions();
				outPipe.close();
			}
		} catch (Exception ex) {
			Protocol.logBlame(ex);
		}
		try {
			inyerface.release();
		} catch (Exception ex) {
			Protocol.logBlame(ex);
		}
	}
	
	public String getSerialNumber() {
		try {
			// Any failure is logged and yields an empty string.
			return device.getSerialNumberString().trim();
		} catch (Exception ex) {
			Protocol.logBlame(ex);
			return "";
		}
	}
	
	public boolean isConnected() {
		return inPipe.isActive() && inPipe.isOpen() && outPipe.isActive() && outPipe.isOpen();
	}
	
	public void closeConnections() {
		// The listener is removed first so no data event is dispatched while the pipes close.
		inPipe.removeUsbPipeListener(this);
		if(statusListener != null) statusListener.setOffline();
		
		if(inPipe.isActive() && inPipe.isOpen()) {
			try {
				
				inPipe.abortAllSubmissions();
				inPipe.close();
			} catch (UsbDisconnectedException ede) {
				Protocol.logError(ede);
				return;
			} catch (Exception ex) {
				Protocol.logBlame(ex);
			}
		}
		if (outPipe.isActive() && outPipe.isOpen()) {
			try {
				outPipe.abortAllSubmissions();
				outPipe.close();
			} catch (UsbDisconnectedException ede) {
				Protocol.logError(ede);
				return;
			} catch (Exception ex) {
				Protocol.logBlame(ex);
			}
		}
		
		if (inyerface.isActive() && inyerface.isClaimed()) {
			try {
				inyerface.release();
			} catch (UsbDisconnectedException ede) {
				Protocol.logError(ede);
			} catch (UsbException ue) {
				Protocol.logError(ue);
			}
		}
	}
	
	public boolean handlesDevice(UsbDevice device) {
		// Identity comparison, so only the same UsbDevice object matches.
		return this.device == device;
	}
	
	public UsbDevice getUsbDevice() {
		return device;
	}
	
	public void setResponseListener(ResponseListener responseListener){
		// The one-argument setters also switch logging off, so a listener set this way never has
		// its acks logged.
		this.responseListener = responseListener;
		logAcks = false;
	}
	
	public void setResponseListener(ResponseListener responseListener, boolean logAcks) {
		this.responseListener = responseListener;
		this.logAcks = logAcks;
	}
	
	public void setLogTransfers(boolean logTransfers) {
		this.logTransfers = logTransfers;
	}
	
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
		logStatuses = false;
	}
	
	public void setStatusListener(StatusListener statusListener, boolean logStatuses) {
		this.statusListener = statusListener;
		this.logStatuses = logStatuses;
	}
	
	//request methods
	public void requestDeviceType() {
		// Payload-free requests send only the id; replies come back under the same id, e.g. 8 is
		// answered in DeviceFactory's case 0x08.
		sendRequest(new Request((byte) 8));
	}

	public void requestRfModuleSettings(byte rfModuleId) {
		sendRequest(new Request((byte) 1, rfModuleId));
	}
	
	public void requestHeadsetSettings() {
		sendRequest(new Request((byte) 10));
	}
	
	public void requestDisplaySettings() {
		sendRequest(new Request((byte) 12));
	}
	
	public void requestPasscodeSettings() {
		sendRequest(new Request((byte) 17));
	}
	
	public void requestBaseStationMode() {
		sendRequest(new Request((byte) 19));
	}
	
	public void requestIcomAuxSettings(byte icomId) {
		sendRequest(new Request((byte) 15, icomId));
	}
	
	public void requestIcomAuxSaGains() {
		sendRequest(new Request((byte) 34));
	}
	
	public void requestRxButtonRouting() {
		sendRequest(new Request((byte) 102));
	}
	
	public void requestVolumeSettings() {
		sendRequest(new Request((byte) 60));
	}
	
	public void requestBatterySettings() {
		sendRequest(new Request((byte) 96));
	}
	
	public void requestButtonIdLabel(byte labelId) {
		sendRequest(new Request((byte) 38, labelId));
	}
	
	public void requestCannedLabel(byte index) {
		sendRequest(new Request((byte) 62, index));
	}
	
	public void requestBeltPackTxOptions() {
		sendRequest(new Request((byte) 74));
	}
	
	public void requestDoubleTapOptions() {
		sendRequest(new Request((byte) 115));
	}
	
	public void requestBatteryStatuses() {
		sendRequest(new Request((byte) 75));
	}
	
	public void requestRfModulesLockStatus() {
		sendRequest(new Request((byte) 20));
	}
	
	// set methods
	public void setRfModuleSettings(byte[] message) {
		sendRequest(new Request((byte) 0, message));
	}
	
	public void setHeadsetSettings(byte[] message) {
		sendRequest(new Request((byte) 9, message));
	}
	
	public void setDisplaySettings(byte[] message) {
		sendRequest(new Request((byte) 11, message));
	}
	
	public void setPasscodeSettings(byte[] message) {
		sendRequest(new Request((byte) 16, message));
	}
	
	public void setBaseStationMode(byte[] message) {
		sendRequest(new Request((byte) 18, message));
	}
	
	public void setIcomAuxSettings(byte[] message) {
		sendRequest(new Request((byte) 13, message));
	}
	
	public void setIcomAuxSaGains(byte[] message) {
		sendRequest(new Request((byte) 33, message));
	}
	
	public void setRxButtonRouting(byte[] message) {
		sendRequest(new Request((byte) 101, message));
	}
	
	public void setVolumeSettings(byte[] message) {
		sendRequest(new Request((byte) 59, message));
	}
	
	public void setBatterySettings(byte[] message) {
		sendRequest(new Request((byte) 89, message));
	}
	
	public void setButtonIdLabel(byte[] message) {
		sendRequest(new Request((byte) 37, message));
	}
	
	public void setCannedLabel(byte[] message) {
		sendRequest(new Request((byte) 61, message));
	}
	
	public void setBeltPackTxOptions(byte[] message) {
		sendRequest(new Request((byte) 73, message));
	}
	
	public void setDoubleTapOptions(byte[] message) {
		sendRequest(new Request((byte) 114, message));
	}
	
	public void setProgrammingComplete() {
		sendRequest(new Request((byte) -1));
	}
	
	// firmware update requests
	public void requestFirmwareExecuting() {
		sendRequest(new Request((byte) 28));
	}
	
	public void requestHardwareVersion() {
		sendRequest(new Request((byte) 103));
	}
	
	public void requestDeviceSerialNumber() {
		sendRequest(new Request((byte) 4));
	}
	
	public void requestCompositeFirmwareVersion() {
		sendRequest(new Request((byte) 2));
	}
	
	public void requestDownloadingFirmwareVersion() {
		sendRequest(new Request((byte) 80));
	}
	
	public void requestMicroCtrlFirmwareVersion() {
		sendRequest(new Request((byte) 3));
	}
	
	public void requestDspFirmwareVersion(byte type, byte index) {
		sendRequest(new Request((byte) 5, type, index));
	}
	
	public void requestFpgaFirmwareVersion() {
		sendRequest(new Request((byte) 7));
	}
	
	public void requestRebootSystem(byte type) {
		sendRequest(new Request((byte) 26, type));
	}
	
	public void setCompositeVersion(byte[] message) {
		sendRequest(new Request((byte) 79, message));
	}
	
	public void requestCurrentDownloadingInfo() {
		sendRequest(new Request((byte) 77));
	}
	
	public void resetImageDownloadStatus() {
		sendRequest(new Request((byte) 78));
	}
	
	public void startFirmwareTransfer() {
		sendRequest(new Request((byte) 29));
	}
	
	public void sendFirmwareRecord(byte[] message) throws IOException {
		// Firmware records and image frames use the insured path, so a disconnect surfaces as an
		// IOException the caller must handle instead of only being logged.
		sendInsuredRequest(new Request((byte) 30, message));
	}
	
	public void startImageTransfer(byte[] message) {
		sendRequest(new Request((byte) 22, message));
	}
	
	public void sendImageFrame(byte[] message) throws IOException {
		sendInsuredRequest(new Request((byte) 23, message));
	}
	
	public void sendImageComplete(byte[] message) {
		sendRequest(new Request((byte) 24, message));
	}

	
	private void listen() throws UsbException {
		// Submits the shared buffer as the next read; without it no further data events arrive.
		inPipe.asyncSubmit(inBuffer);
	}
	
	
	public void requestBeltPackModelNumber() {
		sendRequest(new Request((byte) 104));
	}

	public void setAstronomyBandAllowed(byte astronomyBandAllowed) {
		sendRequest(new Request((byte) 112, astronomyBandAllowed));
	}

	public void requestAstronomyBandAllowed() {
		sendRequest(new Request((byte) 113));
	}
	
	public void requestSceneInfo() {
		sendRequest(new Request((byte) 105));
	}
	
	public void setCurrentScene(byte currentScene) {
		sendRequest(new Request((byte) 106, currentScene));
	}

	public void setSceneToProgram(byte currentScene) {
		sendRequest(new Request((byte) 107, currentScene));
	}
	
	public void setSceneName(byte[] sceneName) {
		sendRequest(new Request((byte) 108, sceneName));
	}
	
	public void requestSceneName() {
		sendRequest(new Request((byte) 109));
	}
	
	public void requestAddScene(byte index) {
		sendRequest(new Request((byte) 110, index));
	}
	
	public void requestRemoveScene(byte index) {
		sendRequest(new Request((byte) 111, index));
	}
	
	// implementing listeners
	@Override
	public void dataEventOccurred(UsbPipeDataEvent pipe) {
		Response response = new Response(pipe.getData());
		byte id = response.getId();
		switch(id) {
		// An ack carries the acknowledged id in its first payload byte; acks themselves are never
		// acknowledged.
		case -1: // ack
			if(logAcks) Protocol.log("Receive ACK      ", response);
			handleAck(response.getMessage()[0]);
			break;
		// Status ids are acked and go only to the status listener.
		case 21:
		case 64:
		case 65:
		case 66:
		case 88:
			sendAck(id);
			handleStatus(response);
			break;
		// Id 96 goes to both listeners, since it is also the reply to requestBatterySettings.
		case 96:
			sendAck(id);
			handleStatus(response);
			handleResponse(response);
			break;
		// Id 26 is passed on without an ack and returns before listen(), so no further read is
		// submitted after it.
		case 26:
			handleResponse(response);
			return;
		case 30:
			// When payload byte 4 is 3 the packet is neither acked nor followed by a new read;
			// other id-30 packets are acked normally.
			if(response.getMessage()[4] == 3) {
				// do not send ack
				handleResponse(response);
				return;
			}
			sendAck(id);
			handleResponse(response);
			break;
		default:
			sendAck(id);
			handleResponse(response);
		}
		//read next message
		try {
			listen();
		} catch (UsbDisconnectedException ede) {
			Protocol.logError(ede);
		} catch (UsbException ex) {
			Protocol.logBlame(ex);
		}
	}

	@Override
	public void errorEventOccurred(UsbPipeErrorEvent pipe) {
		// Only an error whose message starts with "USB error 9" on a still-open pipe gets its
		// submissions aborted and a new read; after any other error no read is pending.
		String message = pipe.getUsbException().getMessage();
		Protocol.log(message);
		if(inPipe.isActive() && inPipe.isOpen() && message.startsWith("USB error 9")) {
			// clear the error
			inPipe.abortAllSubmissions();
			try {
				listen();
			} catch (UsbDisconnectedException ede) {
				Protocol.logError(ede);
			} catch (UsbException ex) {
				Protocol.logBlame(ex);
			}
		}
	}
	
	// processing events
	private void handleResponse(final Response response) {
		// The fall-through decides logging: 23 is logged only with logTransfers on, 30 unless
		// logTransfers is off and payload byte 4 is 1, and every other id always.
		switch(response.getId()) {
			case 23:
				if(!logTransfers) break;
			case 30:
				if(!logTransfers && response.getMessage()[4] == 1) break;
			default:
				Protocol.log("Receive response ", response);
		}
		// Delivery runs later on the Swing event thread and reads responseListener at that time,
		// so if the listener is swapped or cleared in between, the new one receives the response,
		// or nobody does.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(responseListener != null) responseListener.handleResponse(response);
			}
		});
	}
	
	private void handleStatus(final Response response) {
		if(logStatuses) Protocol.log("Receive status ", response);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(statusListener != null) statusListener.handleStatus(response);
			}
		});
	}
	
	private void handleAck(final byte ackedId) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(responseListener != null) responseListener.handleAck(ackedId);
			}
		});
	}

	public void sendRequest(Request request) {
		try {
			sendUninsuredRequest(request);
		} catch (UsbDisconnectedException ede) {
			Protocol.logError(ede);
		}
	}
	
	private void sendInsuredRequest(Request request) throws IOException {
		try {
			sendUninsuredRequest(request);
		} catch (UsbDisconnectedException ede) {
			throw new IOException("Send Request Failed: " + ede.getClass().getSimpleName(), ede);
		}
	}
	
	private void sendUninsuredRequest(final Request request) {
		try {
			// Ids 23 and 30 are logged only with logTransfers on; other ids always.
			switch(request.getId()) {
				case 23:
					if(!logTransfers) break;
				case 30:
					if(!logTransfers) break;
				default:
					Protocol.log("Sending request  ", request);
			}
			// A disconnect thrown here is not a UsbException, so it passes to sendRequest, which
			// logs it, or to sendInsuredRequest, which wraps it.
			outPipe.asyncSubmit(request.getData());
		} catch (UsbException ex) {
			Protocol.logBlame(ex);
		}
	}
	
	private void sendAck(byte messageId) {
		// Ids -1 and -2 are not acknowledged.
		if(messageId == -1 || messageId == -2) return;
		// The ack is a fixed 8-byte header, then the acked id and 0x05, then a 2-byte checksum at
		// bytes 10 and 11.
		byte[] bytes = new byte[12];
		bytes[0] = (byte) 0x92;
		bytes[1] = (byte) 0xE2;
		bytes[2] = (byte) 0x22;
		bytes[3] = (byte) 0x4A;
		bytes[4] = (byte) 0xFF;
		bytes[5] = (byte) 0x00;
		bytes[6] = (byte) 0x02;
		bytes[7] = (byte) 0x00;
		bytes[8] = messageId;
		bytes[9] = 0x05;
		// The checksum is the two's-complement negation of bytes 8 and 9 summed as signed values,
		// so all three add to zero mod 65536; e.g. id 30: sum 35, checksum -35 (0xFFDD); id 105:
		// sum 110, checksum -110.
		short sum = (short) (bytes[8] + bytes[9]); //get explicit overflow
		short checksum = (short) (~sum + 1); // add 1
		ByteUtilities.putShortLE(checksum, bytes, 10);
		try {
			outPipe.asyncSubmit(bytes);
		} catch (UsbDisconnectedException ede) {
			Protocol.logError(ede);
		} catch (UsbException ex) {
			Protocol.logBlame(ex);
		}
	}
}
