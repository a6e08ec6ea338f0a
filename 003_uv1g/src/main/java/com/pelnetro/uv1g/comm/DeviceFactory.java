/*
 * Identifies a newly attached device over its handler, then either delivers a model object to the
 * listener or passes the handler to a type-specific factory. The constructor sends a
 * firmware-executing request and resends it on a one-second timer until a 0x1C response arrives. A
 * device in its bootloader, or any device when earlyDelivery is set, is delivered at once.
 * Otherwise the firmware version is checked, with base stations reporting their hardware version
 * first. A device that needs an update is delivered with its update info, and any other goes on to
 * a device-type request.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.setting.BootInfo;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceFactory implements ResponseListener {
	private DeviceHandler handler;
	private FactoryListener listener;
	private DeviceType deviceType;
	private TimerTask retryTask;
	private Timer timer = new Timer();
	private boolean stopped = false;
	private int retries = 0;
	private BootInfo bootInfo;
	private byte hardwareVersion;
	private UpdateInfo updateInfo;
	private boolean earlyDelivery = false;
	
	public DeviceFactory(DeviceHandler handler, FactoryListener listener) {
		this(handler, listener, false);
	}
	
	public DeviceFactory(DeviceHandler handler, FactoryListener listener, boolean earlyDelivery) {
		this.handler = handler;
		this.listener = listener;
		this.earlyDelivery = earlyDelivery;
		handler.setResponseListener(this, false);
		// The retry is armed before the first request so a lost reply still gets resent.
		scheduleRetry();
		handler.requestFirmwareExecuting();
	}

	public void handleResponse(Response response) {
		switch (response.getId()) {
		
		case 0x1C: // 28
			// Stops the retry timer and its thread; a retry already running sends nothing more.
			synchronized (this) {
				stopped = true;
				timer.cancel(); // cancel retries
			}
			bootInfo = new BootInfo(response.getMessage());
			if (bootInfo.inBootloader() || earlyDelivery) {
				handler.setResponseListener(null);
				if(bootInfo.isBaseStation()) {
					listener.takeDelivery(new BaseStation(handler, bootInfo));
				}
				if(bootInfo.isBeltPack()) {
					listener.takeDelivery(new BeltPack(handler, bootInfo));
				}
			} else {
				if(bootInfo.isBaseStation()) {
					handler.requestHardwareVersion();	
				} else {
					handler.requestCompositeFirmwareVersion();
				}
			}
			break;

		case 0x67: // 103
			// Only the base-station path requests this, so hardwareVersion stays unset for belt
			// packs and is read only when bootInfo says base station.
			hardwareVersion = response.getMessage()[0];
			handler.requestCompositeFirmwareVersion();
			break;

		case 0x02: // 2
			if(bootInfo.isBaseStation()) {
				updateInfo = new UpdateInfo(response.getMessage(), hardwareVersion);
			} else {	
				updateInfo = new UpdateInfo(response.getMessage());
			}
			if (updateInfo.needsFwUpdate()) {
				handler.setResponseListener(null);
				if(bootInfo.isBaseStation()) {
					BaseStation baseStation = new BaseStation(handler, bootInfo);
					baseStation.setUpdateInfo(updateInfo);
					listener.takeDelivery(baseStation);
				}
				if(bootInfo.isBeltPack()) {
					BeltPack beltPack = new BeltPack(handler, bootInfo);
					beltPack.setUpdateInfo(updateInfo);
					listener.takeDelivery(beltPack);
				}
			} else {
				handler.requestDeviceType();
			}
			break;

		case 0x08: // 8
			deviceType = new DeviceType(response.getMessage());
			if (deviceType.isBaseStation()) {
				new BaseStationFactory(handler, listener, deviceType);
			} 
			if (deviceType.isBeltPack()) {
				new BeltPackFactory(handler, listener, deviceType);
			}
			break;

		default:
			Protocol.log("Unexpected response in DeviceFactory", response);
		}
	}

	public void handleAck(byte ackedId) {
		// nothing to do		
	}
	
	private void scheduleRetry() {
		// A new TimerTask is built for each attempt because one that was already scheduled cannot
		// be scheduled again; retries++ < 3 passes with counts 0, 1 and 2, giving at most four
		// requests in all.
		retryTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (DeviceFactory.this) {
					if (!stopped && retries++ < 3) {
						scheduleRetry();
						handler.requestFirmwareExecuting();
					}
				}
			}
		};
		timer.schedule(retryTask, 1000);
	}
}
