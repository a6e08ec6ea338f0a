/*
 * Queries firmware and hardware versions from one device and starts per-component image uploads.
 * It makes itself the device handler's response listener, so replies reach handleResponse, which
 * turns them into strings for the current FirmwareListener. Each upload call stores its listener,
 * takes an entry from firmwareEntries by a fixed index, and hands handler, files, entry and
 * listener to a dedicated uploader that runs the transfer. setProgressTracker and
 * setCompositeVersion must come before initializeUpload, and initializeUpload before the uploads,
 * since those paths read the fields without checks.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceAdapter;
import com.pelnetro.uv1g.model.DeviceListener;

public class FirmwareUploader implements ResponseListener
{
	private static final byte FW_PROG_SUCCESS    = 0x00;
	private static final byte DOWNLOAD_FAILURE = 0x00;
	private static final byte DOWNLOAD_SUCCESS = 0x01;
	
	/**
	 * Passed as the index argument of the transmitter DSP upload (device type 0); the constructor
	 * and setIndices overwrite this default.
	 */
	private byte txIndexes = 3;
	/**
	 * Passed as the index argument of the receiver DSP upload (device type 1); the constructor and
	 * setIndices overwrite this default.
	 */
	private byte rxIndexes = 63;
	/**
	 * Index argument used for both the audio (type 3) and intercom (type 4) uploads.
	 */
	private static final byte ONE_INDEX = 1;
	
	private Device device;
	private ProgressTracker progress;

	private DeviceHandler deviceHandler;
	private FirmwareListener listener;
	private FirmwareFiles firmwareFiles;
	/**
	 * Indexed by component: 0 microcontroller, 1 FPGA, 2 transmitters, 3 receivers, 4 audio, 5
	 * intercom; an upload whose index is past the array's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private FirmwareEntry[] firmwareEntries;
	/**
	 * Read by createVersionMessage from initializeUpload and finalizeUpload, so it must be set
	 * first; a null value makes those calls throw.
	 */
	private String compositeVersion;
	
	public FirmwareUploader(Device device, byte txIndexes, byte rxIndexes)
	{
		this.device = device;
		this.txIndexes = txIndexes;
		this.rxIndexes = rxIndexes;
	}
	
	public void setIndices(byte txIndexes, byte rxIndexes)
	{
		this.txIndexes = txIndexes;
		this.rxIndexes = rxIndexes;
	}

	
	public void setProgressTracker(ProgressTracker progress)
	{
		this.progress = progress;
	}
	
	/**
	 * Sends the version requests without waiting; replies arrive later through handleResponse. A
	 * base station is asked for its hardware version even in its bootloader, because that request
	 * comes before the bootloader check.
	 */
	public void requestFirmwareVersions(FirmwareListener listener)
	{
		this.listener = listener;
		deviceHandler = device.getDeviceHandler();
		deviceHandler.setResponseListener(this);

		if (device instanceof BaseStation)
		{
			deviceHandler.requestHardwareVersion();
		}
		
		// In the bootloader no version requests go out; the listener instead gets "Unknown" at
		// once for composite, microcontroller, FPGA and DSP 0 to 3, even on a device that is not a
		// BaseStation.
		if (!device.inBootloader())
		{
			deviceHandler.requestCompositeFirmwareVersion();
			deviceHandler.requestMicroCtrlFirmwareVersion();
			// Request the version of all devices
			deviceHandler.requestDspFirmwareVersion((byte) 0, (byte) 0);
			deviceHandler.requestDspFirmwareVersion((byte) 1, (byte) 0);
			if (device instanceof BaseStation)
			{
				deviceHandler.requestFpgaFirmwareVersion();
				deviceHandler.requestDspFirmwareVersion((byte) 2, (byte) 0);
				deviceHandler.requestDspFirmwareVersion((byte) 3, (byte) 0);
			}
			deviceHandler.requestBaselineCompositeVersion();
		}
		else
		{
			String state = "Unknown";
			listener.handleCompositeFirmwareVersion(state);
			listener.handleMicroCtrlFirmwareVersion(state);
			listener.handleFpgaFirmwareVersion(state);
			listener.handleDspFirmwareVersion((byte)0, (byte)0, state);
			listener.handleDspFirmwareVersion((byte)1, (byte)0, state);
			listener.handleDspFirmwareVersion((byte)2, (byte)0, state);
			listener.handleDspFirmwareVersion((byte)3, (byte)0, state);
		}
	}
	
	/**
	 * Sends the composite version with the downloading flag set before any transfer;
	 * finalizeUpload later sends the same version with the flag cleared.
	 */
	public void initializeUpload(FirmwareFiles firmwareFiles, FirmwareEntry[] firmwareEntries)
	{
		this.firmwareFiles = firmwareFiles;
		this.firmwareEntries = firmwareEntries;

		deviceHandler = device.getDeviceHandler();
		deviceHandler.setResponseListener(this);
		deviceHandler.setCompositeVersion(createVersionMessage(true));
	}


	/**
	 * PROGRESS_CLOSER is registered before the reboot request so that the reconnection after the
	 * reboot finishes the progress. listener and progress must already be set by an earlier upload
	 * or version call and setProgressTracker.
	 */
	public void finalizeUpload()
	{
		listener.expectReboot();
		firmwareFiles.clearByteCount();
		progress.setProgress(0);
		progress.setMessage(ProgressTracker.PROG_REBOOTING);
		
		deviceHandler.resetImageDownloadStatus();
		deviceHandler.setCompositeVersion(createVersionMessage(false));
		device.addDeviceListener(PROGRESS_CLOSER);
		deviceHandler.requestRebootSystem((byte) 1);
	}
	
	/**
	 * Unlike finalizeUpload, leaves the download status and composite version alone and registers
	 * no PROGRESS_CLOSER, so this class never marks the progress finished after a failed run.
	 */
	public void rebootAfterFailure()
	{
		listener.expectReboot();
		firmwareFiles.clearByteCount();
		progress.setProgress(0);
		progress.setMessage(ProgressTracker.PROG_REBOOTING_FAILURE);
		
		deviceHandler.requestRebootSystem((byte) 1);
	}

	/**
	 * Each upload entry point records the listener first because the start method hands it to the
	 * uploader it creates.
	 */
	public void uploadMicrocontroller(FirmwareListener listener)
	{
		this.listener = listener;
		startMicrocontrollerUpload();
	}
	
	public void uploadTransmitters(FirmwareListener listener)
	{
		this.listener = listener;
		startTransmittersUpload();
	}

	public void uploadReceivers(FirmwareListener listener)
	{
		this.listener = listener;
		startReceiversUpload();
	}

	public void uploadFpga(FirmwareListener listener)
	{
		this.listener = listener;
		startFpgaUpload();
	}

	public void uploadAudio(FirmwareListener listener)
	{
		this.listener = listener;
		{
			startAudioUpload();
		}
	}

	public void uploadIcom(FirmwareListener listener)
	{
		this.listener = listener;
		startIcomUpload();
	}

	public void uploadBlank(FirmwareListener listener, byte deviceType, byte dspIndexes)
	{
		this.listener = listener;
		startBlankUpload(deviceType, dspIndexes);
	}
	
	public void setCompositeVersion(String compositeVersion)
	{
		this.compositeVersion = compositeVersion;
	}
	
	/**
	 * Layout is flag, string, one spare byte: for "1.4" the array has 5 bytes, byte 0 holding the
	 * flag, the string written from offset 1 with size 3, and byte 4 left as allocated unless
	 * putStringNT writes there.
	 */
	private byte[] createVersionMessage(boolean setDownloading)
	{
		int size = compositeVersion.length();
		byte[] version = new byte[size + 2];

		version[0] = ByteUtilities.toByte(setDownloading);
		
		ByteUtilities.putStringNT(compositeVersion, version, 1, size);
		
		return version;
	}
	
	/**
	 * Only a device already in its bootloader gets the transfer; otherwise it is rebooted with
	 * type 2 and this call ends, so uploadMicrocontroller must be called again once the device is
	 * in its bootloader. Boot state 0 is logged and returns; states 1 to 5 and any other value go
	 * on to the transfer.
	 */
	private void startMicrocontrollerUpload()
	{
		firmwareFiles.clearByteCount();

		if (device.inBootloader())
		{
			switch (device.getBootState())
			{
				case 0: Protocol.log("In Bootloader: App Firmware Executing"); 	return;
				case 1: Protocol.log("In Bootloader: No Download Requested"); 		break;
				case 2: Protocol.log("In Bootloader: Download Requested"); 		break;
				case 3: Protocol.log("In Bootloader: Download In Progress"); 		break;
				case 4: Protocol.log("In Bootloader: Download Interrupted"); 		break;
				case 5: Protocol.log("In Bootloader: Download Invalid"); 			break;
			}
			// Attempt to download the microcontroller firmware now
			continueMicrocontrollerUpload();
		}
		else
		{
			deviceHandler = device.getDeviceHandler();
			deviceHandler.setResponseListener(this);
			listener.expectReboot();
			progress.setMessage(ProgressTracker.PROG_REBOOT_BOOTLOADER);
			deviceHandler.requestRebootSystem((byte) 2);
		}
	}
	
	/**
	 * Sizes the progress to entry 0's size; the MicroUploader then drives the transfer.
	 */
	private void continueMicrocontrollerUpload()
	{
		FirmwareEntry fwEntry = firmwareEntries[0];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_MICRO);
		deviceHandler = device.getDeviceHandler();

		MicroUploader microUploader = 
			new MicroUploader(deviceHandler, firmwareFiles, fwEntry, listener);
		microUploader.startFirmwareTransfer();
	}

	/**
	 * Returns before touching progress when in the bootloader; otherwise sends entry 2 to DSP
	 * device type 0 with txIndexes.
	 */
	private void startTransmittersUpload()
	{
		if (inBootloader())	return;
		
		FirmwareEntry fwEntry = firmwareEntries[2];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_TX);
		deviceHandler = device.getDeviceHandler();
		
		DspUploader txUploader = 
			new DspUploader(deviceHandler, firmwareFiles, fwEntry, (byte) 0, txIndexes, listener);
		txUploader.startImageTransfer();
	}
	
	/**
	 * Returns before touching progress when in the bootloader; otherwise sends entry 3 to DSP
	 * device type 1 with rxIndexes.
	 */
	private void startReceiversUpload()
	{
		if (inBootloader())	return;
		
		FirmwareEntry fwEntry = firmwareEntries[3];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_RX);
		deviceHandler = device.getDeviceHandler();
		
		DspUploader rxUploader =
			new DspUploader(deviceHandler, firmwareFiles, fwEntry, (byte) 1, rxIndexes, listener);
		rxUploader.startImageTransfer();
	}
	
	/**
	 * Sends entry 1 through an FpgaUploader rather than a DspUploader.
	 */
	private void startFpgaUpload()
	{
		if (inBootloader())	return;
		
		FirmwareEntry fwEntry = firmwareEntries[1];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_FPGA);
		deviceHandler = device.getDeviceHandler();
		
		FpgaUploader fpgaUploader =
			new FpgaUploader(deviceHandler, firmwareFiles, fwEntry, listener);
		fpgaUploader.startImageTransfer();
	}

	private void startAudioUpload()
	{
		if (inBootloader())	return;
		
		FirmwareEntry fwEntry = firmwareEntries[4];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_AUDIO);
		deviceHandler = device.getDeviceHandler();
		
		DspUploader audioUploader =
			new DspUploader(deviceHandler, firmwareFiles, fwEntry, (byte) 3, ONE_INDEX, listener);
		audioUploader.startImageTransfer();
	}

	private void startIcomUpload()
	{
		if (inBootloader())	return;
		
		FirmwareEntry fwEntry = firmwareEntries[5];
		progress.setMaximum(fwEntry.size);
		progress.setMessage(ProgressTracker.PROG_XFER_INTERCOM);
		deviceHandler = device.getDeviceHandler();
		
		DspUploader icomUploader =
			new DspUploader(deviceHandler, firmwareFiles, fwEntry, (byte) 4, ONE_INDEX, listener);
		icomUploader.startImageTransfer();
	}
	
	/**
	 * Reads no firmware entry: the progress maximum is the constant 303104, and the device type
	 * and indexes come from the caller.
	 */
	private void startBlankUpload(byte deviceType, byte dspIndexes)
	{
		if (inBootloader())	return;
		
		progress.setMaximum(303104);
		progress.setMessage(ProgressTracker.PROG_XFER_BLANK);
		deviceHandler = device.getDeviceHandler();
		
		BlankUploader blankUploader =
			new BlankUploader(deviceHandler, firmwareFiles, deviceType, dspIndexes, listener);
		blankUploader.startImageTransfer();
	}
	
	/**
	 * Logs an error if the device is in its bootloader, where image uploads cannot start.
	 */
	private boolean inBootloader()
	{
		boolean inBootloader = device.inBootloader();
		if (inBootloader)
		{
			Protocol.logBlame(new Exception("Cannot start DSP uploads inBootloader!"));
		}
		// True makes each start method return before changing progress or creating an uploader.
		return inBootloader;
	}

	public void handleResponse(Response response)
	{
		byte id = response.getId();
		int length = response.getLength();
		byte[] message = response.getMessage();

		switch (id)
		{
			case Protocol.GET_COMPOSITE_FW_VERSION:
				listener.handleCompositeFirmwareVersion(ByteUtilities.toString(message, 0, length));
				break;

			case Protocol.GET_MICRO_C_FW_VERSION:
				listener.handleMicroCtrlFirmwareVersion(ByteUtilities.toString(message, 0, length));
				break;

			case Protocol.GET_DSP_FW_VERSION:
				// Both the declared length and the array must cover the two leading bytes read as
				// message[0] and message[1]; a length of 5 gives those two bytes and a 3-byte
				// string from offset 2.
				if (length < 2 || message.length < 2)
				{
					Protocol.log("Unexpected response in FirmwareUploader", response);
					break;
				}
				listener.handleDspFirmwareVersion(message[0], message[1], ByteUtilities.toString(message, 2, length - 2));
				break;

			case Protocol.GET_FPGA_FW_VERSION:
				listener.handleFpgaFirmwareVersion(ByteUtilities.toStringNT(message, 0, length));
				break;

			case Protocol.GET_HARDWARE_VERSION:
			{
				if (length < 1 || message.length < 1)
				{
					Protocol.log("Unexpected response in FirmwareUploader", response);
					break;
				}
				// Any nonzero first byte maps to "V2.0", not only 1.
				String version = (message[0] == 0) ? "V1.0" : "V2.0";
				listener.handleHardwareVersion(version);
				break;
			}
			// Known ids with nothing to report here are dropped without the unexpected-response
			// log.
			case Protocol.REBOOT_SYSTEM:
			case Protocol.GET_BATTERY_TYPE:
			case Protocol.GET_BELT_PACK_MODEL_NUMBER:
				// Ignore
				break;
				
			case Protocol.GET_BASELINE_COMPOSITE_VERSION:
				listener.handleBaselineCompositeVersion(ByteUtilities.toString(message, 0, length));
				break;

			default:
				Protocol.log("Unexpected response in FirmwareUploader", response);
		}
	}

	public void handleAck(byte ackedId)
	{
		// Ignore
	}
	
	/**
	 * Fires once: on the first newConnection after registration it removes itself and clears the
	 * handler's response listener, so later replies no longer reach handleResponse. It still
	 * reports success when the device comes back in its bootloader, only logging that case.
	 */
	private final DeviceListener PROGRESS_CLOSER = new DeviceAdapter()
	{
		public void newConnection(Device device)
		{
			if (device.inBootloader())
			{
				Protocol.log("Firmware successfully updated but device booted into bootloader.");
			}
			device.removeDeviceListener(this);
			device.getDeviceHandler().setResponseListener(null);

			firmwareFiles.clearByteCount();
			progress.setMessage(ProgressTracker.PROG_SUCCESS_UPDATED);
			progress.setFinished();
		}
	};
}
