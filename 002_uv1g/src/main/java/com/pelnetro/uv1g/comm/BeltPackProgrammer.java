/*
 * Writes a BeltPack's settings to its device as a chain in which each acknowledgement or response
 * triggers the next write. The order is country rules, the astronomy band flag, then a scene count
 * check that adds or removes one scene at a time until the device holds as many scenes as the
 * BeltPack. Each scene is then written by a SceneProgrammer that calls back sceneComplete,
 * followed by the current scene, the button ID label, display settings, passcode settings, 34
 * canned labels and a programming-complete request. Nothing is sent until startProgram is called,
 * and the BeltPack must already hold a device handler.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.SceneInfo;

/**
 * BeltPackProgrammer writes the settings held in a BeltPack object to the 
 * connected device, one setting after another as each is acknowledged.
 */

public class BeltPackProgrammer implements ResponseListener {

    private BeltPack beltPack;
    private DeviceHandler handler;
    private int rules;
    private boolean astroBand;
    private Scene scenes[];
    private CannedLabel cannedLabels[];
    /**
     * Scene count last reported by the device, taken from scene info or from an add or remove
     * reply.
     */
    private byte numberOfScenes;
    private byte sceneIndex = 0;
    private byte canIndex = 0;

    /**
     * Constructor
     * @param beltPack - Belt Pack object whose settings are written
     * @param rules - country rules to write
     * @param astroBand - whether the astronomy band is allowed
     */
    public BeltPackProgrammer(BeltPack beltPack, int rules, boolean astroBand) {
        this.beltPack = beltPack;
        this.rules = rules;
        this.astroBand = astroBand;
    }

    public void startProgram() {
        handler = beltPack.getDeviceHandler();
        handler.setResponseListener(this, true);
        scenes = beltPack.getScenes();
        cannedLabels = beltPack.getCannedLabels();  
        // Only this first write is sent directly; every later step is started from handleAck or
        // handleResponse.
        handler.setCountryRules((byte)rules); //ack causes sequence to advance 
    }

    public void sceneComplete() {
        sceneIndex++;
        // Example: with 3 scenes, completions at indexes 0 and 1 start the next SceneProgrammer,
        // and the completion of scene 2 moves on to the current scene.
        if (sceneIndex < scenes.length) {
            new SceneProgrammer(sceneIndex, scenes[sceneIndex], handler, this);
        } else {
            // Takes back the listener so the acknowledgements for the remaining writes reach
            // handleAck here.
            handler.setResponseListener(this, true);
            handler.setCurrentScene(beltPack.getCurrentScene());
        }
    }

    protected void programComplete() {
        beltPack.setConnectedId(beltPack.getId());
        handler.setResponseListener(null);
    }

    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        response.getLength();
        byte[] message = response.getMessage();
        switch (id) {
            case Protocol.GET_SCENE_INFO:
                numberOfScenes = new SceneInfo(message).getNumberOfScenes();
                checkNumberOfScenes();
                break;
            case Protocol.REQUEST_ADD_SCENE:
            case Protocol.REQUEST_REMOVE_SCENE:
                // A zero first byte means success, and the second byte holds the device's new
                // scene count, which is compared again.
                if (message[0] == 0) {
                    numberOfScenes = message[1];
                    checkNumberOfScenes();
                } else {
                    Protocol.log("Failed to add or remove scene!");
                }
                break;
            default:
                Protocol.log("Unexpected response in BeltPackProgrammer", response);
        }
    }

    private void checkNumberOfScenes() {
        // Example: the device has 5 scenes and the BeltPack 3, so scene 4 is removed, the reply
        // reports 4, scene 3 is removed, the reply reports 3 and scene writing starts at index 0.
        // With 2 on the device, requestAddScene(2) is sent instead.
        if (numberOfScenes > scenes.length) {
            handler.requestRemoveScene((byte) (numberOfScenes - 1));
        } else if (numberOfScenes < scenes.length) {
            handler.requestAddScene(numberOfScenes);
        } else {
            new SceneProgrammer(sceneIndex, scenes[sceneIndex], handler, this);
        }
    }

    @Override
    public void handleAck(byte ackedId) {
        // each acknowledged setting triggers writing of the next one
        switch (ackedId) {
            // An acknowledged ID of -1 ends the sequence.
            case -1:
                programComplete();
                break;
            case Protocol.SET_DISPLAY_SETTINGS:
                handler.setPasscodeSettings(beltPack.getPasscodeSettings().toBytes());
                break;
            case Protocol.SET_PASSCODE_SETTINGS:
                // Canned labels are written from canIndex 0 through 33, one per acknowledgement.
                handler.setCannedLabel(cannedLabels[canIndex].toBytes());
                break;
            case Protocol.SET_BELT_PACK_BUTTON_ID:
                handler.setDisplaySettings(beltPack.getDisplaySettings().toBytes());
                break;
            case Protocol.SET_CANNED_LABEL:
                canIndex++;
                if (canIndex < 34) {
                    handler.setCannedLabel(cannedLabels[canIndex].toBytes());
                } else {
                    handler.setProgrammingComplete();
                }
                break;
            // These steps advance through their responses in handleResponse, so their
            // acknowledgements are ignored.
            case Protocol.GET_SCENE_INFO:
            case Protocol.REQUEST_ADD_SCENE:
            case Protocol.REQUEST_REMOVE_SCENE:
                break;
            case Protocol.SET_CURRENT_SCENE:
                handler.setButtonIdLabel(beltPack.getBeltPackId().toBytes());
                break;
            case Protocol.SET_ASTRONOMY_BAND_ALLOWED:
                handler.requestSceneInfo();               
                break;
            case Protocol.SET_COUNTRY_RULES: 
                handler.setAstronomyBandAllowed(ByteUtilities.toByte(astroBand));
                break;
            default:
                Protocol.log("Unexpected acked Id: " + ackedId);
        }
    }
}
