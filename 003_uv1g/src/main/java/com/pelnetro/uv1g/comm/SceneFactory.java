/*
 * Reads one scene's settings from a belt pack as a chain of single requests and hands the finished
 * Scene to BeltPackFactory.takeDelivery. The constructor makes this object the handler's response
 * listener and selects the scene. The ack for that selection asks for the name, and each later
 * reply stores its part and asks for the next: RF modules one index at a time, headset, volumes,
 * four button labels, transmit options, double-tap options, then battery. Progress is kept in
 * rfIndex and buttonId, so replies must arrive in this order.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BatterySettings;
import com.pelnetro.uv1g.model.setting.BeltHeadset;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DoubleTapOptions;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;

public class SceneFactory implements ResponseListener {
  
  private DeviceHandler handler;
  private BeltPackFactory listener;
  
  private DeviceType deviceType;
  private String sceneName;
  /**
   * The constructor replaces this with an array sized to the device's RX module count.
   */
  private BeltRxSettings[] rxSettings = new BeltRxSettings[2];
  private BeltTxSettings txSettings;
  private ButtonIdLabel[] buttonLabels = new ButtonIdLabel[4];
  private TransmitOptions transmitOptions;
  private DoubleTapOptions doubleTapOptions;
  private BatterySettings batterySettings;
  private BeltHeadset beltHeadset;
  private VolumeSettings volumeSettings;
  
  
  /**
   * TX and RX modules occupy the index ranges [start, start + count). rfIndex is the next module
   * index to request.
   */
  private byte rfIndex;
  private byte txStart, rxStart;
  private byte txCount, rxCount;
  private byte buttonId = 1;

  public SceneFactory(byte sceneId, DeviceHandler handler, BeltPackFactory listener, DeviceType deviceType) {
    this.handler = handler;
    this.listener = listener;
    this.deviceType = deviceType;
    
    txCount = deviceType.getNumTxModules();
    rxCount = deviceType.getNumRxModules();
    
    txStart = deviceType.getIndexTxModules(); 
    rxStart = deviceType.getIndexRxModules();
    // Example: txStart 0, txCount 1, rxStart 1, rxCount 2 gives requests for modules 0, 1 and 2.
    // After the third reply rfIndex is 3, which equals max(1, 3), so the chain moves on to the
    // headset.
    rfIndex = (byte)Math.min(txStart, rxStart);
    rxSettings = new BeltRxSettings[rxCount];
    
    // Set first, so this object is already the listener when the ack for setSceneToProgram comes
    // back.
    handler.setResponseListener(this);
    handler.setSceneToProgram(sceneId);
  }
  
  private void finishAssembly() {

    Scene scene = new Scene(sceneName,
                            rxSettings,
                            txSettings,
                            beltHeadset,
                            volumeSettings,
                            buttonLabels,
                            transmitOptions,
                            doubleTapOptions,
                            batterySettings);

    listener.takeDelivery(scene);
  }
  
  @Override
  public void handleResponse(Response response) {
    byte id = response.getId();
    int length = response.getLength();
    byte[] message = response.getMessage();
    switch (id) {
      case Protocol.GET_RF_MODULE_SETTINGS:
      {
        byte rfModuleId = message[0];
        // A module id inside both ranges builds an RX and the TX setting from the same message.
        if (rxStart <= rfModuleId && rfModuleId < rxStart + rxCount) {
          int index = rfModuleId - rxStart;
          rxSettings[index] = new BeltRxSettings(message);
        }
        // Each module in the TX range overwrites txSettings, so only the last one read is kept.
        if (txStart <= rfModuleId && rfModuleId < txStart + txCount) {
          txSettings = new BeltTxSettings(message);
        }
        rfIndex++;
        if (rfIndex < Math.max(txStart + txCount, rxStart + rxCount)) {
          handler.requestRfModuleSettings(rfIndex);
        }
        else {
          handler.requestHeadsetSettings();
        }
        break;        
      }
      case Protocol.GET_HEADSET_SETTINGS:
        beltHeadset = new BeltHeadset(message);
        handler.requestVolumeSettings();
        break;
        
      case Protocol.GET_BELT_PACK_BUTTON_ID:
        // buttonId runs from 1 to 4 and fills buttonLabels[0] to [3]; at 5 the loop ends.
        buttonLabels[buttonId-1] = new ButtonIdLabel(message); 
        buttonId++;
        if (buttonId < 5) {
          handler.requestButtonIdLabel(buttonId);
        }
        else {
          handler.requestBeltPackTxOptions();
        }
        break;
        
      case Protocol.GET_BELT_PACK_VOLUMES:
        volumeSettings = new VolumeSettings(message);
        handler.requestButtonIdLabel(buttonId);
        break;
        
      case Protocol.GET_BELT_PACK_TRANSMIT_OPTIONS:
        transmitOptions = new TransmitOptions(message);
        handler.requestDoubleTapOptions();
        break;

      case Protocol.GET_DOUBLE_TAP_OPTIONS:
        doubleTapOptions = new DoubleTapOptions(message);
        handler.requestBatterySettings();
        break;
        
      // Battery settings arrive under GET_BATTERY_TYPE and are the last piece, so the Scene is
      // built only here.
      case Protocol.GET_BATTERY_TYPE:
        batterySettings = new BatterySettings(message);
        finishAssembly();
        break;
        
      case Protocol.GET_SCENE_NAME:
        sceneName = ByteUtilities.toString(message, 0, length);
        // A device with no RF modules skips straight to the headset.
        if (txCount + rxCount > 0) {
          handler.requestRfModuleSettings(rfIndex);
        }
        else {
          handler.requestHeadsetSettings();
        }
        break;
      default:
        // Any other id is logged and dropped, and no follow-up request is sent.
        Protocol.log("Unexpected response in SceneFactory", response);
    }
  }
  
  @Override
  public void handleAck(byte ackedId) {
    switch (ackedId) {
    case Protocol.SET_SCENE_TO_PROGRAM:
      handler.requestSceneName();
      break;
    default:
      break;
    }    
  }


}
