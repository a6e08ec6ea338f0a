/*
 * Gathers one scene's settings from a device by chaining requests. Each response handled here
 * stores its part and asks the handler for the next one, so requests go out one at a time. The
 * chain starts when the ACK for the scene selection arrives. It then runs through the scene name,
 * each RF module, headset, volumes, four button labels, transmit options, double tap, battery type
 * and mic bandwidth. The parts are then built into a Scene and passed to the BeltPackFactory's
 * takeDelivery.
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
import com.pelnetro.uv1g.model.setting.MicBandwidth;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;

/**
 * Instantiates a complete scene full of device settings from the responses
 * received through a device handler. When this is completed, it will pass the
 * completed scene to a BeltPackFactory.
 */
public class SceneFactory implements ResponseListener {

    private DeviceHandler handler;
    private BeltPackFactory listener;

    private String sceneName;
    /**
     * Replaced in the constructor by an array sized to the device's receive module count.
     */
    private BeltRxSettings[] rxSettings = new BeltRxSettings[2];
    private BeltTxSettings txSettings;
    private ButtonIdLabel[] buttonLabels = new ButtonIdLabel[4];
    private TransmitOptions transmitOptions;
    private DoubleTapOptions doubleTapOptions;
    private BatterySettings batterySettings;
    private BeltHeadset beltHeadset;
    private VolumeSettings volumeSettings;
    private MicBandwidth micBandwidth;
    private DeviceType deviceType;
    private byte rfIndex;
    private byte txStart;
    private byte rxStart;
    private byte txCount;
    private byte rxCount;
    /**
     * Button ids run from 1 to 4, and the label for id n is stored at index n - 1.
     */
    private byte buttonId = 1;

    public SceneFactory(byte index, DeviceHandler handler, BeltPackFactory listener,
                        DeviceType deviceType) {
        this.handler = handler;
        this.listener = listener;
        this.deviceType = deviceType;
        txCount = deviceType.getNumTxModules();
        rxCount = deviceType.getNumRxModules();
        txStart = deviceType.getIndexTxModules();
        rxStart = deviceType.getIndexRxModules();
        // RF requests start at the lower of the two start indices. For example, one tx module at 0
        // and two rx modules starting at 1 give requests for 0, 1 and 2.
        rfIndex = (byte) Math.min(txStart, rxStart);
        rxSettings = new BeltRxSettings[rxCount];

        // The listener is registered before the scene request, so the ACK that starts the chain
        // reaches this object.
        handler.setResponseListener(this);
        handler.setSceneToProgram(index);
    }

    private void finishAssembly() {
        Scene scene = new Scene(sceneName, rxSettings, txSettings, beltHeadset,
                volumeSettings, buttonLabels, transmitOptions, doubleTapOptions,
                batterySettings, micBandwidth);
        listener.takeDelivery(scene);
    }

    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        int length = response.getLength();
        byte[] message = response.getMessage();

        switch (id) {
            case Protocol.GET_SCENE_NAME:
                sceneName = ByteUtilities.toString(message, 0, length);
                // A device with no RF modules goes straight to the headset request.
                if (txCount + rxCount > 0) {
                    handler.requestRfModuleSettings(rfIndex);
                } else {
                    handler.requestHeadsetSettings();
                }
                break;
            case Protocol.GET_RF_MODULE_SETTINGS:
                byte rfModuleId = message[0];
                if (rxStart <= rfModuleId && rfModuleId < rxStart + rxCount) {
                    int index = rfModuleId - rxStart;
                    rxSettings[index] = new BeltRxSettings(message);
                }
                // The two ranges are checked separately, so an id in both sets both fields.
                // txSettings keeps only the latest tx module's response.
                if (txStart <= rfModuleId && rfModuleId < txStart + txCount) {
                    txSettings = new BeltTxSettings(message);
                }
                rfIndex++;
                // Stops after the last index of either range. In the example above, rfIndex 3
                // reaches max(1, 3), and the headset request follows.
                if (rfIndex < Math.max(txStart + txCount, rxStart + rxCount)) {
                    handler.requestRfModuleSettings(rfIndex);
                } else {
                    handler.requestHeadsetSettings();
                }
                break;
            case Protocol.GET_HEADSET_SETTINGS:
                beltHeadset = new BeltHeadset(message);
                handler.requestVolumeSettings();
                break;
            case Protocol.GET_BELT_PACK_VOLUMES:
                volumeSettings = new VolumeSettings(message);
                handler.requestButtonIdLabel(buttonId);
                break;
            case Protocol.GET_BELT_PACK_BUTTON_ID:
                buttonLabels[buttonId - 1] = new ButtonIdLabel(message);
                buttonId++;
                // After the fourth label, buttonId becomes 5 and the chain moves on to transmit
                // options.
                if (buttonId < 5) {
                    handler.requestButtonIdLabel(buttonId);
                } else {
                    handler.requestBeltPackTxOptions();
                }
                break;
            case Protocol.GET_BELT_PACK_TRANSMIT_OPTIONS:
                transmitOptions = new TransmitOptions(message);
                handler.requestDoubleTapOptions();
                break;
            case Protocol.GET_DOUBLE_TAP_OPTIONS:
                doubleTapOptions = new DoubleTapOptions(message);
                handler.requestBatterySettings();
                break;
            // Battery settings are read from the GET_BATTERY_TYPE reply, the step that follows
            // double tap.
            case Protocol.GET_BATTERY_TYPE:
                batterySettings = new BatterySettings(message);
                handler.requestMicBandwidth();
                break;
            case Protocol.GET_MIC_BANDWIDTH:
                micBandwidth = new MicBandwidth(message);
                finishAssembly();
                break;
            default:
                Protocol.log("Unexpected response in SceneFactory", response);
        }
    }

    @Override
    public void handleAck(byte ackedId) {
        // Only the ACK for the scene selection acts here; ACKs for other ids are ignored.
        switch (ackedId) {
            case Protocol.SET_SCENE_TO_PROGRAM:
                handler.requestSceneName();
                break;
        }
    }
}
