/*
 * Base class for a device link that turns each protocol command into a Request and passes incoming
 * messages to listeners on the Swing event thread. Subclasses supply the transport: connection
 * state, shutdown, device matching, and the two send methods that every request helper here
 * funnels into. Subclasses call handleResponse, handleStatus and handleAck from their receive
 * path. Each of these logs according to the flags, then queues listener delivery on the event
 * dispatch thread. The listener references and logging flags are shared state. The setters can
 * change them at any time, and the queued tasks read them only when they run.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;

import javax.swing.SwingUtilities;

public abstract class DeviceHandler {
  
  /**
   * Read when a queued task runs rather than when it is queued, so a response or ack arriving
   * while this is null is dropped without error.
   */
  protected ResponseListener responseListener = null;
  protected StatusListener statusListener = null;
  /**
   * Only the two-argument setResponseListener sets this; the one-argument form turns it off.
   */
  protected boolean logAcks = false;
  /**
   * Gates logging in handleStatus only; delivery to statusListener happens either way.
   */
  protected boolean logStatuses = false;
  /**
   * Gates logging of image-frame and firmware-record responses, which would otherwise be logged
   * for every chunk of a transfer.
   */
  protected boolean logTransfers = false;
  
  public abstract String getSerialNumber();
  
  public abstract boolean isConnected();

  public abstract void closeConnections();

  /**
   * Lets a caller holding a device object find which handler owns it.
   */
  public abstract boolean handlesDevice(Object device);

  public abstract Object getDevice();
  
  /**
   * Re-registering through this overload clears logAcks, even if it was set before.
   */
  public void setResponseListener(ResponseListener responseListener) {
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
  
  /**
   * Like setResponseListener, this overload clears logStatuses.
   */
  public void setStatusListener(StatusListener statusListener) {
    this.statusListener = statusListener;
    logStatuses = false;
  }
  public void setStatusListener(StatusListener statusListener, boolean logStatuses) {
    this.statusListener = statusListener;
    this.logStatuses = logStatuses;
  }

  /**
   * Every helper below except sendFirmwareRecord and sendImageFrame funnels into this method.
   */
  public abstract void sendRequest(Request request);

  /**
   * Used only for firmware records and image frames; any IOException from the subclass propagates
   * to those two helpers' callers.
   */
  public abstract void sendInsuredRequest(Request request) throws IOException;

  /**
   * Logs by response id: image frames only when logTransfers is set, firmware records when
   * logTransfers is set or message byte 4 is not 1, and all other ids always. Logging happens on
   * the calling thread before delivery is queued.
   */
  protected void handleResponse(final Response response) {
    switch (response.getId()) {
    case Protocol.SEND_IMAGE_FRAME: // image frame
      if (logTransfers) {
        Protocol.log("Receive response ", response);
      } 
      break;
    case Protocol.SEND_FIRMWARE_RECORD: // firmware record
      // Only byte 4 is tested here, so the message must be at least five bytes long or this throws
      // before the listener is reached.
      if (logTransfers || response.getMessage()[4] != 1) {
        Protocol.log("Receive response ", response);
      }
      break;
    default:
      Protocol.log("Receive response ", response);
    }
    // Queuing on the event thread lets listener code update Swing components directly. The
    // response object itself is handed over, so the caller should not reuse it after this call.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (responseListener != null) {
          responseListener.handleResponse(response);
        }
      }
    });
  };
  
  /**
   * Status messages get their own listener and flag, so they can be silenced while ordinary
   * responses are still logged.
   */
  protected void handleStatus(final Response response) {
    if (logStatuses) {
      Protocol.log("Receive status ", response);
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (statusListener != null) {
          statusListener.handleStatus(response);
        }
      }
    });
  };

  /**
   * Acks are not logged here; only the acked message id reaches responseListener.handleAck.
   */
  protected void handleAck(final byte ackedId) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (responseListener != null) {
          responseListener.handleAck(ackedId);
        }
      }
    }); 
  }
  
  /**
   * Builds a fixed 12-byte acknowledgement whose only variable byte is messageId at index 8. The
   * checksum covers bytes 8 and 9 and is stored from offset 10 by ByteUtilities.putShortLE.
   */
  protected byte[] createAckMessage(byte messageId) {
    byte[] message = new byte[12];
    message[0] = (byte) 0x92;
    message[1] = (byte) 0xe2;
    message[2] = (byte) 0x22;
    message[3] = (byte) 0x4a;
    message[4] = (byte) 0xff;
    message[5] = (byte) 0;
    message[6] = (byte) 2;
    message[7] = (byte) 0;
    message[8] = messageId;
    message[9] = (byte) 5;
    // two's complement of the payload byte sum
    short sum = (short) (message[8] + message[9]);
    // Example: messageId 0x10 gives sum 0x10 + 5 = 21 and cksm -21 = 0xFFEB. Bytes are signed, so
    // messageId 0x90 (-112) gives sum -107 and cksm 107 = 0x006B. In both cases the low byte plus
    // bytes 8 and 9 totals 0 mod 256.
    short cksm = (short) (~sum + 1);
    ByteUtilities.putShortLE(cksm, message, 10);
    return message;
  }
  
  /**
   * Each request helper wraps one Protocol id, plus any argument bytes, in a new Request and sends
   * it without waiting. The reply arrives later through handleResponse.
   */
  public void requestDeviceType() {
    Request request = new Request(Protocol.GET_DEVICE_TYPE);
    sendRequest(request);
  }
  
  /**
   * The single deviceId1 byte is passed as the request argument, selecting which unit's settings
   * come back.
   */
  public void requestRfModuleSettings(byte deviceId1) {
    Request request = new Request(Protocol.GET_RF_MODULE_SETTINGS, deviceId1);
    sendRequest(request);
  }
  
  public void requestHeadsetSettings() {
    Request request = new Request(Protocol.GET_HEADSET_SETTINGS);
    sendRequest(request);
  }
  
  public void requestDisplaySettings() {
    Request request = new Request(Protocol.GET_DISPLAY_SETTINGS);
    sendRequest(request);
  }
  
  public void requestPasscodeSettings() {
    Request request = new Request(Protocol.GET_PASSCODE_SETTINGS);
    sendRequest(request);
  }
  
  public void requestBaseStationMode() {
    Request request = new Request(Protocol.GET_BASE_STATION_MODE);
    sendRequest(request);
  }
  
  public void requestIcomAuxSettings(byte deviceId1) {
    Request request = new Request(Protocol.GET_INTERCOM_AUX_SETTINGS, deviceId1);
    sendRequest(request);
  }
  
  public void requestIcomAuxSaGains() {
    Request request = new Request(Protocol.GET_ICOM_AUX_GAIN_SETTINGS);
    sendRequest(request);
  }
  
  public void requestRxButtonRouting() {
    Request request = new Request(Protocol.GET_RX_BUTTON_ROUTING);
    sendRequest(request);
  }
  
  public void requestVolumeSettings() {
    Request request = new Request(Protocol.GET_BELT_PACK_VOLUMES);
    sendRequest(request);
  }
  
  public void requestBatterySettings() {
    Request request = new Request(Protocol.GET_BATTERY_TYPE);
    sendRequest(request);
  }
  
  public void requestButtonIdLabel(byte deviceId1) {
    Request request = new Request(Protocol.GET_BELT_PACK_BUTTON_ID, deviceId1);
    sendRequest(request);
  }
  
  public void requestCannedLabel(byte deviceId1) {
    Request request = new Request(Protocol.GET_CANNED_LABEL, deviceId1);
    sendRequest(request);
  }
  
  public void requestBeltPackTxOptions() {
    Request request = new Request(Protocol.GET_BELT_PACK_TRANSMIT_OPTIONS);
    sendRequest(request);
  }
  
  public void requestDoubleTapOptions() {
    Request request = new Request(Protocol.GET_DOUBLE_TAP_OPTIONS);
    sendRequest(request);
  }
  
  public void requestBatteryStatuses() {
    Request request = new Request(Protocol.GET_BATTERY_STATUSES);
    sendRequest(request);
  }
  
  public void requestRfModulesLockStatus() {
    Request request = new Request(Protocol.REQ_RF_MODULES_LOCK_STATUS);
    sendRequest(request);
  }
  
  /**
   * Each set helper sends the caller's messageData as given; nothing here checks its length or
   * content.
   */
  public void setRfModuleSettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_RF_MODULE_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setHeadsetSettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_HEADSET_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setDisplaySettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_DISPLAY_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setPasscodeSettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_PASSCODE_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setBaseStationMode(byte[] messageData) {
    Request request = new Request(Protocol.SET_BASE_STATION_MODE, messageData);
    sendRequest(request);    
  }

  public void setIcomAuxSettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_INTERCOM_AUX_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setIcomAuxSaGains(byte[] messageData) {
    Request request = new Request(Protocol.SET_ICOM_AUX_GAIN_SETTINGS, messageData);
    sendRequest(request);    
  }

  public void setRxButtonRouting(byte[] messageData) {
    Request request = new Request(Protocol.SET_RX_BUTTON_ROUTING, messageData);
    sendRequest(request);    
  }

  public void setVolumeSettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_BELT_PACK_VOLUMES, messageData);
    sendRequest(request);    
  }

  public void setBatterySettings(byte[] messageData) {
    Request request = new Request(Protocol.SET_BATTERY_TYPE, messageData);
    sendRequest(request);    
  }

  public void setButtonIdLabel(byte[] messageData) {
    Request request = new Request(Protocol.SET_BELT_PACK_BUTTON_ID, messageData);
    sendRequest(request);    
  }

  public void setCannedLabel(byte[] messageData) {
    Request request = new Request(Protocol.SET_CANNED_LABEL, messageData);
    sendRequest(request);    
  }

  public void setBeltPackTxOptions(byte[] messageData) {
    Request request = new Request(Protocol.SET_BELT_PACK_TRANSMIT_OPTIONS, messageData);
    sendRequest(request);    
  }

  public void setDoubleTapOptions(byte[] messageData) {
    Request request = new Request(Protocol.SET_DOUBLE_TAP_OPTIONS, messageData);
    sendRequest(request);    
  }
  
  /**
   * Uses the id -1 instead of a Protocol constant.
   */
  public void setProgrammingComplete() {
    Request request = new Request((byte) -1);
    sendRequest(request);    
  }

  public void requestFirmwareExecuting() {
    Request request = new Request(Protocol.GET_FIRMWARE_EXECUTING);
    sendRequest(request);    
  }

  public void requestHardwareVersion() {
    Request request = new Request(Protocol.GET_HARDWARE_VERSION);
    sendRequest(request);    
  }

  public void requestDeviceSerialNumber() {
    Request request = new Request(Protocol.GET_DEVICE_SERIAL_NUMBER);
    sendRequest(request);    
  }

  public void requestCompositeFirmwareVersion() {
    Request request = new Request(Protocol.GET_COMPOSITE_FW_VERSION);
    sendRequest(request);    
  }

  public void requestDownloadingFirmwareVersion() {
    Request request = new Request(Protocol.DOWNLOADING_COMPOSITE_FW_VERSION);
    sendRequest(request);    
  }

  public void requestMicroCtrlFirmwareVersion() {
    Request request = new Request(Protocol.GET_MICRO_C_FW_VERSION);
    sendRequest(request);    
  }

  /**
   * The only helper that passes two argument bytes.
   */
  public void requestDspFirmwareVersion(byte id1, byte id2) {
    Request request = new Request(Protocol.GET_DSP_FW_VERSION, id1, id2);
    sendRequest(request);    
  }

  public void requestFpgaFirmwareVersion() {
    Request request = new Request(Protocol.GET_FPGA_FW_VERSION);
    sendRequest(request);    
  }

  /**
   * resetType is forwarded unchanged; its allowed values are defined by the device, not checked
   * here.
   */
  public void requestRebootSystem(byte resetType) {
    Request request = new Request(Protocol.REBOOT_SYSTEM, resetType);
    sendRequest(request);    
  }

  public void setCompositeVersion(byte[] messageData) {
    Request request = new Request(Protocol.SET_COMPOSITE_VERSION, messageData);
    sendRequest(request);    
  }
  
  public void requestCurrentDownloadingInfo() {
    Request request = new Request(Protocol.GET_CURRENT_IMAGES_DOWNLOADING);
    sendRequest(request);    
  }
  
  public void resetImageDownloadStatus() {
    Request request = new Request(Protocol.RESET_IMAGE_DOWNLOAD_STATUS);
    sendRequest(request);    
  }
  
  public void startFirmwareTransfer() {
    Request request = new Request(Protocol.START_FIRMWARE_TRANSFER);
    sendRequest(request);    
  }
  
  /**
   * Sent through sendInsuredRequest, so a send failure raises IOException to the caller instead of
   * passing silently.
   */
  public void sendFirmwareRecord(byte[] messageData) throws IOException {
    Request request = new Request(Protocol.SEND_FIRMWARE_RECORD, messageData);
    sendInsuredRequest(request);    
  }
  
  public void startImageTransfer(byte[] messageData) {
    Request request = new Request(Protocol.START_IMAGE_TRANSFER, messageData);
    sendRequest(request);    
  }
  
  /**
   * Like sendFirmwareRecord, each frame goes through the insured path and may throw IOException.
   */
  public void sendImageFrame(byte[] messageData) throws IOException {
    Request request = new Request(Protocol.SEND_IMAGE_FRAME, messageData);
    sendInsuredRequest(request);    
  }
  
  public void sendImageComplete(byte[] messageData) {
    Request request = new Request(Protocol.SEND_IMAGE_COMPLETE, messageData);
    sendRequest(request);    
  }

  public void requestBeltPackModelNumber() {
    Request request = new Request(Protocol.GET_BELT_PACK_MODEL_NUMBER);
    sendRequest(request);    
  }

  public void setAstronomyBandAllowed(byte allowed) {
    Request request = new Request(Protocol.SET_ASTRONOMY_BAND_ALLOWED, allowed);
    sendRequest(request);    
  }

  public void requestAstronomyBandAllowed() {
    Request request = new Request(Protocol.GET_ASTRONOMY_BAND_ALLOWED);
    sendRequest(request);    
  }

  public void requestSceneInfo() {
    Request request = new Request(Protocol.GET_SCENE_INFO);
    sendRequest(request);    
  }
  
  public void setCurrentScene(byte sceneNumber) {
    Request request = new Request(Protocol.SET_CURRENT_SCENE, sceneNumber);
    sendRequest(request);    
  }
  
  public void setSceneToProgram(byte sceneNumber) {
    Request request = new Request(Protocol.SET_SCENE_TO_PROGRAM, sceneNumber);
    sendRequest(request);    
  }
  
  public void setSceneName(byte[] messageData) {
    Request request = new Request(Protocol.SET_SCENE_NAME, messageData);
    sendRequest(request);    
  }
  
  public void requestSceneName() {
    Request request = new Request(Protocol.GET_SCENE_NAME);
    sendRequest(request);    
  }
  
  public void requestAddScene(byte sceneNumber) {
    Request request = new Request(Protocol.REQUEST_ADD_SCENE, sceneNumber);
    sendRequest(request);    
  }

  public void requestRemoveScene(byte sceneNumber) {
    Request request = new Request(Protocol.REQUEST_REMOVE_SCENE, sceneNumber);
    sendRequest(request);    
  }
  
  /**
   * unlockMessages and relockMessages send the same SET_MESSAGE_LOCK id and differ only in the
   * argument byte, 0x00 or 0x01.
   */
  public void unlockMessages() {
    Request request = new Request(Protocol.SET_MESSAGE_LOCK, (byte) 0x00);
    sendRequest(request);    
  }

  public void relockMessages() {
    Request request = new Request(Protocol.SET_MESSAGE_LOCK, (byte) 0x01);
    sendRequest(request);    
  }

  public void requestCountryFlags() {
    Request request = new Request(Protocol.GET_COUNTRY_FLAGS);
    sendRequest(request);    
  }

  /**
   * The settings byte is forwarded as a single argument with no range check.
   */
  public void setCountryRules(byte settings) {
    Request request = new Request(Protocol.SET_COUNTRY_RULES, settings);
    sendRequest(request);    
  }
  
  public void requestCountryRules() {
    Request request = new Request(Protocol.GET_COUNTRY_RULES);
    sendRequest(request);    
  }
  
  public void requestAntennaSwitchPosition() {
    Request request = new Request(Protocol.GET_ANTENNA_SWITCH_POSITION);
    sendRequest(request);    
  }
  
  public void setMicBandwidth(byte[] messageData) {
    Request request = new Request(Protocol.SET_MIC_BANDWIDTH, messageData);
    sendRequest(request);    
  }
  
  public void requestMicBandwidth() {
    Request request = new Request(Protocol.GET_MIC_BANDWIDTH);
    sendRequest(request);    
  }
  
  public void requestBaselineCompositeVersion() {
    Request request = new Request(Protocol.GET_BASELINE_COMPOSITE_VERSION);
    sendRequest(request);    
  }
  
}
