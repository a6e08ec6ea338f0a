/*
 * Models a base station as two groups of state. One is transient connection data (handler, boot
 * and update info, country flags and rules, listeners) that serialization leaves out. The other is
 * the persisted settings arrays and objects that make up the station's configuration. The
 * connection constructors fill only the first group and the settings constructor only the second,
 * so an instance built one way has nulls in the other group. Equality, hashing and toString use
 * only the settings, while connection changes go to DeviceListeners through newConnection and
 * lostConnection.
 */
package com.pelnetro.uv1g.model;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.NetDeviceHandler;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.BootInfo;
import com.pelnetro.uv1g.model.setting.CountryFlags;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSaGains;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbDevice;

public class BaseStation implements Device{

    /**
     * A copy-on-write list lets the fire methods iterate over a snapshot, so a listener that adds
     * or removes listeners during a callback does not disturb the loop.
     */
    private transient List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private transient DeviceHandler deviceHandler = null;

    private transient BootInfo bootInfo = null;
    private transient UpdateInfo updateInfo = null;
    /**
     * Holds this default until a constructor or setCountryFlags replaces it; isCapable reads it
     * with no null check.
     */
    private transient CountryFlags countryFlags = CountryFlags.OCTOBER_FIRST_DEFAULT;
    private transient byte countryRules = 0;

    private DeviceType deviceType;
    private BaseTxSettings[] txSettings;
    private BaseRxSettings[] rxSettings;
    private BaseHeadset baseHeadset;
    private DisplaySettings displaySettings;
    private BaseStationMode baseStationMode;
    private IcomAuxSettings[] icomAuxSettings;
    private IcomAuxSaGains icomAuxSaGains;
    private RxButtonRouting rxButtonRouting;
    private PasscodeSettings passcodeSettings;

    /**
     * Builds a standard base station with every settings group at its default and no handler, so
     * it counts as disconnected until setDeviceHandler is called.
     */
    public static BaseStation createDefault(){
        return new BaseStation(DeviceType.STD_BASE_STATION, BaseTxSettings.createDefaults(), BaseRxSettings.createDefaults(),
                BaseHeadset.DEFAULT, DisplaySettings.DEFAULT, BaseStationMode.DEFAULT,
                IcomAuxSettings.createDefaults(), IcomAuxSaGains.DEFAULT, RxButtonRouting.DEFAULT, PasscodeSettings.DEFAULT);
    }

    @SuppressWarnings("unused")
    private BaseStation(){ }

    /**
     * Connection-only constructors leave every settings field null; countryFlags keeps its default
     * and countryRules stays 0 unless the five-argument form is used.
     */
    public BaseStation(DeviceHandler deviceHandler, BootInfo bootInfo){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
    }

    public BaseStation(DeviceHandler deviceHandler, BootInfo bootInfo, UpdateInfo updateInfo){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
        this.updateInfo = updateInfo;
    }

    public BaseStation(DeviceHandler deviceHandler, BootInfo bootInfo, UpdateInfo updateInfo, CountryFlags countryFlags, byte countryRules){
        this.deviceHandler = deviceHandler;
        this.bootInfo = bootInfo;
        this.updateInfo = updateInfo;
        this.countryFlags = countryFlags;
        this.countryRules = countryRules;
    }

    public BaseStation(DeviceType deviceType,
                       BaseTxSettings[] txSettings,
                       BaseRxSettings[] rxSettings,
                       BaseHeadset baseHeadset,
                       DisplaySettings displaySettings,
                       BaseStationMode baseStationMode,
                       IcomAuxSettings[] icomAuxSettings,
                       IcomAuxSaGains icomAuxSaGains,
                       RxButtonRouting rxButtonRouting,
                       PasscodeSettings passcodeSettings){
        this.deviceType = deviceType;
        this.txSettings = txSettings;
        this.rxSettings = rxSettings;
        this.baseHeadset = baseHeadset;
        this.displaySettings = displaySettings;
        this.baseStationMode = baseStationMode;
        this.icomAuxSettings = icomAuxSettings;
        this.icomAuxSaGains = icomAuxSaGains;
        this.rxButtonRouting = rxButtonRouting;
        this.passcodeSettings = passcodeSettings;
    }

    @Override
    public void setDeviceHandler(DeviceHandler deviceHandler){
        this.deviceHandler = deviceHandler;
        // A null handler clears the connection without any event; only a non-null one fires
        // newConnection, passing this station to each listener.
        if(deviceHandler != null) fireNewConnection(this);
    }

    @Override
    public DeviceHandler getDeviceHandler(){
        return deviceHandler;
    }

    @Override
    public void setBootInfo(BootInfo bootInfo){
        this.bootInfo = bootInfo;
    }

    @Override
    public BootInfo getBootInfo() {
        return bootInfo;
    }

    @Override
    public boolean inBootloader(){
        // False whenever no boot info has been set.
        return (bootInfo != null) && bootInfo.inBootloader();
    }

    @Override
    public byte getBootState(){
        // Returns 0 when no boot info is set.
        return bootInfo != null ? bootInfo.getBootState() : 0;
    }

    @Override
    public void setUpdateInfo(UpdateInfo updateInfo){
        this.updateInfo = updateInfo;
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public boolean needsFwUpdate(){
        return (updateInfo != null) && updateInfo.needsFwUpdate();
    }

    @Override
    public void setCountryFlags(CountryFlags flags){
        this.countryFlags = flags;
    }

    @Override
    public CountryFlags getCountryFlags(){
        return countryFlags;
    }

    @Override
    public boolean isCapable(int rules){
        return countryFlags.isCapable(rules);
    }

    @Override
    public void setCountryRules(byte rules){
        this.countryRules = rules;
    }

    @Override
    public byte getCountryRules(){
        return countryRules;
    }

    @Override
    public boolean isNetworked(){
        // instanceof is false for a null handler, so a disconnected station reports not networked.
        return deviceHandler instanceof NetDeviceHandler;
    }

    public boolean handlesDevice(UsbDevice device) {
        // Delegates to the handler; the USB handler compares by identity, so only the same
        // UsbDevice object matches.
        return (deviceHandler != null) && deviceHandler.handlesDevice(device);
    }

    public boolean isConnected(){
        return (deviceHandler != null) && deviceHandler.isConnected();
    }

    /**
     * The handler is nulled after closing so later calls see the station as disconnected;
     * lostConnection fires even when no handler was set.
     */
    public void closeConnections() {
        if (deviceHandler != null) {
            deviceHandler.closeConnections();
            deviceHandler = null;
        }

        fireLostConnection(this);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public BaseTxSettings[] getTxSettings() {
        return txSettings;
    }

    public BaseRxSettings[] getRxSettings() {
        return rxSettings;
    }

    public BaseHeadset getBaseHeadset() {
        return baseHeadset;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public BaseStationMode getBaseStationMode(){
        return baseStationMode;
    }

    public IcomAuxSettings[] getIcomAuxSettings() {
        return icomAuxSettings;
    }

    public IcomAuxSaGains getIcomAuxSaGains() {
        return icomAuxSaGains;
    }

    public RxButtonRouting getRxButtonRouting() {
        return rxButtonRouting;
    }

    public PasscodeSettings getPasscodeSettings() {
        return passcodeSettings;
    }

    @Override
    public String toString(){
        return deviceType+", "+arrayString(txSettings)+", "+arrayString(rxSettings)+", "+baseHeadset+", "+displaySettings+", "+baseStationMode
                +", "+arrayString(icomAuxSettings)+", "+icomAuxSaGains+", "+rxButtonRouting+", "+passcodeSettings;
    }

    private String arrayString(Object[] objects){
        String arrStr = "[ ";
        // Each element is followed by ", ", so two elements a and b give "[ a, b, ]" and an empty
        // array gives "[ ]".
        for(Object object : objects) arrStr += object+", ";
        return arrStr + "]";
    }

    @Override
    public boolean equals(Object object){
        if(object == this) return true;
        if(!(object instanceof BaseStation)) return false;
        BaseStation bs = (BaseStation)object;

        // Only settings fields are compared, with arrays going through ByteUtilities.equals; two
        // stations that differ only in handler, boot info or country data are equal.
        return deviceType.equals(bs.getDeviceType())
                && ByteUtilities.equals(txSettings, bs.getTxSettings())
                && ByteUtilities.equals(rxSettings, bs.getRxSettings())
                && baseHeadset.equals(bs.getBaseHeadset())
                && displaySettings.equals(bs.getDisplaySettings())
                && baseStationMode.equals(bs.getBaseStationMode())
                && ByteUtilities.equals(icomAuxSettings, bs.getIcomAuxSettings())
                && icomAuxSaGains.equals(bs.getIcomAuxSaGains())
                && rxButtonRouting.equals(bs.getRxButtonRouting())
                && passcodeSettings.equals(bs.getPasscodeSettings());
    }

    @Override
    public int hashCode(){
        // A 17/31 combination over the same settings fields that equals compares, so connection
        // state never changes the hash.
        int hash = 17;
        hash = 31 * hash + deviceType.hashCode();
        hash = 31 * hash + Arrays.hashCode(txSettings);
        hash = 31 * hash + Arrays.hashCode(rxSettings);
        hash = 31 * hash + baseHeadset.hashCode();
        hash = 31 * hash + displaySettings.hashCode();
        hash = 31 * hash + baseStationMode.hashCode();
        hash = 31 * hash + Arrays.hashCode(icomAuxSettings);
        hash = 31 * hash + icomAuxSaGains.hashCode();
        hash = 31 * hash + rxButtonRouting.hashCode();
        hash = 31 * hash + passcodeSettings.hashCode();

        return hash;
    }

    @Override
    public void setStatusListener(StatusListener statusListener){
        // Ignored when not connected. With a non-null listener the handler is asked for RF module
        // lock status and antenna switch position, and the USB handler routes those replies to
        // handleStatus.
        if(isConnected()){
            deviceHandler.setStatusListener(statusListener);
            if(statusListener != null){
                deviceHandler.requestRfModulesLockStatus();
                deviceHandler.requestAntennaSwitchPosition();
            }
        }
    }

    @Override
    public void addDeviceListener(DeviceListener deviceListener){
        // contains uses equals, so a listener already present is not added twice.
        if(!listeners.contains(deviceListener)) listeners.add(deviceListener);
    }

    @Override
    public void removeDeviceListener(DeviceListener deviceListener){
        listeners.remove(deviceListener);
    }

    private void fireNewConnection(BaseStation baseStation){
        for(DeviceListener listener : listeners) listener.newConnection(baseStation);
    }

    private void fireLostConnection(BaseStation baseStation){
        for(DeviceListener listener : listeners) listener.lostConnection(baseStation);
    }

}
