/*
 * Declares the sink for firmware-upload progress: status keys given to setMessage, a scale set
 * with setMaximum and advanced with setProgress, and completion through setFinished.
 */
package com.pelnetro.uv1g.comm;

public interface ProgressTracker
{
	/**
	 * Each message constant's value equals its own name.
	 */
	public static final String PROG_INTERRUPTED = "PROG_INTERRUPTED";

	public static final String PROG_ATTEMPT_RESTART = "PROG_ATTEMPT_RESTART";

	public static final String PROG_ATTEMPT_REBOOT = "PROG_ATTEMPT_REBOOT";

	public static final String PROG_POWERING_UP = "PROG_POWERING_UP";
	
	public static final String PROG_REBOOTING = "PROG_REBOOTING";
	
	public static final String PROG_REBOOTING_FAILURE = "PROG_REBOOTING_FAILURE";
	
	public static final String PROG_REBOOT_BOOTLOADER = "PROG_REBOOT_BOOTLOADER";
	
	public static final String PROG_XFER_MICRO = "PROG_XFER_MICRO";
	
	public static final String PROG_XFER_TX = "PROG_XFER_TX";
	
	public static final String PROG_XFER_RX = "PROG_XFER_RX";
	
	public static final String PROG_XFER_FPGA = "PROG_XFER_FPGA";

	public static final String PROG_XFER_AUDIO = "PROG_XFER_AUDIO";
	
	public static final String PROG_XFER_INTERCOM = "PROG_XFER_INTERCOM";
	
	public static final String PROG_XFER_BLANK = "PROG_XFER_BLANK";
	
	
	public static final String PROG_SUCCESS_UPDATED = "PROG_SUCCESS_UPDATED";

	void show();
	void setMessage(Object string);
	/**
	 * FirmwareUploader passes the size of the entry being sent, or a fixed total for blank
	 * uploads.
	 */
	void setMaximum(int totalSize);
	void setProgress(int totalBytesSent);
	/**
	 * FirmwareUploader calls this only after the device reconnects following a successful upload's
	 * reboot.
	 */
	void setFinished();
	void close();
}
