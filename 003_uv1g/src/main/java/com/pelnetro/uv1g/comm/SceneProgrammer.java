/*
 * Writes a Scene into a belt pack, one message per ack. The constructor registers this object as
 * the handler's listener and selects the scene. Each ack then sends the next setting: name, one TX
 * module, each RX module, headset, volumes, four button labels, transmit options, double-tap
 * options, then battery. The battery ack calls programComplete, which tells BeltPackProgrammer.
 * Non-ack responses are only logged.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;

import java.awt.Component;

public class SceneProgrammer implements ResponseListener {
  private Scene scene;
  private DeviceHandler handler;
  
  private BeltPackProgrammer listener;
  private Component parent;
 
  private BeltRxSettings[] rxSettings;
  private BeltTxSettings txSettings;
  private ButtonIdLabel[] buttonLabels;
  
  private byte txCount = 0;
  private byte rxCount = 0;
  private byte buttonId = 1;
      
  public SceneProgrammer(byte sceneId, Scene scene, DeviceHandler handler, BeltPackProgrammer listener, Component parent){
    this.scene = scene;
    this.handler = handler;
    this.listener = listener;
    this.parent = parent;
    handler.setResponseListener(this, true);
    
    txSettings = scene.getTxSettings();
    rxSettings = scene.getRxSettings();
    buttonLabels = scene.getButtonLabels();
    handler.setSceneToProgram(sceneId);
  }

  protected void programComplete() {
    listener.sceneComplete();
  }
    
  @Override
  public void handleResponse(Response response) {
    Protocol.log("Unexpected response in SceneProgrammer", response);
  }

  @Override
  public void handleAck(byte ackedId) {
    switch(ackedId) { 
    case Protocol.SET_RF_MODULE_SETTINGS:
    case Protocol.SET_SCENE_NAME:
      // The scene-name ack and every RF-settings ack share this branch. txCount lets exactly one
      // TX write go first, and then rxCount walks the RX array. With two RX modules the sequence
      // is: name ack sends TX, then RX0, then RX1, and the next RF ack sends the headset.
      if (txCount < 1) {
        handler.setRfModuleSettings(txSettings.toBytes());
        txCount++;
      }
      else if (rxCount < rxSettings.length) {
        handler.setRfModuleSettings(rxSettings[rxCount].toBytes());
        rxCount++;
      }
      else {
        // TX & RX have been written, move on to headset...
        handler.setHeadsetSettings(scene.getBeltHeadset().toBytes());
      }
      break;
    case Protocol.SET_HEADSET_SETTINGS:
      handler.setVolumeSettings(scene.getVolumeSettings().toBytes());
      break;
      
    case Protocol.SET_BELT_PACK_VOLUMES:
      // The volumes ack starts the label loop at buttonId 1, which is buttonLabels[0].
      handler.setButtonIdLabel(buttonLabels[buttonId-1].toBytes());
      break;
    case Protocol.SET_BELT_PACK_BUTTON_ID:
      buttonId++;
      // Labels 2 to 4 follow one per ack; after the fourth, the transmit options are sent.
      if (buttonId < 5) {
        handler.setButtonIdLabel(buttonLabels[buttonId-1].toBytes());
      }
      else {
        handler.setBeltPackTxOptions(scene.getTransmitOptions().toBytes());
      }
      break;
    case Protocol.SET_BELT_PACK_TRANSMIT_OPTIONS:
      handler.setDoubleTapOptions(scene.getDoubleTapOptions().toBytes());
      break;
    case Protocol.SET_DOUBLE_TAP_OPTIONS:
      handler.setBatterySettings(scene.getBatterySettings().toBytes());
      break;
      
    case Protocol.SET_BATTERY_TYPE:
      programComplete();
      break;
    case Protocol.SET_SCENE_TO_PROGRAM:
      // The ack for selecting the scene starts the write chain with the scene name.
      handler.setSceneName(createSceneNameMessage(scene.getSceneName()));
      break;
    default:
      Protocol.log("Unexpected acked Id: " + ackedId);
    }
  }
  
  /**
   * The message length is the name's character count; ByteUtilities.putString writes the text into
   * the buffer.
   */
  private byte[] createSceneNameMessage(String sceneName) {
    int length = sceneName.length();
    byte[] message = new byte[length];
    ByteUtilities.putString(sceneName, message, 0, length);
    return message;
  }
}
