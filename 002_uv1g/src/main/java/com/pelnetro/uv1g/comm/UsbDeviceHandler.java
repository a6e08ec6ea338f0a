/*
 * Talks to a USB device over one claimed interface, with an output pipe for requests and acks and
 * an input pipe read by repeated asynchronous submissions. The constructor opens both pipes and
 * posts the first read. Each incoming data event becomes a Response, which is acknowledged unless
 * it is itself an ack. It then goes to the ack, status or response handlers of DeviceHandler, and
 * a new read is posted. Reading stops after a reboot message or a firmware record whose flag is 3.
 * closeConnections removes the listener, then closes the pipes, then releases the interface.
 */
package com.pelnetro.uv1g.comm;

import java.io.IOException;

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

public class UsbDeviceHandler extends DeviceHandler implements UsbPipeListener {

    private UsbDevice device;
    private UsbInterface inyerface;
    private UsbPipe outPipe, inPipe;
    /**
     * Reused for every read submitted on the input pipe, sized for 64-byte transfers.
     */
    private byte[] inBuffer = new byte[64];

    public UsbDeviceHandler(UsbDevice device) throws UsbException {
        this.device = device;

        UsbConfiguration configuration = device.getActiveUsbConfiguration();
        inyerface = configuration.getUsbInterface((byte) 0);
        inyerface.claim();
        UsbEndpoint outEndpoint = inyerface.getUsbEndpoint((byte) 2);
        // 0x82 is endpoint number 2 with the IN direction bit set, the input partner of endpoint
        // 2.
        UsbEndpoint inEndpoint = inyerface.getUsbEndpoint((byte) 0x82);
        // Wrapped as a synchronized pipe because both sendRequest and the acks sent from
        // dataEventOccurred submit on it.
        outPipe = UsbUtil.synchronizedUsbPipe(outEndpoint.getUsbPipe());
        inPipe = inEndpoint.getUsbPipe();
        try {
            inPipe.open();
            outPipe.open();
            inPipe.addUsbPipeListener(this);
            // Posts the first read; without it no data event would ever fire.
            listen();
        } catch (UsbException e) {
            // A failed open leaves no handler to close, so the pipes and the interface are
            // released here.
            if (inPipe.isOpen()) inPipe.close();
            if (outPipe.isOpen()) outPipe.close();
            inyerface.release();
            throw e;
        }
    }

    @Override
    public String getSerialNumber(){
        try {
            return device.getSerialNumberString().trim();
        }catch (Exception e) { Protocol.logBlame(e); }
        // Any failure reading the serial number yields an empty string instead of an exception.
        return "";
    }

    @Override
    public boolean isConnected(){
        // All four checks must hold; a pipe that is open but inactive counts as disconnected.
        return inPipe.isActive() && inPipe.isOpen() && outPipe.isActive() && outPipe.isOpen();
    }

    @Override
    public void closeConnections() {
        relockMessages();
        // The listener is removed before the pipes are aborted, so aborted reads do not reach
        // errorEventOccurred or dataEventOccurred and trigger a new read.
        inPipe.removeUsbPipeListener(this);
        if(statusListener != null) statusListener.setOffline();
        if(inPipe.isActive() && inPipe.isOpen()) {
            try {
                // A disconnect here returns at once and skips the out pipe and the interface
                // release; other failures are logged and teardown goes on.
                inPipe.abortAllSubmissions();
                inPipe.close();
            } catch (UsbDisconnectedException ude) { Protocol.logError(ude); return;
            } catch (Exception e) { Protocol.logBlame(e);}
        }
        if(outPipe.isActive() && outPipe.isOpen()) {
            try {
                outPipe.abortAllSubmissions();
                outPipe.close();
            } catch (UsbDisconnectedException ude) { Protocol.logError(ude); return;
            } catch (Exception e) { Protocol.logBlame(e);}
        }
        if(inyerface.isActive() && inyerface.isClaimed()) {
            try {
                inyerface.release();
            } catch (UsbDisconnectedException ude) {
                Protocol.logError(ude);
            } catch (UsbException ue) {
                Protocol.logError(ue);
            }
        }
    }

    @Override
    public boolean handlesDevice(Object dev){
        return device == dev;
    }

    @Override
    public Object getDevice(){
        return device;
    }

    public void dataEventOccurred(UsbPipeDataEvent event){
        //process the response depending on whether it is an ACK, a status message or a regular response
        Response response = new Response(event.getData());
        byte id = response.getId();
        switch(id){
            // An id of -1 marks an ack from the device; the first message byte names the request
            // being acknowledged.
            case -1:
                if(logAcks) Protocol.log("Receive ACK      ", response);
                handleAck(response.getMessage()[0]);
                break;
            case Protocol.SEND_FIRMWARE_RECORD:
                sendAck(id);
                // Byte 4 of the message holds the flag tested after the response is handled;
                // returning there skips the re-listen below.
                byte successFlag = response.getMessage()[4];
                handleResponse(response);
                //no further listening once this flag is 3
                if( successFlag == 3 ) return;
                break;
            case Protocol.GET_BATTERY_TYPE:
                sendAck(id);
                // Battery type goes to both the status and the response paths, unlike the status
                // ids below, which reach only handleStatus.
                handleStatus(response);
                handleResponse(response);
                break;
            case Protocol.RES_RF_MODULES_LOCK_STATUS:
            case Protocol.SYNTHESIZER_LOCK_STATUS:
            case Protocol.RSSI_STATUS:
            case Protocol.BELT_PACK_BATTERY_STATUS:
            case Protocol.GET_BATTERY_INFO_REPORT:
            case Protocol.GET_ANTENNA_SWITCH_POSITION:
                sendAck(id);
                handleStatus(response);
                break;
            case Protocol.REBOOT_SYSTEM:
                sendAck(id);
                handleResponse(response);
                //no further listening after this message
                return;
            default:
                sendAck(id);
                handleResponse(response);
                break;
        }

        try {
            // Each handled event posts one new read, so reads follow one after another rather than
            // piling up.
            listen();
        } catch (UsbDisconnectedException e) {
            Protocol.logError(e);
        } catch (UsbException e) {
            Protocol.logBlame(e);
        }
    }

    public void errorEventOccurred(UsbPipeErrorEvent event) {
        String message = event.getUsbException().getMessage();
        Protocol.log(message);
        // Only errors whose message starts with "USB error 9" restart reading, after pending
        // submissions are aborted; any other error is just logged and no new read is posted.
        if(inPipe.isActive() && inPipe.isOpen() && message.startsWith("USB error 9")) {
            inPipe.abortAllSubmissions();
            try {
                listen();
            } catch (UsbDisconnectedException e) {
              Protocol.logError(e);
            } catch (UsbException e2) {
                Protocol.logBlame(e2);
            }
        }
    }

    private void listen() throws UsbException {
        inPipe.asyncSubmit(inBuffer);
    }

    @Override
    public void sendRequest(Request request){
        try{
            // Disconnects are logged and dropped here, while sendInsuredRequest rethrows them as
            // IOException so its caller sees the failure.
            sendUninsuredRequest(request);
        }catch (UsbDisconnectedException e) {
            Protocol.logError(e);
        }
    }

    @Override
    public void sendInsuredRequest(Request request) throws IOException {
        try{
            sendUninsuredRequest(request);
        } catch (UsbDisconnectedException e) {
            throw new IOException("Send Request Failed: "+e.getClass().getSimpleName(), e);
        }
    }

    private void sendUninsuredRequest(Request request){
        try {
            switch (request.getId()){
                // Image frames and firmware records are logged only when logTransfers is set;
                // every other request is always logged.
                case Protocol.SEND_IMAGE_FRAME:
                case Protocol.SEND_FIRMWARE_RECORD:
                    if(logTransfers) Protocol.log("Sending request  ", request);
                    break;
                default:
                    Protocol.log("Sending request  ", request);
                    break;
            }

            // Submission is asynchronous, so returning means the data was queued, not delivered; a
            // UsbException is logged, not thrown.
            outPipe.asyncSubmit(request.getData());
        } catch (UsbException e) {
            Protocol.logBlame(e);
        }
    }

    private void sendAck(byte messageId){
        //these ids are never acked
        if(messageId == -1) return;
        if(messageId == -2) return;
        byte[] ackMessage = createAckMessage(messageId);
        try {
            outPipe.asyncSubmit(ackMessage);
        } catch (UsbDisconnectedException e) {
            Protocol.logError(e);
        } catch (UsbException e) {
            Protocol.logBlame(e);
        }
    }

}
