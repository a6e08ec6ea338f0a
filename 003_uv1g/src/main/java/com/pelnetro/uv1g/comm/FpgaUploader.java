/*
 * Sends an FPGA image as numbered frames, one frame per reply, and reports to the FirmwareListener
 * as device type 2. A start request asks if the device is ready; a matching reply opens the
 * firmware stream and sends frame 0. Each reply that echoes the current index sends the next
 * frame. When no frame is left, a completion message with the frame count and CRC ends the
 * transfer. The timer thread and reply handling share lastFrame and lastTime, so checkTimeout and
 * handleResponse are synchronized.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads new firmware to the FPGA inside the RDX.
 * It also has a timeout feature; if it doesn't receive a correct
 * reply after sending a frame for one second, it resends the frame.
 */
public class FpgaUploader implements ResponseListener {
    private static final byte RESPONSE_OK = 0x01;

    private DeviceHandler handler;
    private FirmwareFiles firmwareFiles;
    private FirmwareEntry entry;

    private byte deviceType;
    private byte dspIndexes;
    private FirmwareListener listener;

    /**
     * Index of the frame last sent; once getNextFpgaFrame returns null it equals the number of
     * frames sent.
     */
    private int currentIndex = 0;
    /**
     * Kept only so close can release it.
     */
    private InputStream input;
    private long crc;

    private Timer timer;
    private byte[] lastFrame = null;
    /**
     * With this start value the elapsed time is negative, so nothing is resent before the first
     * frame goes out.
     */
    private long lastTime = Long.MAX_VALUE;

    // Constructor ////////////////////////////////////////////////////////

    public FpgaUploader(DeviceHandler handler, FirmwareFiles firmwareFiles,
            FirmwareEntry entry, FirmwareListener listener) {
        this.handler = handler;
        this.firmwareFiles = firmwareFiles;
        this.entry = entry;

        // The FPGA always uses device type 2 with index 1 in every message it builds and checks.
        deviceType = 2;
        dspIndexes = 1;

        this.listener = listener;
    }

    /**
     * Starts the upload of a new firmware image to the RDX.
     */
    public void startImageTransfer() {
        handler.setResponseListener(this);
        handler.resetImageDownloadStatus();

        int length = entry.firmwareVersion.length();
        // Type, index, version text from offset 2, and a final byte left zero; for "4.1" (length
        // 3) the message is 6 bytes.
        byte[] message = new byte[length + 3];
        message[0] = deviceType;
        message[1] = dspIndexes;
        ByteUtilities.putStringNT(entry.firmwareVersion, message, 2, length);

        handler.startImageTransfer(message);  // producing this request to ask the device if it is ready to download
    }

    private void sendFirstFrame() {
        timer = new Timer();
        // The timer starts before the first frame; it first checks after one second and then every
        // second until cancelled.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkTimeout();
            }
        }, 1000, 1000);

        try {
            input = firmwareFiles.getFirmwareInputStream(entry.entryName);  // opens the stream

            byte[] frame = firmwareFiles.getFirstFpgaFrame();  // reads the frame
            handler.sendImageFrame(frame);  // writes the frame to the device
            lastTime = System.currentTimeMillis();
            lastFrame = frame;

        } catch (IOException e) {
            close();
            listener.handleUploadError(deviceType, e);
        }
    }

    private void sendNextFrame() {
        try {
            // The index is advanced before the read so it names the frame about to be sent; after
            // frame 0 the next read asks for frame 1.
            currentIndex++;

            byte[] frame = firmwareFiles.getNextFpgaFrame(currentIndex);
            if (frame != null) {
                handler.sendImageFrame(frame);
                lastTime = System.currentTimeMillis();
                lastFrame = frame;

            } else {  // the previous frame was the last one
                // currentIndex now holds the frame count, e.g. 5 after frames 0 to 4, and that
                // count goes into the completion message.
                sendImageComplete();  // done
            }

        } catch (IOException e) {
            close();
            listener.handleUploadError(deviceType, e);
        }
    }

    private static final byte RESULT_BAD_CHECKSUM = 0;
    private static final byte RESULT_CHECKSUM_OK = 1;
    private static final byte RESULT_OUT_OF_ORDER = 2;
    private static final byte RESULT_COMPLETE_SUCCESS = 3;

    private void sendImageComplete() {
        // Cancelled first, so the last frame is not resent while the completion reply is awaited.
        timer.cancel();
        crc = firmwareFiles.getCRC();

        byte[] message = new byte[10];
        message[0] = deviceType;
        message[1] = dspIndexes;
        // Bytes 2 to 5 hold the frame count and bytes 6 to 9 the CRC, both little-endian, in a
        // 10-byte message.
        ByteUtilities.putIntLE(currentIndex, message, 2);
        ByteUtilities.putUIntLE(crc, message, 6);

        handler.sendImageComplete(message);
    }

    // if the device didn't respond within 1 second
    private synchronized void checkTimeout() {
        long time = System.currentTimeMillis();
        long elapsedTime = time - lastTime;
        if (elapsedTime > 1000) {
            try {
                Protocol.log("Resending        ", new Request(Protocol.SEND_IMAGE_FRAME, lastFrame));
                handler.sendImageFrame(lastFrame);
                // A resend refreshes the timestamp but leaves currentIndex alone, so the device's
                // reply to the resent frame is checked like the first one.
                lastTime = System.currentTimeMillis();
            } catch (IOException e) {
                close();
                listener.handleUploadError(deviceType, e);
            }
        }
    }

    private void close() {
        // Calls timer.cancel() without a null check, so it must only run after sendFirstFrame has
        // created the timer.
        timer.cancel();
        handler.setResponseListener(null);

        try {
            if(input != null)
                input.close();
        } catch(IOException e) {
            Protocol.logBlame(e);
        }
    }

    @Override
    public synchronized void handleResponse(Response response) {
        byte id = response.getId();
        byte[] message = response.getMessage();

        switch (id) {
            case Protocol.START_IMAGE_TRANSFER:
                // Ready means the reply names this device type and its byte 2 equals RESPONSE_OK.
                boolean readyToDownload = (message[0] == deviceType)
                    && (message[2] == RESPONSE_OK);
                // A not-ready reply ends the transfer as an error. The timer has not started yet, so
                // nothing was sent.
                if(readyToDownload) {
                    sendFirstFrame();
                } else {
                    Protocol.log("not ready to download!");
                    handler.setResponseListener(null);
                    listener.handleUploadError(deviceType, new IOException("not ready to download"));
                }
                break;

            case Protocol.SEND_IMAGE_FRAME:
                // The echoed frame index is read as a little-endian int from offset 2.
                int receivedIndex = ByteUtilities.toIntLE(message, 2);
                boolean ok = (message[0] == deviceType)
                    && (receivedIndex == currentIndex);
                // A mismatch only logs and sends nothing, so the timer resends the last frame
                // after one second.
                if (ok)
                    sendNextFrame();
                else {
                    if (message[0] != deviceType)
                        logFailure("wrong device type", response);
                    if (message[1] != dspIndexes)
                        logFailure("wrong dsp indexes", response);
                    if (receivedIndex != currentIndex)
                        logFailure("wrong index received=" + receivedIndex + " current=" + currentIndex, response);
                }
                break;

            case Protocol.SEND_IMAGE_COMPLETE:
                int endingIndex = ByteUtilities.toIntLE(message, 2);
                boolean good = (message[0] == deviceType)
                    && (message[1] == dspIndexes) && (endingIndex == currentIndex);
                long ccctis = ByteUtilities.toUIntLE(message, 6);
                // The transfer is closed whatever the reply holds. Success is reported only when
                // the reply matches and the value at offset 6 is zero; otherwise failure is reported.
                close();
                if (good && ccctis == 0) {
                    listener.handleUploadComplete(deviceType, true);
                } else {
                    logFailure(good ? "ccctis not zero" : "completion reply mismatch", response);
                    listener.handleUploadComplete(deviceType, false);
                }
                break;

            case Protocol.GET_DSP_FW_VERSION:
                // Ignored here so it is not logged as unexpected.
                break;

            default:
                Protocol.log("Unexpected response in FpgaUploader", response);
        }
    }

    private void logFailure(String what, Response response) {
        Protocol.log(entry.deviceType + " frame transfer unsuccessful: " + what);
    }

    @Override
    public void handleAck(byte ackedId) {
    }

}
