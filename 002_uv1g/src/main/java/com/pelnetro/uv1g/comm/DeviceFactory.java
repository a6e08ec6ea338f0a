/*
 * Identifies a newly connected device and decides how much to read from it before handing over a
 * model object. It first asks which firmware is executing, retrying on a timer, and delivers a
 * device that is in its bootloader at once. Otherwise it reads the hardware version (base stations
 * only) and the composite firmware version, and a device that needs a firmware update is delivered
 * with that update info. If no update is needed, it either reads country flags and rules and
 * delivers directly when the listener asks for early delivery, or reads the device type and passes
 * the handler to BaseStationFactory or BeltPackFactory.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.setting.BootInfo;
import com.pelnetro.uv1g.model.setting.CountryFlags;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for first communicating with a physical device (base or pack) 
 * to determine what type of device it is and whether it needs a firmware update.
 *
 * If it is appropriate to proceed, the DeviceFactory then hands the DeviceHandler to the 
 * appropriate factory class that then downloads the device configuration and creates the 
 * hardware model object of the plugged in device.
 */
public class DeviceFactory implements ResponseListener {

    private DeviceHandler handler;
    private FactoryListener listener;
    private DeviceType deviceType;
    /**
     * Set by scheduleRetry and cleared once the first firmware-executing reply is handled.
     */
    private TimerTask retryTask = null;
    /**
     * Cancelled on the first firmware-executing reply or when the retries stop; a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer();
    private int retries = 0;
    private BootInfo bootInfo;
    private byte hardwareVersion;
    private UpdateInfo updateInfo;
    private CountryFlags countryFlags;
    private byte countryRules; 
    /**
     * Starts process of communicating with the device to get initial information and
     * create a model object.
     * @param handler
     * @param listener 
     */
    public DeviceFactory(DeviceHandler handler, FactoryListener listener) {
        this.handler = handler;
        this.listener = listener;
        handler.setResponseListener(this,false);
        // The retry is armed before the request so that a lost reply leads to a resend after one
        // second.
        scheduleRetry();
        handler.unlockMessages();
        handler.requestFirmwareExecuting();
    }

    @Override
    public void handleResponse(Response response) {
        switch (response.getId()) {
            case Protocol.GET_COMPOSITE_FW_VERSION:
                // For a base station, UpdateInfo also uses the hardware version read in the step
                // before; for a belt pack, the message alone is used.
                if (bootInfo.isBaseStation()) {
                    updateInfo = new UpdateInfo(response.getMessage(),hardwareVersion);
                } else {
                    updateInfo = new UpdateInfo(response.getMessage());
                }
                if (updateInfo.needsFwUpdate()) {
                    // Detaches before delivery; the model receives the handler and this factory
                    // sends nothing more.
                    handler.setResponseListener(null);  
                    if (bootInfo.isBaseStation()) {                    
                        listener.takeDelivery(new BaseStation(handler, bootInfo,updateInfo));
                    }
                    if (bootInfo.isBeltPack()) {
                        listener.takeDelivery(new BeltPack(handler, bootInfo, updateInfo));
                    }
                    break;
                }
                // Early delivery skips the device type and the full settings download, and
                // finishes after the country flags and rules.
                if (listener.earlyDelivery()){
                    handler.requestCountryFlags();
                } else {
                    handler.requestDeviceType();
                }
                break;
            case Protocol.GET_DEVICE_TYPE:
                deviceType = new DeviceType(response.getMessage());
                if (deviceType.isBaseStation()) {
                     new BaseStationFactory(handler, listener, deviceType);
                }
                if (deviceType.isBeltPack()) {
                     // BeltPackFactory makes itself the handler's listener in its constructor,
                     // taking over the responses from this object.
                     new BeltPackFactory(handler,listener, deviceType);
                }
                break;
            case Protocol.GET_FIRMWARE_EXECUTING:
                timer.cancel();  
                // A null retryTask means a reply has already been handled, so a repeated reply
                // after a resend is ignored.
                if (retryTask == null) {
                    return;
                }
                retryTask.cancel();
                retryTask = null;
                bootInfo = new BootInfo(response.getMessage());
                // A device in its bootloader is delivered with only its boot info, and no settings
                // are read.
                if (bootInfo.inBootloader()) {
                    if (bootInfo.isBaseStation()) {
                        listener.takeDelivery(new BaseStation(handler, bootInfo));
                    }
                    if (bootInfo.isBeltPack()) {
                        listener.takeDelivery(new BeltPack(handler, bootInfo));
                    }
                } else {
                    if (bootInfo.isBaseStation()) {
                        handler.requestHardwareVersion();
                    } else {
                        handler.requestCompositeFirmwareVersion();
                    }
                }
                break;
            case Protocol.GET_HARDWARE_VERSION:   
                // Only the first byte of the message is kept as the hardware version.
                hardwareVersion = response.getMessage()[0];
                handler.requestCompositeFirmwareVersion();
                break;
            case Protocol.GET_COUNTRY_FLAGS:
                countryFlags = new CountryFlags(response.getMessage());
                handler.requestCountryRules();
                break;
            case Protocol.GET_COUNTRY_RULES:
                countryRules = response.getMessage()[0];
                // Detaches before delivery so the model can use the handler without this factory
                // receiving its responses.
                handler.setResponseListener(null);                  
                if (bootInfo.isBaseStation()) {                    
                    listener.takeDelivery(new BaseStation(handler, bootInfo,updateInfo,countryFlags,countryRules));                   
                }
                if (bootInfo.isBeltPack()) {
                    listener.takeDelivery(new BeltPack(handler, bootInfo, updateInfo, countryFlags, countryRules));
                }
                break;
            default:
                Protocol.log("Unexpected response in DeviceFactory", response);
        }
    }

    @Override
    public void handleAck(byte ackedId) {
        //do nothing 
    }

    private void scheduleRetry() {
        retryTask = new TimerTask() {
            @Override
            public void run() {
                // retries is 0, 1 and 2 on the passing checks, so at most three resends follow the
                // first request; a fourth timeout or a lost connection stops the timer instead.
                if (retries++ < 3 && handler.isConnected()) {
                    // Each attempt arms the next one-second check before the request is sent
                    // again.
                    scheduleRetry();
                    handler.unlockMessages();
                    handler.requestFirmwareExecuting();
                } else {
                    timer.cancel();
                }
            }
        };
        timer.schedule(retryTask, 1000);
    }
}
