/*
 * Uploads one scene to a device as a chain of requests, each sent from handleAck when the device
 * acknowledges the one before. The constructor registers this object for responses and sends the
 * first request, which picks the scene slot. From then on the acked id decides the next setting to
 * send, while txCount, rxCount and buttonId track progress through the steps that repeat. When
 * SET_MIC_BANDWIDTH is acked, the owning BeltPackProgrammer is told the scene is done. The
 * counters are never reset, so one instance programs one scene once.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;

public class SceneProgrammer implements ResponseListener{

    private DeviceHandler handler;
    private Scene scene;
    private BeltPackProgrammer listener;

    private BeltTxSettings txSettings;
    private BeltRxSettings[] rxSettings;
    private ButtonIdLabel[] buttonLabels;

    private byte txCount = 0;
    private byte rxCount = 0;
    private byte buttonId = 1;


    public SceneProgrammer(byte index, Scene scene, DeviceHandler handler, BeltPackProgrammer listener){
        this.scene = scene;
        this.handler = handler;
        this.listener = listener;
        // Registered before the first request goes out, so the ack for setSceneToProgram is
        // delivered here.
        handler.setResponseListener(this, true);

        txSettings = scene.getTxSettings();
        rxSettings = scene.getRxSettings();
        buttonLabels = scene.getButtonLabels();

        handler.setSceneToProgram(index);

    }

    private void programComplete(){
        listener.sceneComplete();
    }

    @Override
    public void handleResponse(Response response) {
        Protocol.log("Unexpected response in SceneProgrammer", response);
    }

    @Override
    public void handleAck(byte ackedId) {

        //each ack triggers the next setting of the scene to be sent
        switch(ackedId){

            case Protocol.SET_RF_MODULE_SETTINGS:
            case Protocol.SET_SCENE_NAME:
                // Two acks share the RF settings step: the scene-name ack starts it and each
                // RF-settings ack continues it. With two rx settings the order is tx, rx[0],
                // rx[1], then headset; an empty rx array goes straight from tx to headset.
                if(txCount < 1) {
                    handler.setRfModuleSettings(txSettings.toBytes());
                    txCount++;
                }
                else if(rxCount < rxSettings.length) {
                    handler.setRfModuleSettings(rxSettings[rxCount].toBytes());
                    rxCount++;
                }
                else
                    handler.setHeadsetSettings(scene.getBeltHeadset().toBytes());
                break;

            case Protocol.SET_BATTERY_TYPE:
                handler.setMicBandwidth(scene.getMicBandwidth().toBytes());
                break;

            case Protocol.SET_HEADSET_SETTINGS:
                handler.setVolumeSettings(scene.getVolumeSettings().toBytes());
                break;

            case Protocol.SET_SCENE_TO_PROGRAM:
                handler.setSceneName(createSceneNameMessage(scene.getSceneName()));
                break;

            case Protocol.SET_BELT_PACK_VOLUMES:
                // buttonId starts at 1, so the first label sent is buttonLabels[0].
                handler.setButtonIdLabel(buttonLabels[buttonId-1].toBytes());
                break;

            case Protocol.SET_BELT_PACK_BUTTON_ID:
                buttonId++;
                // Labels are sent for ids 1 to 4, so buttonLabels needs at least four entries.
                // After the fourth ack buttonId is 5 and the transmit options follow.
                if(buttonId < 5)
                    handler.setButtonIdLabel(buttonLabels[buttonId-1].toBytes());
                else
                    handler.setBeltPackTxOptions(scene.getTransmitOptions().toBytes());
                break;

            case Protocol.SET_BELT_PACK_TRANSMIT_OPTIONS:
                handler.setDoubleTapOptions(scene.getDoubleTapOptions().toBytes());
                break;

            case Protocol.SET_DOUBLE_TAP_OPTIONS:
                handler.setBatterySettings(scene.getBatterySettings().toBytes());
                break;

            case Protocol.SET_MIC_BANDWIDTH:
                programComplete();
                break;

            default:
                Protocol.log("Unexpected acked Id: "+ackedId);

        }

    }

    private byte[] createSceneNameMessage(String sceneName){
        // The message holds one byte per character of the name, so "Stage" gives a 5-byte array
        // and an empty name gives an empty array.
        int length = sceneName.length();
        byte[] message = new byte[length];
        ByteUtilities.putString(sceneName, message, 0, length);
        return message;
    }

}
