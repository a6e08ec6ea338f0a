/*
 * Uploads one DSP firmware image to a device as a series of acknowledged frames, acting as the
 * device handler's response listener. startImageTransfer sends the start request. A ready reply
 * opens the firmware entry and sends frame 0, each matching frame ack sends the next frame from
 * FirmwareFiles, and when frames run out a completion message with the frame count and CRC goes
 * out. A one-second timer resends the last frame, and its callback shares lastFrame and lastTime
 * with the response handler under the object's lock. The listener hears the outcome through
 * handleUploadError or handleUploadComplete.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DspUploader implements ResponseListener
{
    /**
     * Value of byte 2 of the ready reply that means the device accepts the download.
     */
    private static final byte 
            RESPONSE_OK                 = 0x01;
    private DeviceHandler handler;
    private FirmwareFiles firmwareFiles;
    private FirmwareEntry entry;
    private byte deviceType;
    private byte dspIndexes;
    private FirmwareListener listener;
    /**
     * Index of the frame last sent; frame acks and the completion reply must echo it, and after
     * the last frame it holds the frame count.
     */
    private int currentIndex = 0;
    private InputStream input;
    private long crc;
    private Timer timer;
    private byte[] lastFrame = null;
    /**
     * Starts at Long.MAX_VALUE so the timer, which begins before the first frame goes out, sees a
     * negative elapsed time and resends nothing until a frame has been sent.
     */
    private long lastTime = Long.MAX_VALUE;
    
    private static final byte 
            RESULT_BAD_CHECKSUM         = 0,
            RESULT_CHECKSUM_OK          = 1,
            RESULT_OUT_OF_ORDER         = 2,
            RESULT_COMPLETE_SUCCESS     = 3;


    public DspUploader(DeviceHandler handler, 
            FirmwareFiles firmwareFiles, 
            FirmwareEntry entry,
            byte deviceType, 
            byte dspIndexes,
            FirmwareListener listener)
    {
        this.handler = handler;
        this.firmwareFiles = firmwareFiles;
        this.entry = entry;
        this.deviceType = deviceType;
        this.dspIndexes = dspIndexes;
        this.listener = listener;
    }

    public void startImageTransfer()
    {
        // Registered before the request goes out so the ready reply reaches handleResponse.
        handler.setResponseListener(this);
        handler.resetImageDownloadStatus();
        int length = entry.firmwareVersion.length();
        // Two header bytes for device type and DSP indexes, the version characters, and one byte
        // beyond them.
        byte[] message = new byte[3 + length];
        message[0] = deviceType;
        message[1] = dspIndexes;
        ByteUtilities.putStringNT(entry.firmwareVersion, message, 2, length);
        handler.startImageTransfer(message);
    }

    
    /**
     * Runs from handleResponse, so it holds this object's lock; if opening or sending fails, close
     * cancels the timer started here and the listener gets the error.
     */
    private void sendFirstFrame()
    {
        // resend the last frame if it has not been acknowledged within a second
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() 
        {
            @Override
            public void run() { checkTimeout(); }
        }, 1000, 1000);
        try {
            // Must come before getFirstDspFrame, because it sets up the reader in FirmwareFiles
            // that the frame calls read from.
            input = firmwareFiles.getFirmwareInputStream(entry.entryName);
            byte[] frame = firmwareFiles.getFirstDspFrame(deviceType, dspIndexes);
            handler.sendImageFrame(frame);
            lastTime = System.currentTimeMillis();
            lastFrame =frame;
        } 
        catch (IOException e) 
        {
            close();
            listener.handleUploadError(deviceType, e);
        }
    }


    /**
     * currentIndex advances before the fetch, so after frames 0, 1 and 2 are acked the null from
     * getNextDspFrame(3) leaves it at 3, the frame count sent on completion.
     */
    private void sendNextFrame() 
    {
        try {
            currentIndex++;
            byte[] frame = firmwareFiles.getNextDspFrame(currentIndex);
            if (frame != null)
            {
                handler.sendImageFrame(frame);
                lastTime = System.currentTimeMillis();
                lastFrame = frame;
            }
            else
            {
                sendImageComplete();
            }
        } catch (IOException e) 
        {
            close();
            listener.handleUploadError(deviceType, e);
        }
    }


    private void sendImageComplete()
    {
        // Stops resends so no stale frame follows the completion message.
        timer.cancel();
        crc = firmwareFiles.getCRC();
        // Bytes 2 to 5 hold currentIndex as a little-endian int and bytes 6 to 9 the CRC of the
        // frame bytes as an unsigned little-endian int.
        byte[] message = new byte[10];
        message[0] = deviceType;
        message[1] = dspIndexes;
        ByteUtilities.putIntLE(currentIndex, message, 2);
        ByteUtilities.putUIntLE(crc, message, 6);
        handler.sendImageComplete(message);
    }
    
    
    /**
     * Runs on the timer thread once a second and is synchronized with handleResponse, so a resend
     * cannot interleave with ack handling. Because it needs more than 1000 ms since the last send,
     * an unacked frame waits about one to two seconds before it is resent.
     */
    private synchronized void checkTimeout()
    {
        long elapsedTime = System.currentTimeMillis() - lastTime;
        if (elapsedTime > 1000)
        {
            try
            {
                Protocol.log("Resending        ", new Request(Protocol.SEND_IMAGE_FRAME, lastFrame));
                handler.sendImageFrame(lastFrame);
                lastTime = System.currentTimeMillis();
            } 
            catch (IOException e) 
            {
                close();
                listener.handleUploadError(deviceType, e);
            }
        }
    }

    /**
     * Shared teardown for errors and completion: stops resends, stops responses reaching this
     * object and closes the firmware stream; a failed close is only logged.
     */
    private void close()
    {
        timer.cancel();
        handler.setResponseListener(null);
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            Protocol.logBlame(e);
        }
    }
    
    
    @Override
    public synchronized void handleResponse(Response response) 
    {
        byte id = response.getId();
        byte[] m = response.getMessage();
        switch (id)
        {
            case (Response.START_PACKET_RDY_BP):
                boolean readyToDownload = m[2] == RESPONSE_OK;
                if (readyToDownload) sendFirstFrame();
                else 
                {
                    Protocol.log("not ready to download!");
                    handler.setResponseListener(null);
                    listener.handleUploadError(deviceType, new IOException("not ready to download"));
                }
                break;

            // Ack layout: device type at byte 0, DSP indexes at byte 1, echoed frame index as a
            // little-endian int at bytes 2 to 5.
            case Response.IMAGE_FRAME_ACK :
                byte dnDeviceType = m[0];
                byte dnDspIndexes = m[1];
                int receivedIndex = ByteUtilities.toIntLE(m, 2);
                boolean ok = dnDeviceType == deviceType &&
                        dnDspIndexes == dspIndexes &&
                        receivedIndex == currentIndex;
                // A mismatched ack sends nothing; the last frame goes out again only through the
                // timer.
                if (ok) sendNextFrame();
                else
                {
                    if (dnDeviceType != deviceType)
                    {
                        logFailure("wrong device type", response);
                    }
                    if (dnDspIndexes != dspIndexes)
                    {
                        logFailure("wrong dsp indexes", response);
                    }
                    if (receivedIndex != currentIndex)
                    {
                        logFailure("wrong index received=" 
                                + receivedIndex
                                + " current=" 
                                + currentIndex, response);
                    }
                }
                break;
                
            case Response.IMAGE_COMPLETE_ACK :
                byte dslDeviceType = m[0];
                byte dslDspIndexes = m[1];
                int endingIndex = ByteUtilities.toIntLE(m, 2);
                boolean good = dslDeviceType == deviceType &&
                        dslDspIndexes == dspIndexes &&
                        endingIndex == currentIndex;
                long ccctis = ByteUtilities.toUIntLE(m, 6);
                // Closed before the listener is told, so no resend can follow. A mismatch or a
                // non-zero ccctis is logged and reported to the listener as a failure.
                close();
                if (good && ccctis == 0) listener.handleUploadComplete(deviceType, true);
                else 
                {
                    if (!good) logFailure("completion reply mismatch", response);
                    if (ccctis != 0) logFailure("ccctis not zero", response);
                    listener.handleUploadComplete(deviceType, false);
                }
                break;
                
            case Response.IMAGE_ACK :
                // nothing to do for a plain image ack
                break;
                
            default:
                Protocol.log("Unexpected response in DspUploader", response);
        }
            
    }

    /**
     * Logs the entry's device type string with the reason; nothing from the response is included.
     */
    private void logFailure(String what, Response response)
    {
        Protocol.log(entry.deviceType + " frame transfer unsuccessful: " + what);
    }

    @Override
    public void handleAck(byte ackedId) 
    {
    }



}
