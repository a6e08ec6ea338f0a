/*
 * Models one belt pack: its saved configuration (scenes with a current-scene index, an id label,
 * display, passcode and canned-label settings) plus transient connection state such as the USB
 * device handler and boot, update and country data. The scene editing methods keep currentScene
 * pointing at a valid slot as scenes are added, removed or renamed. Attaching a handler through
 * setDeviceHandler and dropping it through closeConnections notify every registered
 * DeviceListener. Status requests go to the handler only while it reports a connection, and equals
 * and hashCode cover only the saved fields.
 */
package com.pelnetro.uv1g.model;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.setting.BootInfo;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.CountryFlags;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbDevice;

public class BeltPack implements Device {
    public static final int NUM_PACKS = 6;
    
    /**
     * Builds NUM_PACKS packs whose frequency steps by 1000 from 175500 and whose number counts
     * from 1, so the six packs get 175500, 176500 up to 180500 and numbers 1 to 6.
     */
    public static BeltPack[] createDefaults(){
        final BeltPack[] defPacks = new BeltPack[NUM_PACKS];
        for(int i=0; i<NUM_PACKS; i++){
            defPacks[i] = createDefault(175500 + (1000* i), i+1);
        }
        return defPacks;
    }
    
    /**
     * Starts from Scene.createDefaults at the given frequency with slot 0 current, a default id
     * label for the given number, the shared DEFAULT display and passcode settings and default
     * canned labels.
     */
    public static BeltPack createDefault(int frequency, int number){
        return new BeltPack(Scene.createDefaults(frequency), (byte)0, 
                ButtonIdLabel.createDefId(number), DisplaySettings.DEFAULT, PasscodeSettings.DEFAULT, 
                CannedLabel.createDefaults());
    }
    
    
    // Not saved 
    private transient List<DeviceListener> listeners = new CopyOnWriteArrayList<>();    
    private transient DeviceHandler deviceHandler = null; // Not saved, handles this device over USB host.
    /**
     * Boot, update and country values stay at these initial values until a constructor or setter
     * supplies them; inBootloader, getBootState and needsFwUpdate treat a null as not set rather
     * than failing.
     */
    private transient BootInfo bootInfo = null;
    private transient UpdateInfo updateInfo = null;
    private transient CountryFlags countryFlags = CountryFlags.OCTOBER_FIRST_DEFAULT;
    private transient byte countryRules = 0;
    private transient String connectedId = "";
    
    
    /**
     * The full constructor copies the scene and canned label arrays, but only shallowly, and the
     * getters hand out these arrays directly, so a caller writing into them changes this pack.
     */
    private Scene[] scenes;
    private byte currentScene;
    private ButtonIdLabel beltPackId;
    private DisplaySettings displaySettings;
    private PasscodeSettings passcodeSettings;
    private CannedLabel[] cannedLabels;
    
    // Protecting default constructor
    private BeltPack(){}
    
    /**
     * Connection-only constructors leave the saved fields null, so equals, hashCode, getId,
     * toString and the scene methods cannot be used on a pack built this way.
     */
    public BeltPack(DeviceHandler deviceHandler, BootInfo bootInfo){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
    }
    
    public BeltPack(DeviceHandler deviceHandler, BootInfo bootInfo, UpdateInfo updateInfo){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
        this.updateInfo = updateInfo;
    }
    
    public BeltPack(DeviceHandler deviceHandler, BootInfo bootInfo, UpdateInfo updateInfo, CountryFlags countryFlags, byte countryRules){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
        this.updateInfo = updateInfo;
        this.countryFlags = countryFlags;
        this.countryRules = countryRules;
    }
    
    public BeltPack(Scene[] scenes, byte currentScene, ButtonIdLabel beltPackId, 
    DisplaySettings displaySettings, PasscodeSettings passcodeSettings, CannedLabel[] cannedLabels){
        this.scenes = Arrays.copyOf(scenes, scenes.length);
        this.currentScene = currentScene;
        this.beltPackId = beltPackId;
        this.displaySettings = displaySettings;
        this.passcodeSettings = passcodeSettings;
        this.cannedLabels = Arrays.copyOf(cannedLabels, cannedLabels.length);
    }
    
    /**
     * The new scene copies the current scene under the new name, is appended after the last slot
     * and becomes current; e.g. with 3 scenes and current 1, slot 3 is a copy of slot 1 and
     * currentScene becomes 3.
     */
    public void addScene(String sceneName){
        final Scene[] arrExp = Arrays.copyOf(this.scenes, this.scenes.length + 1);
        arrExp[scenes.length] = scenes[currentScene].lazyCopy(sceneName);
        currentScene = (byte) scenes.length;
        scenes = arrExp;
    }
    
    public void removeScene(int index){
        // A pack always keeps at least one scene: removing the only one rebuilds the defaults at
        // that scene's frequency and selects slot 0, whatever index was passed.
        if(scenes.length == 1){
            scenes = Scene.createDefaults(scenes[0].getTxSettings().getFrequency());
            currentScene = 0;
            return;
        }
        
        final List<Scene> listExp = new LinkedList<>();
        for(int i=0; i<scenes.length; i++){
            // An index outside the array matches no slot, so nothing is removed and currentScene
            // stays as it was.
            if(i != index) listExp.add(scenes[i]);
        }
        scenes = listExp.toArray(new Scene[0]);
        
        // A removed scene below the current one shifts the current scene down by one slot.
        if(index >= 0 && index < currentScene) currentScene--;
        
        // Removing the current scene when it was the last slot leaves currentScene equal to the
        // new length, so it steps back to the new last scene; e.g. 4 scenes with current 3,
        // removing 3 gives length 3 and current 2.
        if(currentScene == scenes.length) currentScene--;
    }
    
    public void renameScenes(String[] sceneNames){
        // sceneNames needs at least as many entries as there are scenes; only scenes whose name
        // differs are replaced by a renamed copy, the others keep the same object.
        for(int i=0; i<scenes.length; i++){
            if(!scenes[i].getSceneName().equals(sceneNames[i]))
                scenes[i] = scenes[i].lazyCopy(sceneNames[i]);
        }
    }
    
    
    @Override
    public void setDeviceHandler(DeviceHandler deviceHandler){
        // Listeners are told of a new connection even when the handler passed is null.
        this.deviceHandler = deviceHandler;
        fireNewConnection(this);
    }
    
    @Override
    public DeviceHandler getDeviceHandler(){
        return deviceHandler;
    }
    
    @Override
    public void setBootInfo(BootInfo bootInfo) {
        this.bootInfo = bootInfo;
    }

    @Override
    public BootInfo getBootInfo() {
        return bootInfo;
    }
    
    @Override
    public boolean inBootloader() {
        return bootInfo != null && bootInfo.inBootloader();
    }

    @Override
    public byte getBootState() {
        return (bootInfo != null)? bootInfo.getBootState(): 0;
    }
    
    @Override
    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
    
    @Override
    public boolean needsFwUpdate() {
        return updateInfo != null && updateInfo.needsFwUpdate();
    }
    
    @Override
    public void setCountryFlags(CountryFlags countryFlags) {
        this.countryFlags = countryFlags;
    }

    @Override
    public CountryFlags getCountryFlags() {
        return countryFlags;
    }

    @Override
    public boolean isCapable(int rules) {
        return countryFlags.isCapable(rules);
    }

    @Override
    public void setCountryRules(byte countryRules) {
        this.countryRules = countryRules;
    }

    @Override
    public byte getCountryRules() {
        return countryRules;
    }

    @Override
    public boolean isNetworked() {
        return false;
    }
    
    public void setConnectedId(String connectedId) {
        this.connectedId = connectedId;
    }
    
    public String getConnectedId() {
        return connectedId;
    }
    
    public boolean isConnected(){
        return deviceHandler != null && deviceHandler.isConnected();
    }
    
    public boolean handlesDevice(UsbDevice device){
        if(deviceHandler != null) return deviceHandler.handlesDevice(device);
        return false;
    }
    
    /**
     * The handler is cleared before listeners are told, so isConnected already returns false
     * inside lostConnection; the event fires even if no handler was attached.
     */
    public void closeConnections(){
        if(deviceHandler != null){
            deviceHandler.closeConnections();
            deviceHandler = null;
        }
        fireLostConnection(this);
    }
    
    /**
     * Reads the label of the id field, so it throws if the pack was built without one.
     */
    public String getId(){
        return beltPackId.getLabel();
    }
    
    
    public Scene[] getScenes() {
        return scenes;
    }

    public byte getCurrentScene() {
        return currentScene;
    }

    public ButtonIdLabel getBeltPackId() {
        return beltPackId;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public PasscodeSettings getPasscodeSettings() {
        return passcodeSettings;
    }

    public CannedLabel[] getCannedLabels() {
        return cannedLabels;
    }
    
    
    @Override
    public String toString(){
        return beltPackId +", "+ currentScene +", "+ arrayString(scenes) +", "+ displaySettings +", "
                + passcodeSettings +", "+ arrayString(cannedLabels);
    }
    
    /**
     * Every element is followed by ", ", so two scenes print as "[ a, b, ]".
     */
    private String arrayString(Object[] objects){
        String arrStr = "[ ";
        for(Object object: objects) arrStr += object +", ";
        return arrStr+ "]";
    }
    
    @Override
    public boolean equals(Object object){
        // The identity check comes first, so comparing a pack with itself never reaches
        // ByteUtilities.equals, which logs when handed the same array twice.
        if(object == this) return true;
        if(!(object instanceof BeltPack)) return false;

        final BeltPack other = (BeltPack)object;
        
        // Only the saved fields take part; two packs with different handlers, boot or country data
        // are equal if their configuration matches, and arrays compare element by element.
        return this.beltPackId.equals(other.getBeltPackId())
                &&  ByteUtilities.equals(this.scenes, other.getScenes())
                &&  this.currentScene == other.getCurrentScene()
                &&  this.displaySettings.equals(other.getDisplaySettings())
                &&  this.passcodeSettings.equals(other.getPasscodeSettings())
                &&  ByteUtilities.equals(this.cannedLabels, other.getCannedLabels());
    }
    
    @Override
    public int hashCode(){
        // Hashes the same fields equals compares, with Arrays.hashCode matching the element-wise
        // Arrays.equals used for the arrays.
        int result = 17;
        result = 31 * result + beltPackId.hashCode();
        result = 31 * result + Arrays.hashCode(scenes);
        result = 31 * result + currentScene;
        result = 31 * result + displaySettings.hashCode();
        result = 31 * result + passcodeSettings.hashCode();
        result = 31 * result + Arrays.hashCode(cannedLabels);
        return result;
    }
    
    @Override
    public void setStatusListener(StatusListener statusListener){
        // When not connected the call does nothing and the listener is not kept; with a
        // connection, a non-null listener also triggers requests for RF module lock status and
        // battery settings, while null only clears the handler's listener.
        if(isConnected()){
            deviceHandler.setStatusListener(statusListener);
            
            if(statusListener != null){
                deviceHandler.requestRfModulesLockStatus();
                deviceHandler.requestBatterySettings();                
            }
            
        }
    }
    
    @Override
    public void addDeviceListener(DeviceListener listener){
        // Duplicates are ignored; the copy-on-write list lets listeners add or remove themselves
        // while an event is being fired without disturbing the loop.
        if(!listeners.contains(listener)) listeners.add(listener);
    }
    
    @Override
    public void removeDeviceListener(DeviceListener listener){
        listeners.remove(listener);
    }
    
    private void fireNewConnection(BeltPack beltPack){
        for(DeviceListener listener: listeners){
            listener.newConnection(beltPack);
        }
    }
    
    private void fireLostConnection(BeltPack beltPack){
        for(DeviceListener listener: listeners){
            listener.lostConnection(beltPack);
        }
    }
    
}
