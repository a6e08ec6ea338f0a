/*
 * Sends a blank firmware image to the device frame by frame and reports the outcome to a
 * FirmwareListener. startImageTransfer announces the transfer; a positive START_IMAGE_TRANSFER
 * reply sends the first frame, and each SEND_IMAGE_FRAME reply that echoes the expected device
 * type, DSP indexes and frame index sends the next. When FirmwareFiles returns no further frame,
 * an image-complete message with the frame count and CRC is sent, and the reply to it ends the
 * transfer. A timer resends the last frame when more than a second passes without a matching
 * reply; handleResponse and checkTimeout are synchronized so they never run at once.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BlankUploader implements ResponseListener {

    private DeviceHandler handler;
    private FirmwareFiles firmwareFiles;
    private byte deviceType;
    private byte dspIndexes;
    private FirmwareListener listener;
    private int currentIndex = 0;
    private long crc;
    /**
     * A cancelled Timer cannot schedule again, so each instance can run only one transfer.
     */
    private Timer timer = new Timer();
    private byte[] lastFrame = null;
    /**
     * Long.MAX_VALUE makes the elapsed time negative, so nothing is resent until a frame has gone
     * out.
     */
    private long lastTime = Long.MAX_VALUE;
    private static final String RESENDING = "Resending   %4d ";

    private static final byte RESPONSE_OK = 1;
   
    private static final byte RESULT_BAD_CHECKSUM = 0;
    private static final byte RESULT_CHECKSUM_OK = 1;
    private static final byte RESULT_OUT_OF_ORDER = 2;
    private static final byte RESULT_COMPLETE_SUCCESS = 3;

    public BlankUploader(DeviceHandler handler, FirmwareFiles firmwareFiles, byte deviceType, byte dspIndexes, FirmwareListener listener) {
        this.handler = handler; 
        this.firmwareFiles = firmwareFiles;
        this.deviceType = deviceType;
        this.dspIndexes = dspIndexes;
        this.listener = listener;
    }

    public void startImageTransfer() {
        handler.setResponseListener(this);
        handler.resetImageDownloadStatus();
        String firmwareVersion = "0.000.0";
        int length = firmwareVersion.length();
        // Device type and DSP indexes fill bytes 0 and 1, and the version string goes in from
        // offset 2; the seven-character string gives a ten-byte message, one byte longer than the
        // string needs.
        byte[] message = new byte[3 + length];
        message[0] = deviceType;
        message[1] = dspIndexes;
        ByteUtilities.putStringNT(firmwareVersion, message, 2, length);
        handler.startImageTransfer(message);
    }

    private void sendFirstFrame() {
        // The resend check starts with the first frame and runs every second until close or
        // sendImageComplete cancels the timer.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                checkTimeout();
            }
        }, 1000, 1000);
        try {
            byte[] frame = firmwareFiles.getFirstBlankFrame(deviceType, dspIndexes);
            handler.sendImageFrame(frame);
            lastTime = System.currentTimeMillis();
            lastFrame = frame;
        } catch (IOException e) {            
            close();
            listener.handleUploadError(deviceType, e);
        }
    }

    private void sendNextFrame() {
        try {
            // The index advances before the fetch, so it names the frame in flight. Example: after
            // frames 0 to 9 are acknowledged it becomes 10, no frame is returned and 10 is sent as
            // the count in the completion message.
            currentIndex++;
            byte[] frame = firmwareFiles.getNextBlankFrame(currentIndex);
            if (frame != null) {
                handler.sendImageFrame(frame);
                lastTime = System.currentTimeMillis();
                lastFrame = frame;
            } else {
                sendImageComplete();
            }
        } catch (IOException e) {            
            close();
            listener.handleUploadError(deviceType, e);
        }
    }

    private void sendImageComplete() {
        // Stops the resend checks, because no frame reply is expected after this point.
        timer.cancel();
        lastTime = Long.MAX_VALUE;
        crc = firmwareFiles.getCRC();
        byte[] message = new byte[10];
        message[0] = deviceType;
        message[1] = dspIndexes;        
        // Bytes 2 to 5 hold the frame count and bytes 6 to 9 the CRC as an unsigned value, both
        // little-endian.
        ByteUtilities.putIntLE(currentIndex, message, 2);
        ByteUtilities.putUIntLE(crc, message, 6);
        handler.sendImageComplete(message);
    }

    private synchronized void checkTimeout() {
        long elapsedTime = System.currentTimeMillis() - lastTime;
        // The check runs once per second, so a frame is resent on the first tick after more than a
        // second has passed, that is, between one and two seconds after sending.
        if (elapsedTime > 1000) {
            try {
                // The frame's own index is read from its bytes 2 to 5 for the log line.
                String message = String.format(RESENDING, ByteUtilities.toIntLE(lastFrame, 2));
                Protocol.log(message, new Request(Protocol.SEND_IMAGE_FRAME, lastFrame));
                handler.sendImageFrame(lastFrame);
                lastTime = System.currentTimeMillis();
            } catch (IOException e) {                
                close();
                listener.handleUploadError(deviceType, e);
            }
        }
    }

    private void close() {
        // Runs before each error is reported, so the listener is told only after the timer has
        // stopped and the handler is detached.
        timer.cancel();
        lastTime = Long.MAX_VALUE;
        handler.setResponseListener(null);
    }

    @Override
    public synchronized void handleResponse(Response response) {
        byte id = response.getId();
        byte[] message = response.getMessage();
        switch (id) {
            case Protocol.GET_DSP_FW_VERSION:
            case Protocol.GET_BELT_PACK_MODEL_NUMBER:
                break;
            case Protocol.START_IMAGE_TRANSFER:
                // The device is ready when byte 2 of the reply equals 1.
                boolean readyToDownload = message[2] == RESPONSE_OK;
                if (readyToDownload) {
                    sendFirstFrame();
                } else {
                    Protocol.log("not ready to download!");
                    close();
                    listener.handleUploadError(deviceType, new IOException("not ready to download"));
                }
                break;           
            case Protocol.SEND_IMAGE_FRAME:
                int receivedIndex = ByteUtilities.toIntLE(message, 2);
                boolean ok = message[0] == deviceType
                        && message[1] == dspIndexes
                        && receivedIndex == currentIndex;
                if (ok) {
                    sendNextFrame();
                } else {
                    if (message[0] != deviceType) {
                        logFailure("wrong device type", response);
                    }
                    if (message[1] != dspIndexes) {
                        logFailure("wrong dsp indexes", response);
                    }
                    if (receivedIndex != currentIndex) {
                        logFailure("wrong index received=" + receivedIndex + " current=" + currentIndex, response);
                    }
                }
                break;
            case Protocol.SEND_IMAGE_COMPLETE:
                int endingIndex = ByteUtilities.toIntLE(message, 2);
                boolean good = message[0] == deviceType
                        && message[1] == dspIndexes
                        && endingIndex == currentIndex;
                long ccctis = 0;
                // The transfer ends here whether or not the reply matched; the match result is
                // passed to the listener as the success flag.
                close();
                if (ccctis == 0) {
                    if (!good) {
                        logFailure("completion reply does not match", response);
                    }
                    listener.handleUploadComplete((byte)-1, good);
                } else {
                    logFailure("ccctis not zero", response);
                }
                break;
            default:
                Protocol.log("Unexpected response in BlankUploader", response);
        }
    }

    private void logFailure(String what, Response response) {
        Protocol.log("Blank frame transfer unsuccessful: " + what);
    }

    @Override
    public void handleAck(byte ackedId) {
        //do nothing
    }
}
