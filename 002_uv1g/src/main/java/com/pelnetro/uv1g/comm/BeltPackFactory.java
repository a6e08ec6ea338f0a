/*
 * Downloads a belt pack's stored settings one request at a time and builds a BeltPack from them.
 * The chain runs through scene info, then each scene via a SceneFactory that reports back through
 * takeDelivery(Scene), then the button ID label, display settings, 34 canned labels, passcode
 * settings, composite firmware version, country flags and country rules. Each response case stores
 * its piece in a field and sends the next request, so the fields fill in that order and
 * finishAssembly runs only after the last reply. Work starts in the constructor, and the finished
 * BeltPack goes to the FactoryListener.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.CountryFlags;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.SceneInfo;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

/**
 * After the contents of the device are known, BeltPackFactory is responsible 
 * for asking the device handler to download all of the stored settings for the belt pack 
 * and assemble those settings into a BeltPack object.  Once the settings are assembled,  
 * this class notifies the provided FactoryListener with the new BeltPack object.  
 */
public class BeltPackFactory implements ResponseListener {
    private DeviceHandler handler;
    private FactoryListener listener;
    private DeviceType deviceType;
    private SceneInfo sceneInfo;
    private Scene scenes[];
    private ButtonIdLabel beltPackId;
    private DisplaySettings displaySettings;
    /**
     * Filled at index canIndex from GET_CANNED_LABEL replies; the length of 34 matches the bound
     * checked in handleResponse.
     */
    private CannedLabel cannedLabels[] = new CannedLabel[34];
    private PasscodeSettings passcodeSettings; 
    private byte sceneIndex = 0;
    private byte canIndex = 0;
    private UpdateInfo updateInfo;
    /**
     * Replaced when the country flags reply arrives, which comes before finishAssembly in the
     * request chain.
     */
    private CountryFlags countryFlags = CountryFlags.OCTOBER_FIRST_DEFAULT;
    private byte countryRules = 0;
   
    public BeltPackFactory(DeviceHandler handler, FactoryListener listener, DeviceType deviceType) {
        this.handler = handler;
        this.listener = listener;
        this.deviceType = deviceType;
        // Registers before the first request so the scene info reply is routed here.
        handler.setResponseListener(this);
        handler.requestSceneInfo();
    }

    private void finishAssembly() {
        // Detaches before delivery so later responses no longer reach this factory; the handler is
        // passed on to the BeltPack.
        handler.setResponseListener(null);         
        BeltPack beltPack = new BeltPack(scenes, sceneInfo.getCurrentScene(), 
                beltPackId, displaySettings, passcodeSettings, cannedLabels);         
        beltPack.setUpdateInfo(updateInfo);
        beltPack.setCountryFlags(countryFlags);
        beltPack.setCountryRules(countryRules);
        beltPack.setDeviceHandler(handler);
        beltPack.setConnectedId(beltPack.getId());
        listener.takeDelivery(beltPack);
    }

    public void takeDelivery(Scene scene) {
        scenes[sceneIndex] = scene;
        sceneIndex++;
        // Example: with 3 scenes, deliveries at indexes 0 and 1 start the next SceneFactory, and
        // the delivery at index 2 moves on to the button ID label.
        if (sceneIndex < sceneInfo.getNumberOfScenes()) {
            new SceneFactory(sceneIndex, handler, this, deviceType);
        } else {
            // Reclaims the response listener, because the scene downloads ran through SceneFactory
            // objects sharing this handler; the replies to the remaining requests must reach
            // handleResponse here.
            handler.setResponseListener(this);
            handler.requestButtonIdLabel((byte)0);
        }
    }

    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        byte[] message = response.getMessage();
        switch(id) {            
            case Protocol.GET_COMPOSITE_FW_VERSION:
                updateInfo = new UpdateInfo(message);
                handler.requestCountryFlags();
                break;
            case Protocol.GET_DISPLAY_SETTINGS:
                displaySettings = new DisplaySettings(response.getMessage());
                handler.requestCannedLabel(canIndex);
                break;
            case Protocol.GET_PASSCODE_SETTINGS:
                passcodeSettings = new PasscodeSettings(message);
                handler.requestCompositeFirmwareVersion();
                break;
            case Protocol.GET_BELT_PACK_BUTTON_ID:
                beltPackId = new ButtonIdLabel(message);
                handler.requestDisplaySettings();
                break;
            case Protocol.GET_CANNED_LABEL:
                // Stores the label, then asks for the next one until indexes 0 to 33 are filled,
                // after which the chain moves on to passcode settings.
                cannedLabels[canIndex] = new CannedLabel(message);
                canIndex++; 
                if (canIndex < 34) {
                    handler.requestCannedLabel(canIndex);
                } else {
                    handler.requestPasscodeSettings();
                }                
                break;
            case Protocol.GET_SCENE_INFO:
                sceneInfo = new SceneInfo(message); 
                // The array is sized from the reported count and filled by takeDelivery(Scene).
                scenes = new Scene[sceneInfo.getNumberOfScenes()];
                new SceneFactory(sceneIndex, handler, this, deviceType);                
                break;
            case Protocol.GET_COUNTRY_FLAGS:
                countryFlags = new CountryFlags(message);
                handler.requestCountryRules();           
                break;
            case Protocol.GET_COUNTRY_RULES:
                // Country rules are the first byte of the message; this is the last reply in the
                // chain.
                countryRules = message[0];
                finishAssembly();
                break;
            default:
                // A response outside the chain is logged, and the chain does not advance.
                Protocol.log("Unexpected response in BeltPackFactory", response);                
        }
    }
    
    @Override
    public void handleAck(byte ackedId) {
        //do nothing
    }
}
