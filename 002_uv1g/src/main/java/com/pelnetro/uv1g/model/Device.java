/*
 * Declares what the program expects from a connected unit: whether it is running its bootloader
 * and in what boot state, whether its firmware needs an update, and whether it is networked. It
 * also holds the handler and listeners it reports through, plus country flags, a country-rules
 * byte and a capability test against an int.
 */
package com.pelnetro.uv1g.model;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.setting.BootInfo;
import com.pelnetro.uv1g.model.setting.CountryFlags;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

public interface Device
{
    boolean inBootloader();
    byte getBootState();
    void setBootInfo(BootInfo bi);
    BootInfo getBootInfo();
    boolean needsFwUpdate();
    boolean isNetworked();
    void setUpdateInfo(UpdateInfo ui);
    UpdateInfo getUpdateInfo();
    void setDeviceHandler(DeviceHandler deviceHandler);
    DeviceHandler getDeviceHandler();
    void addDeviceListener(DeviceListener listener);
    void removeDeviceListener(DeviceListener listener);
    void setStatusListener(StatusListener listener);
    void setCountryFlags(CountryFlags cf);
    CountryFlags getCountryFlags();
    void setCountryRules(byte cr);
    boolean isCapable(int testAgainst);
    byte getCountryRules();
}
