/*
 * Drives a microcontroller update record by record and reports to the FirmwareListener as device
 * type 5. A start request asks whether the device will accept a download. On a yes, sendFirstFrame
 * opens the firmware stream, starts the timer and sends record 0. After that, each checksum-ok
 * reply that echoes currentIndex makes sendNextFrame send the next record. If the data records add
 * up to a multiple of 256 bytes when the end-of-file record comes, a one-byte padding record goes
 * first and the end record is renumbered after it. The upload ends when the device reports
 * complete success.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads new firmware to the microcontroller in the RDX.  One
 * record is sent at a time; the next record is sent only after the
 * device has acknowledged the previous one.  If no reply arrives
 * within one second, the last record is resent.
 */
public class MicroUploader implements ResponseListener {
    private DeviceHandler handler;
    private FirmwareFiles firmwareFiles;
    private FirmwareEntry entry;
    private FirmwareListener listener;

    private int currentIndex = 0;
    private InputStream input;

    private Timer timer;
    private byte[] lastFrame = null;
    private long lastTime = Long.MAX_VALUE;

    public MicroUploader(DeviceHandler handler, FirmwareFiles firmwareFiles,
            FirmwareEntry entry, FirmwareListener listener) {
        this.handler = handler;
        this.firmwareFiles = firmwareFiles;
        this.entry = entry;
        this.listener = listener;
    }

    /**
     * Starts the upload of a new firmware image to the RDX.
     */
    public void startFirmwareTransfer() {
        handler.setResponseListener(this);
        handler.startFirmwareTransfer();
    }

    private synchronized void sendFirstFrame() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkTimeout();
            }
        }, 1000, 1000);

        try {
            input = firmwareFiles.getFirmwareInputStream(entry.entryName);  // open the stream to the data file

            byte[] frame = firmwareFiles.getFirstMicroFrame();
            handler.sendFirmwareRecord(frame);  // Sending the firmware down to the RDX
            lastTime = System.currentTimeMillis();
            lastFrame = frame;
        } catch (IOException e) {
            close();
            listener.handleUploadError((byte) 5, e);
        }
    }

    /**
     * Running total of the length bytes of the data records sent, tested when the end record
     * appears.
     */
    private int dataByteCount = 0;
    // padding record sent before end-of-file when the data ends on a 256-byte boundary
    private byte[] dummy = null;

    private synchronized void sendNextFrame() {
        // Once padding has been sent, the end record is already out, so later checksum-ok replies
        // send nothing and only the completion result or a timeout resend follows.
        if(dummy != null)
            return;

        try {
            currentIndex++;
            byte[] frame = firmwareFiles.getNextMicroFrame(currentIndex);
            // Record layout, as built below: a 4-byte little-endian index at 0, the data length at
            // 4, a 16-bit big-endian address at 5, the record type at 7, then data and a
            // checksum.
            if(frame[7] == 0) {  // data record
                dataByteCount += frame[4];
            } else if(frame[7] == 1) {  // end-of-file record
                // Zero data bytes also count as a multiple of 256 here.
                if(dataByteCount % 256 == 0) {
                    dummy = new byte[10];
                    ByteUtilities.putIntLE(currentIndex, dummy, 0);
                    dummy[4] = 0x01;

                    // The padding address follows the previous record: address 0x1FF0 with length
                    // 0x10 gives 0x2000.
                    int addr = ByteUtilities.toUShort(lastFrame, 5) + ByteUtilities.toUInt(lastFrame[4]);
                    ByteUtilities.putUShort(addr, dummy, 5);
                    dummy[7] = 0;
                    dummy[8] = 0;

                    // Type and data are zero, so only length and address enter the sum; for 0x2000
                    // the sum is 1+0x20+0 = 0x21, and complement plus one gives 0xDF.
                    int checksum = dummy[4] + ByteUtilities.toUInt(dummy[5]) + ByteUtilities.toUInt(dummy[6]);
                    checksum %= 256;
                    checksum = (~checksum) & 0xff;
                    // If the sum is a multiple of 256, this is 0xFF+1 = 0x100, and the cast wraps
                    // it to 0.
                    dummy[9] = (byte) (checksum + 1);

                    handler.sendFirmwareRecord(dummy);

                    // A 50 ms pause separates the padding record from the end record; an interrupt
                    // only cuts the pause short.
                    try{Thread.sleep(50);}catch(InterruptedException e){}

                    // The padding took currentIndex, so the end record is renumbered one higher to
                    // keep the indexes consecutive.
                    ByteUtilities.putIntLE(currentIndex + 1, frame, 0);
                }
            }

            handler.sendFirmwareRecord(frame);
            lastTime = System.currentTimeMillis();
            // The end record becomes lastFrame, so a timeout resends it, not the padding.
            lastFrame = frame;
        } catch (IOException e) {
            close();
            listener.handleUploadError((byte) 5, e);
        }
    }

    // if the device didn't respond within 1 second
    private synchronized void checkTimeout() {
        long time = System.currentTimeMillis();
        long elapsedTime = time - lastTime;
        if (elapsedTime > 1000) {
            try {
                Protocol.log("Resending        ", new Request(Protocol.SEND_FIRMWARE_RECORD, lastFrame));
                handler.sendFirmwareRecord(lastFrame);
            } catch (IOException e) {
                close();
                listener.handleUploadError((byte) 5, e);
            }
            // The timestamp is reset even after a failed resend, so checks keep one second apart.
            lastTime = System.currentTimeMillis();
        }
    }

    private void close() {
        timer.cancel();
        handler.setResponseListener(null);

        try {
            if(input != null)
                input.close();
        } catch(IOException e) {
            Protocol.logBlame(e);
        }
    }

    private static final byte RESULT_BAD_CHECKSUM = 0;
    private static final byte RESULT_CHECKSUM_OK = 1;
    private static final byte RESULT_OUT_OF_ORDER = 2;
    private static final byte RESULT_COMPLETE_SUCCESS = 3;

    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        byte[] message = response.getMessage();

        switch (id) {
            case Protocol.START_FIRMWARE_TRANSFER:
                boolean readyToDownload = ByteUtilities.toBool(message[0]);
                if(readyToDownload) {
                    sendFirstFrame();
                } else {
                    Protocol.log("not ready to download!");
                    handler.setResponseListener(null);
                    listener.handleUploadError((byte) 5, new IOException("not ready to download"));
                }
                break;

            case Protocol.SEND_FIRMWARE_RECORD:
                // The reply carries its result code at offset 4 and the echoed index,
                // little-endian, at offsets 0 to 3.
                byte result = message[4];
                switch(result) {
                    // Bad checksum and out-of-order results only log; the timer then resends the
                    // last record.
                    case RESULT_BAD_CHECKSUM:
                        logFailure("bad checksum", response);
                        break;

                    case RESULT_CHECKSUM_OK:
                        int receivedIndex = ByteUtilities.toIntLE(message, 0);
                        if(receivedIndex == currentIndex) {
                            sendNextFrame();
                        } else {
                            logFailure("wrong index received=" + receivedIndex + " current=" + currentIndex, response);
                        }
                        break;

                    case RESULT_OUT_OF_ORDER:
                        logFailure("record out of order", response);
                        break;

                    case RESULT_COMPLETE_SUCCESS:
                        // Complete success closes the stream and timer and warns of a reboot
                        // before reporting.
                        close();
                        listener.expectReboot();
                        listener.handleUploadComplete((byte) 5, true);
                        break;
                    default:
                        logFailure("unrecognized result code: " + result, response);
                        break;
                }
                break;

            default:
                // Other reply ids are ignored without logging.
                break;
        }
    }

    private void logFailure(String what, Response response) {
        Protocol.log("Microcontroller frame transfer unsuccessful: " + what);
    }

    @Override
    public void handleAck(byte ackedId) {
    }

}
