/*
 * Runs a device firmware update: it reads component versions, sends a composite version message,
 * gives each component image to its own uploader, and finally reboots the device. Callers set the
 * progress dialog, flashing label and composite version first, then call initializeUpload, then
 * the upload method for each component, and end with finalizeUpload or rebootAfterFailure. Each
 * step fetches the device's current DeviceHandler. The handler's response listener is either this
 * object or the uploader just created, so replies go to one place at a time. The listener field is
 * shared by every step, and each upload call replaces it.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.ProgressDialog;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceAdapter;
import com.pelnetro.uv1g.model.DeviceListener;
import com.pelnetro.uv1g.widget.FlashingLabel;

public class FirmwareUploader implements ResponseListener {
    private static final byte FW_PROG_SUCCESS = 0;
    private static final byte DOWNLOAD_FAILURE = 0;
    private static final byte DOWNLOAD_SUCCESS = 1;

    /**
     * Defaults that the constructor always overwrites; these values become the index argument of
     * the transmitter and receiver DspUploaders.
     */
    private byte txIndexes = 0x03;
    private byte rxIndexes = 0x3f;
    /**
     * Index argument for the audio and intercom uploads, which get no per-instance value.
     */
    private static final byte ONE_INDEX = 0x01;

    private Device device;
    private ProgressDialog progress;
    private FlashingLabel flasher;
    private DeviceHandler deviceHandler;
    private FirmwareListener listener;

    private FirmwareFiles firmwareFiles;
    /**
     * Read by component position: 0 microcontroller, 1 FPGA, 2 transmitters, 3 receivers, 4 audio,
     * 5 intercom; the array must hold at least the entries the chosen upload methods read.
     */
    private FirmwareEntry[] firmwareEntries;

    /**
     * createVersionMessage reads its length, so setCompositeVersion must run before
     * initializeUpload or finalizeUpload, or a NullPointerException follows.
     */
    private String compositeVersion;

    public FirmwareUploader(Device device, byte txIndexes, byte rxIndexes) {
        this.device = device;
        this.txIndexes = txIndexes;
        this.rxIndexes = rxIndexes;
    }

    public void setProgressDialog(ProgressDialog progress) {
        this.progress = progress;
    }

    public void setFlashingLabel(FlashingLabel flasher) {
        this.flasher = flasher;
    }

    /**
     * Retrieves the version of all programmable components.
     */
    public void requestFirmwareVersions(FirmwareListener listener) {
        // Kept because the version replies arrive later, one by one, through handleResponse.
        this.listener = listener;

        deviceHandler = device.getDeviceHandler();
        // Routes the replies with ids 2, 3, 5, 7 and 103 to handleResponse, which forwards them to
        // the listener.
        deviceHandler.setResponseListener(this);

        deviceHandler.requestHardwareVersion();

        // In the bootloader only the hardware version is asked of the device; every other version
        // is reported at once as Unknown, so the listener gets the same set of callbacks either
        // way.
        if (!device.inBootloader()) {
            deviceHandler.requestCompositeFirmwareVersion();
            deviceHandler.requestMicroCtrlFirmwareVersion();
            deviceHandler.requestFpgaFirmwareVersion();
            deviceHandler.requestDspFirmwareVersion((byte) 0, (byte) 0);
            deviceHandler.requestDspFirmwareVersion((byte) 1, (byte) 0);
            deviceHandler.requestDspFirmwareVersion((byte) 2, (byte) 0);
            deviceHandler.requestDspFirmwareVersion((byte) 3, (byte) 0);
        } else {
            String state = "Unknown";
            listener.handleCompositeFirmwareVersion(state);
            listener.handleMicroCtrlFirmwareVersion(state);
            listener.handleFpgaFirmwareVersion(state);
            listener.handleDspFirmwareVersion((byte) 0, (byte) 0, state);
            listener.handleDspFirmwareVersion((byte) 1, (byte) 0, state);
            listener.handleDspFirmwareVersion((byte) 2, (byte) 0, state);
            listener.handleDspFirmwareVersion((byte) 3, (byte) 0, state);
        }
    }

    /**
    * The caller does not need to call DeviceHandler.setResponseListener().
    */
    public void initializeUpload(FirmwareFiles firmwareFiles, FirmwareEntry[] firmwareEntries) {
        this.firmwareFiles = firmwareFiles;
        this.firmwareEntries = firmwareEntries;

        deviceHandler = device.getDeviceHandler();
        deviceHandler.setResponseListener(this);

        // The composite version goes out flagged as current before any component is sent.
        deviceHandler.setCompositeVersion(createVersionMessage(true));
    }

    // finished uploading stuff
    public void finalizeUpload() {
        // The listener is warned first so that the disconnect caused by the reboot is expected.
        listener.expectReboot();

        firmwareFiles.clearByteCount();
        progress.setProgress(0);
        progress.setMessage(ProgressDialog.PROG_REBOOTING);

        deviceHandler.resetImageDownloadStatus();
        // After the download status is reset, the same composite version is sent again, this time
        // with the flag false.
        deviceHandler.setCompositeVersion(createVersionMessage(false));

        // The closer is added before the reboot request so it is already registered when the
        // device reconnects.
        device.addDeviceListener(PROGRESS_CLOSER);
        deviceHandler.requestRebootSystem((byte) 1);
    }

    // an error occurred
    public void rebootAfterFailure() {
        listener.expectReboot();

        firmwareFiles.clearByteCount();
        progress.setProgress(0);
        progress.setMessage(ProgressDialog.PROG_REBOOTING_FAILURE);

        // No closer is registered on this path, so the dialog keeps the failure message after the
        // device returns.
        deviceHandler.requestRebootSystem((byte) 1);
    }

    public void uploadMicrocontroller(FirmwareListener listener) {
        this.listener = listener;
        this.startMicrocontrollerUpload();
    }

    public void uploadTransmitters(FirmwareListener listener) {
        this.listener = listener;
        this.startTransmittersUpload();
    }

    public void uploadReceivers(FirmwareListener listener) {
        this.listener = listener;
        this.startReceiversUpload();
    }

    public void uploadFpga(FirmwareListener listener) {
        this.listener = listener;
        this.startFpgaUpload();
    }

    public void uploadAudio(FirmwareListener listener) {
        this.listener = listener;
        this.startAudioUpload();
    }

    public void uploadIcom(FirmwareListener listener) {
        this.listener = listener;
        this.startIcomUpload();
    }

    public void setCompositeVersion(String compositeVersion) {
        this.compositeVersion = compositeVersion;
    }

    /**
     * The layout is one flag byte, the version text from offset 1, and one spare byte left zero by
     * the new array; for "1.2" (length 3) the message is 5 bytes: flag, '1', '.', '2', 0.
     */
    private byte[] createVersionMessage(boolean current) {
        int length = compositeVersion.length();
        byte[] message = new byte[length + 2];
        message[0] = ByteUtilities.toByte(current);  // true if current, false if old
        ByteUtilities.putStringNT(compositeVersion, message, 1, length);

        return message;
    }

    private void startMicrocontrollerUpload() {
        firmwareFiles.clearByteCount();

        // Outside the bootloader the device is only rebooted into it and nothing is sent;
        // continueMicrocontrollerUpload is reached only from this branch, so the transfer needs
        // this method called again after that reboot.
        if (device.inBootloader()) {
            // Boot states 0 and 1 log and return without uploading; 2 to 5 and any other value go
            // on to the transfer.
            switch (device.getBootState()) {
                case 0:
                    Protocol.log("In Bootloader: App Firmware Executing");
                    return;
                case 1:
                    Protocol.log("In Bootloader: No Download Requested");
                    return;
                case 2:
                    Protocol.log("In Bootloader: Download Requested");
                    break;
                case 3:
                    Protocol.log("In Bootloader: Download In Progress");
                    break;
                case 4:
                    Protocol.log("In Bootloader: Download Interrupted");
                    break;
                case 5:
                    Protocol.log("In Bootloader: Download Invalid");
                    break;
                default:
                    break;
            }

            continueMicrocontrollerUpload();
        } else {
            deviceHandler = device.getDeviceHandler();
            deviceHandler.setResponseListener(this);

            listener.expectReboot();

            progress.setMessage(ProgressDialog.PROG_REBOOT_BOOTLOADER);
            // Replies during the reboot request come here, because the handler was refreshed and
            // pointed at this object just above.
            deviceHandler.requestRebootSystem((byte) 2);
        }
    }

    private void continueMicrocontrollerUpload() {
        FirmwareEntry entry = firmwareEntries[0];

        // The progress bar is scaled to the image size in the entry.
        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_MICRO);

        deviceHandler = device.getDeviceHandler();
        // MicroUploader sets itself as the response listener, replacing this object, and reports
        // completion or errors straight to the listener.
        MicroUploader microUploader = new MicroUploader(
            deviceHandler, firmwareFiles, entry, listener);
        microUploader.startFirmwareTransfer();
    }

    /**
     * Refuses in the bootloader; otherwise hands entry 2 to a DspUploader with device type 0 and
     * txIndexes.
     */
    private void startTransmittersUpload() {
        if(inBootloader())
            return;

        FirmwareEntry entry = firmwareEntries[2];

        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_TX);

        deviceHandler = device.getDeviceHandler();
        DspUploader txUploader = new DspUploader(
            deviceHandler, firmwareFiles, entry, (byte) 0, txIndexes, listener);
        txUploader.startImageTransfer();
    }

    /**
     * Same steps as the transmitters, with entry 3, device type 1 and rxIndexes.
     */
    private void startReceiversUpload() {
        if(inBootloader())
            return;

        FirmwareEntry entry = firmwareEntries[3];

        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_RX);

        deviceHandler = device.getDeviceHandler();
        DspUploader rxUploader = new DspUploader(
            deviceHandler, firmwareFiles, entry, (byte) 1, rxIndexes, listener);
        rxUploader.startImageTransfer();
    }

    /**
     * The FPGA uses its own FpgaUploader, which reports itself as device type 2.
     */
    private void startFpgaUpload() {
        if (inBootloader())
            return;

        FirmwareEntry entry = firmwareEntries[1];

        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_FPGA);

        deviceHandler = device.getDeviceHandler();
        FpgaUploader fpgaUploader = new FpgaUploader(
            deviceHandler, firmwareFiles, entry, listener);
        fpgaUploader.startImageTransfer();
    }

    /**
     * Entry 4 goes to a DspUploader as device type 3 with ONE_INDEX.
     */
    private void startAudioUpload() {
        if (inBootloader())
            return;

        FirmwareEntry entry = firmwareEntries[4];

        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_AUDIO);

        deviceHandler = device.getDeviceHandler();
        DspUploader audioUploader = new DspUploader(
            deviceHandler, firmwareFiles, entry, (byte) 3, ONE_INDEX, listener);
        audioUploader.startImageTransfer();
    }

    /**
     * Entry 5 goes to a DspUploader as device type 4 with ONE_INDEX.
     */
    private void startIcomUpload() {
        if (inBootloader())
            return;

        FirmwareEntry entry = firmwareEntries[5];

        progress.setMaximum(entry.size);
        progress.setMessage(ProgressDialog.PROG_XFER_INTERCOM);

        deviceHandler = device.getDeviceHandler();
        DspUploader icomUploader = new DspUploader(
            deviceHandler, firmwareFiles, entry, (byte) 4, ONE_INDEX, listener);
        icomUploader.startImageTransfer();
    }

    /**
     * When this is true it logs a stack trace through logBlame, and the calling start method
     * returns before creating an uploader.
     */
    private boolean inBootloader() {
        boolean inBootloader = device.inBootloader();
        if (inBootloader) {
            Protocol.logBlame(new Exception("Cannot start DSP uploads inBootloader!"));
        }

        return inBootloader;
    }

    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        int length = response.getLength();
        byte[] message = response.getMessage();

        switch (id) {
            case 2:
                listener.handleCompositeFirmwareVersion(
                    ByteUtilities.toString(message, 0, length));
                break;

            case 3:
                listener.handleMicroCtrlFirmwareVersion(
                    ByteUtilities.toString(message, 0, length));
                break;

            case 5:
                // DSP version replies start with two bytes passed as the first two callback
                // arguments; the text begins at offset 2, so its length is two less, e.g. length 8
                // yields 6 characters.
                listener.handleDspFirmwareVersion(message[0], message[1],
                    ByteUtilities.toString(message, 2, length - 2));
                break;

            case 7:
                // Unlike the other versions, the FPGA text is read with toStringNT.
                listener.handleFpgaFirmwareVersion(
                    ByteUtilities.toStringNT(message, 0, length));
                break;

            case 103:
                // Only a zero first byte maps to V1.0; any other value is reported as V2.0.
                String hardware = (message[0] == 0) ? "V1.0" : "V2.0";
                listener.handleHardwareVersion(hardware);
                break;

            // These ids are dropped on purpose so they do not reach the unexpected-response log.
            case 26:
            case 96:
            case 104:
                // ignored
                break;

            default:
                Protocol.log("Unexpected response in FirmwareUploader", response);
        }
    }

    @Override
    public void handleAck(byte ackedId) {
    }

    /**
     * A one-shot listener: on the first new connection after finalizeUpload it removes itself,
     * detaches the new handler's response listener and shows the success message. The flashing
     * label must have been set, or stop() throws a NullPointerException.
     */
    private final DeviceListener PROGRESS_CLOSER = new DeviceAdapter() {

        @Override
        public void newConnection(Device device) {
            device.removeDeviceListener(this);

            device.getDeviceHandler().setResponseListener(null);

            // finish up
            firmwareFiles.clearByteCount();

            progress.setMessage(ProgressDialog.PROG_SUCCESS_UPDATED);
            progress.clearCursor();
            flasher.stop();
        }
    };

}
